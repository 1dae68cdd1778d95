/*
 * Lazily built singleton bound weakly to the main activity supplied by ActivityManager. At
 * construction it reads the list of enabled input methods from the system input method service.
 * Its keyboard state does not come from that list: state() asks ScreenState, which compares the
 * two most recent layout heights.
 */
package quabevio.melvovio.util.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import quabevio.melvovio.util.ActivityManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class KeyboardDetector {
	private static KeyboardDetector instance; 
	private WeakReference<Activity> mActivity;
	private List<InputMethodInfo> mInputMethods;
	
	int state; 
	
	private KeyboardDetector(Activity act){
		mActivity = new WeakReference<Activity>(act);
		// The reference was set on the line above, so get() still returns the activity here.
		InputMethodManager imeManager = (InputMethodManager) mActivity.get().getSystemService(Context.INPUT_METHOD_SERVICE );
		mInputMethods = imeManager.getEnabledInputMethodList();
		
		for(InputMethodInfo info : mInputMethods){
		  
		}
	}
	
	/**
	 * Returns null as long as ActivityManager.Instance() is null, and keeps retrying on later
	 * calls until an instance can be built.
	 */
	public static KeyboardDetector Instance(){
		//This check is non synchronized and may create more than one instance 
		if(instance == null && ActivityManager.Instance() != null){
			instance = new KeyboardDetector(ActivityManager.Instance().GetAsQuabeVioMainActivity());
		}
		
		return instance;
	}
	
	public int state(){
		return getKeyBoardState();
	}
	
	/**
	 * Synchronized on this detector, so concurrent state() calls read ScreenState one at a time.
	 */
	private synchronized int getKeyBoardState(){
		return ScreenState.getInstance().getState();
	}
}
