package quabevio.melvovio.util.calendar;

import java.util.Calendar;

public class CalendarUtil {
	public static String DAY_OF_WEEK_STRING = "DAY_OF_WEEK_STRING";
	public static String DAY_OF_WEEK_ID = "DAY_OF_WEEK_ID";
	public static String TRIGGER_HOUR = "TRIGGER_HOUR";
	public static String TRIGGER_MIN = "TRIGGER_MIN";	
	/**
	 * The key text is TRIGGER_POSITION, not the constant's name. Readers match on the text.
	 */
	public static String TRIGGER_REMINDER_ID = "TRIGGER_POSITION";
	public static String TRIGGER_TIME = "TRIGGER_TIME";
	public static String INTERVAL_TIME = "INTERVAL_TIME";
	
	/**
	 * Next occurrence of a weekday flag (1 = Sunday, doubling up to 64 = Saturday) at hour:minute
	 * local time, at most 7 days ahead.
	 */
	public static Calendar GetNextCalendarForDay(int day, int hour, int minute)
	{
		Calendar cal = Calendar.getInstance();
		
		Calendar now = Calendar.getInstance();
		
		
		//Convert the day flag to a Calendar day of week
		day = convertToCalanderDayOfWeek(day);
		int days = 7;
		int currentDay = now.get(Calendar.DAY_OF_WEEK);
		
		
		if(day > currentDay){
			//Number of days between days
			days = day - currentDay;
		}else if(day < currentDay){
			//Number of days between days
			int diff = currentDay - day;
			//Our day happens on the next week
			days = 7 - diff;
		}else{
			//i.e) our day is the same as the current day
			days = 0;
			// An equal minute counts as passed, so today's minute is never returned.
			if((hour * 60 + minute) <= now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)){
				//If the alarm has already passed today, add 7 days to it 
				days = 7;
			}
		}
		
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// add() rolls over month and year ends.
		cal.add(Calendar.DAY_OF_MONTH, days);
		
		return cal; 
	}
	
	/**
	 * Gets the calendar for the next day given by the hour and minute. 
	 */
	public static  Calendar GetNextCalendarDay(int hour, int minute)
	{
		Calendar cal = Calendar.getInstance();
		
		Calendar now = Calendar.getInstance();
		int days = 1;		
		
		// For example, at 14:30 the time 15:00 gives today, and 09:00 or 14:30 gives tomorrow.
		if((hour * 60 + minute) > now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)){
			//The alarm has not passed yet today, schedule it for today
			days = 0;
		}
		
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, days);
		
		return cal; 
	}
	
	/**
	 * Maps single-bit flags only. Combined or unknown flags give 0.
	 */
	private static int convertToCalanderDayOfWeek(int day){
		switch(day)
		{
		case 1:return Calendar.SUNDAY;
		case 2:return Calendar.MONDAY;
		case 4:return Calendar.TUESDAY;
		case 8:return Calendar.WEDNESDAY;
		case 16:return Calendar.THURSDAY;
		case 32:return Calendar.FRIDAY;
		case 64:return Calendar.SATURDAY;
			default:return 0;
		}
			
	}
	
	/**
	 * Uses the same flags as convertToCalanderDayOfWeek. Anything else gives "UNKNOWN".
	 */
	public static String lookupDay(int day)
	{
		  String retVal = null;
		  switch(day)
	        {
	           case 1:retVal = "Sunday";break;
	           case 2:retVal = "Monday";break;
	           case 4:retVal = "Tuesday";break;
	           case 8:retVal = "Wednesday";break;
	           case 16:retVal = "Thursday";break;
	           case 32:retVal = "Friday";break;
	           case 64:retVal = "Saturday";break;
	           default:retVal = "UNKNOWN";
	        }
		  
		  return retVal;
	}	
}
