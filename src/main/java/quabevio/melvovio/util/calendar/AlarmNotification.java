/*
 * Value object for one scheduled reminder, carrying its time of day, its ids, its timing values
 * and the moment it was last scheduled. The first constructor builds a DailyReading entry tied to
 * a plan, a day and a reminder. The second builds a VisualVerseOfTheDay entry, leaving planId and
 * reminderId at zero. shouldReSchedule compares the stored scheduling moment with a
 * caller-supplied clock.
 */
package quabevio.melvovio.util.calendar;

public class AlarmNotification {
	public enum Type{
		DailyReading,
		VisualVerseOfTheDay
	}
	
	private int day;
	private int hour;
	private int min;
	private long planId;
	private int reminderId;
	private long alarmId;
	private long initalTime;
	private long intervalTime;
	private Type type;

	/**
	 * Epoch milliseconds when the alarm was last scheduled; shouldReSchedule measures elapsed time
	 * from it.
	 */
	private long timeScheduled;
	
	public AlarmNotification(int day, int hour, int min, long planId, int reminderId, long alarmId, long initalTime, long intervalTime, long timeScheduled){
		this.day = day; 
		this.hour = hour;
		this.min = min;
		this.planId = planId;
		this.reminderId = reminderId;
		this.alarmId = alarmId;
		this.initalTime = initalTime;
		this.intervalTime = intervalTime;
		this.timeScheduled = timeScheduled;
		this.type = Type.DailyReading;
	}
	
	public AlarmNotification(int hour,
							 int min, 
							 long alarmId,
							 long initalTime, 
							 long intervalTime, 
							 long timeScheduled){
		this.day = day; 
		this.hour = hour;
		this.min = min;
		this.alarmId = alarmId;
		this.initalTime = initalTime;
		this.intervalTime = intervalTime;
		this.timeScheduled = timeScheduled;
		this.type = Type.VisualVerseOfTheDay;
	}
	
	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMin() {
		return min;
	}

	public long getPlanId() {
		return planId;
	}

	public int getReminderId() {
		return reminderId;
	}

	public long getAlarmId() {
		return alarmId;
	}

	public long getInitalTime() {
		return initalTime;
	}

	public long getIntervalTime() {
		return intervalTime;
	}
	
	public Type getType(){
		return this.type;
	}

	public long getTimeScheduled() {
		return timeScheduled;
	}
	
	/**
	 * True only when more than one hour (3,600,000 ms) has passed since timeScheduled. For
	 * example, with timeScheduled 0 a currentTime of 3,600,001 gives true, but exactly 3,600,000
	 * gives false.
	 */
	public boolean shouldReSchedule(long currentTime){
		return (currentTime - timeScheduled) > (60 * 60 * 1000);
	}
}
