/*
 * Keeps one process-wide map of alarm notifications keyed by alarm id, stored as JSON under a
 * single key in a private SharedPreferences file. The first getInstance(Context) builds the
 * instance and loads the map. Each add or remove rewrites the whole stored map.
 * rescheduleAlarmNotifications works on a copy of the map, cancelling and re-registering each due
 * entry through the daily-reading or verse-of-the-day helper by its type. modificationLock guards
 * map changes and copying, while rescheduleLock keeps reschedule passes from overlapping.
 */
package quabevio.melvovio.util.calendar;

import android.content.Context;
import android.content.SharedPreferences;

import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class AlarmNotifications {
	
	protected static AlarmNotifications ourInstance = null;
	
	protected static String file = "AlarmNotificationsPreference";
	protected static String key = "key";
	
	private Context context;
	private HashMap<Long, AlarmNotification> mMap = new HashMap<Long, AlarmNotification>();

	private static Object instanceLock = new Object();
	private static Object modificationLock = new Object();
	private static Object rescheduleLock = new Object();
	
	private AlarmNotifications(Context c){
		this.context = c;
		loadNotifications();
	}
    
	/**
	 * Only the context passed on the first call is kept. Later callers get the same instance
	 * whatever context they pass.
	 */
	public static AlarmNotifications getInstance(Context c){
		synchronized(instanceLock){
			if(ourInstance == null){
				ourInstance = new AlarmNotifications(c);
			}
			
			return ourInstance;	
		}
	}
	
	//Access to the already created instance, may be null
	public static AlarmNotifications getInstance(){
		synchronized(instanceLock){
			return ourInstance;
		}
	}
	
	/**
	 * Callers hold modificationLock, so the map does not change while it is serialized. commit()
	 * writes synchronously before returning.
	 */
	private void saveNotifications(){ 
		//Put into JSON
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		String obtained = gson.toJson(mMap);
		
		//Set to shared preference 
		SharedPreferences sh = getSharedPreferences(context);
		if(sh == null){
			return;
		}
		
		SharedPreferences.Editor editor = sh.edit();
		editor.putString(key, obtained);
		editor.commit();
	}
	
	public void addNotification(long alarmId, AlarmNotification n){
		synchronized(modificationLock){
			mMap.remove(alarmId);
			mMap.put(alarmId, n);
			saveNotifications();
		}
	}
	
	public void removeNotification(long alarmId){
		synchronized(modificationLock){
			mMap.remove(alarmId);
			saveNotifications();
		}
	}
	
	private void loadNotifications(){
		SharedPreferences sh = getSharedPreferences(context);
		if(sh == null){
			return;
		}
		
		// With nothing stored yet, "{}" parses to an empty map, so mMap stays usable on first
		// launch.
		String obtained = sh.getString(key, "{}");
		
		Gson gson = new Gson();
		// The TypeToken keeps the generic key and value types, so the JSON object's string keys
		// come back as Long alarm ids.
		Type type = new TypeToken<HashMap<Long, AlarmNotification>>(){}.getType();
		mMap = gson.fromJson(obtained, type);
	}
	
	private SharedPreferences getSharedPreferences(Context c) {
		return c.getSharedPreferences(AlarmNotifications.file, Context.MODE_PRIVATE);
	}
	
	/**
	 * Shallow copy taken under modificationLock, so the reschedule loop can iterate while other
	 * threads add or remove entries.
	 */
	private HashMap<Long, AlarmNotification> getCopy(){
		synchronized(modificationLock){
			HashMap<Long, AlarmNotification> res = new HashMap<Long, AlarmNotification>();
			
			for(Long l: mMap.keySet()){
				res.put(l, mMap.get(l));
			}
			
			return res;
		}
	}
	
	public void rescheduleAlarmNotifications(boolean forceUpdateAll){
		synchronized(rescheduleLock){
			long currentTime = System.currentTimeMillis();
			HashMap<Long, AlarmNotification> copiedMap = getCopy();
			
			for(Long l: copiedMap.keySet()){
				AlarmNotification alarm = copiedMap.get(l);
				AlarmNotification.Type type = alarm.getType();
				
				// forceUpdateAll skips the one-hour check and reschedules every stored entry.
				if(alarm.shouldReSchedule(currentTime) || forceUpdateAll){
					if(type == AlarmNotification.Type.VisualVerseOfTheDay){
						//Reschedule the visual verse of the day
						VerseOfTheDayUtil.cancelAlarm(context);
						VerseOfTheDayUtil.scheduleAlarm(context, alarm.getHour(), alarm.getMin());
					}
					else if(type == AlarmNotification.Type.DailyReading){
						//Reschedule daily reading
						NrpUtil.INSTANCE.cancelAlarm(alarm.getDay(), alarm.getPlanId(), context, alarm.getReminderId());
						NrpUtil.INSTANCE.scheduleAlarm(alarm.getDay(), alarm.getHour(), alarm.getMin(), context, alarm.getPlanId(), alarm.getReminderId());
					}
				}
			}
		}
	}
}
