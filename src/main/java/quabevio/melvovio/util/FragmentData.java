/*
 * Carries what is needed to show a fragment: the target window ID, fragment class, argument
 * bundle, fragment instance, optional parent fragment or host activity, and enter and exit
 * animation resource IDs. One of two constructors fixes the fields, except the animation IDs,
 * which are set afterwards and stay 0 if never set.
 */
package quabevio.melvovio.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.activities.otBaseActivity;

public class FragmentData {
  /**
   * -1 stands for no window; the activity constructor leaves it at -1.
   */
  private int _window_id = -1;
  private Class _class = null;
  private Bundle _extras = null;
  private Fragment _fragment = null;
  private Fragment _parent = null;
  private otBaseActivity _activity = null;
  private int enterAnimResId;
  private int exitAnimResId;

  public FragmentData(int wid, Class cls, Bundle ext, Fragment frg, Fragment parent) {
    _window_id = wid;
    _class = cls;
    _extras = ext;
    _fragment = frg;
    _parent = parent;
  }

  /**
   * Activity-hosted form: the window ID stays -1 and the parent stays null.
   */
  public FragmentData(Class cls, Bundle ext, Fragment frg, otBaseActivity activity){
    _class = cls;
    _extras = ext;
    _fragment = frg;
    _activity = activity;
	}

  public int getwindow(){return _window_id;}
  public Class getclass(){return _class;}
  public Bundle getbundle(){return _extras;}
  public Fragment getfragment(){return _fragment;}

	public Fragment getParent()
	{
		return _parent;
	}

	public otBaseActivity getFragmentActivity(){return _activity;}

	public int getEnterAnimResId() {
		return enterAnimResId;
	}

	public void setEnterAnimResId(int enterAnimResId) {
		this.enterAnimResId = enterAnimResId;
	}

	public int getExitAnimResId() {
		return exitAnimResId;
	}

	public void setExitAnimResId(int exitAnimResId) {
		this.exitAnimResId = exitAnimResId;
	}

	/**
	 * Leaves out the activity and the animation IDs; with every field unset it gives "window=-1 ,
	 * fragment= null , parent=null , extras = null".
	 */
	@Override
  public String toString(){
  		String str = "window=" + _window_id;
  		
  		if (_fragment == null)
  			str += " ," + " fragment= null";

  		else
  			str += " ," + " fragment= " + _fragment.toString();
  		
  		str += " "+ "," + " " + "parent=";

		if (_parent == null)
			str += "null";
		else
			str += _parent.toString();
		
  		if (_extras == null)
  			str += " ," + " " + "extras = null";
  		else 
  			str += " ," + " " + "extras = " +_extras.toString();
  		
  		return str;
  }

  @Override
  protected void finalize(){
  }
    
}
