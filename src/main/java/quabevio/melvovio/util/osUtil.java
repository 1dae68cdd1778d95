package quabevio.melvovio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import quabevio.melvovio.activities.QuabeVioActivity;

import java.util.List;

import unnamed.Log2;

public class osUtil {

	/**
	 * Checks whether a running task's top activity belongs to this package,
	 * ignoring QuabeVioActivity.
	 * 
	 * @param context a context of this package
	 * @return true if such a task was found
	 */
	public static boolean appRunning(Context context) {
		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

			if (pkgInfo.activities != null) {
				ActivityInfo[] actInfos = pkgInfo.activities;

				ActivityManager actManager = (ActivityManager) context.getSystemService(
						Context.ACTIVITY_SERVICE);

				List<ActivityManager.RunningTaskInfo> taskInfos = actManager.getRunningTasks(10);

				for (ActivityManager.RunningTaskInfo info : taskInfos) {
					CharSequence taskDescription = info.description;
					String shortName = info.topActivity.getShortClassName();

					for (int i = 0; i < actInfos.length; i++) {
						if (pkgInfo.activities[i].name.contains(shortName)) {
							if (!shortName.contains("QuabeVioActivity")) {
								return true;
							}
						}
					}
				}
			}
		} catch (Throwable e) {

		}

		return false;
	}
	
	
	/**
	 * The app is considered running when the static variable {@link QuabeVioActivity#whoami}
	 * is set and has a main activity.
	 * @return true if the app is running
	 */
	public static boolean appRunning(){
		boolean running= false;
		if (QuabeVioActivity.whoami != null && QuabeVioActivity.whoami.getMainActivity() != null){
			running = true;
		}
		
		Log2.getInstance().printMessage("-------------------- >>"+running);

		return running;
	}

}
