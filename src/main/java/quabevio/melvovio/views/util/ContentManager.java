/*
 * Hands out one shared object that holds the main activity's support FragmentManager and one
 * current FragmentTransaction. Callers first call getSupportFragmentManager to cache the manager,
 * then BeginTransaction to open a transaction, then stage changes through the pass-through methods
 * and apply them with commit or commitAllowingStateLoss. Both objects sit in fields shared by
 * every caller, so a new BeginTransaction drops any uncommitted transaction held before it, and
 * reset clears both.
 */
package quabevio.melvovio.views.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.util.ActivityManager;

public class ContentManager {
    // Singleton
    private static ContentManager singletonObject;
    private FragmentManager fragmentManager = null;
    /**
     * Set only by BeginTransaction, and every pass-through method calls it directly, so those
     * methods need an earlier BeginTransaction that returned non-null or they throw
     * NullPointerException.
     */
    private FragmentTransaction fragmentTransaction = null;

    private ContentManager() { }

    /**
     * Synchronized so that two threads making the first call at once cannot each create an object.
     */
    public static synchronized ContentManager Instance() {
        if (singletonObject == null) {
            singletonObject = new ContentManager();
        }
        return singletonObject;
    }

    /**
     * After this, BeginTransaction returns null until getSupportFragmentManager is called again.
     */
    public void reset() {
        fragmentManager = null;
        fragmentTransaction = null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public FragmentManager getSupportFragmentManager(){
        // Looked up again on each call from the current main activity, so a recreated activity's
        // manager is picked up.
        fragmentManager = ActivityManager.Instance().GetAsQuabeVioMainActivity().getSupportFragmentManager();
        return fragmentManager;
    }

    public FragmentTransaction BeginTransaction() {
        // Cleared first so that, with no cached manager, both the result and the field are null
        // rather than an older transaction.
        fragmentTransaction = null;
        if (fragmentManager != null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }
        return fragmentTransaction;
    }

    /**
     * From here on each method forwards to the current transaction and returns what that call
     * returns, so calls can be chained.
     */
    public FragmentTransaction add(Fragment fragment, String tag) {
        return fragmentTransaction.add(fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return fragmentTransaction.add(containerViewId, fragment);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return fragmentTransaction.add(containerViewId, fragment, tag);
    }

    public FragmentTransaction addToBackStack(String name) {
        return fragmentTransaction.addToBackStack(name);
    }

    public int commit() {
        return fragmentTransaction.commit();
    }

    public int commitAllowingStateLoss() {
        return fragmentTransaction.commitAllowingStateLoss();
    }

    public FragmentTransaction disallowAddToBackStack() {
        return fragmentTransaction.disallowAddToBackStack();
    }

    public FragmentTransaction hide(Fragment fragment) {
        return fragmentTransaction.hide(fragment);
    }

    public boolean isAddToBackStackAllowed() {
        return fragmentTransaction.isAddToBackStackAllowed();
    }

    public boolean isEmpty() {
        return fragmentTransaction.isEmpty();
    }

    public FragmentTransaction remove(Fragment fragment) {
        return fragmentTransaction.remove(fragment);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return fragmentTransaction.replace(containerViewId, fragment);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        return fragmentTransaction.replace(containerViewId, fragment, tag);
    }

    public FragmentTransaction setBreadCrumbShortTitle(int res) {
        return fragmentTransaction.setBreadCrumbShortTitle(res);
    }

    public FragmentTransaction setBreadCrumbShortTitle(CharSequence text) {
        return fragmentTransaction.setBreadCrumbShortTitle(text);
    }

    public FragmentTransaction setBreadCrumbTitle(int res) {
        return fragmentTransaction.setBreadCrumbTitle(res);
    }

    public FragmentTransaction setBreadCrumbTitle(CharSequence text) {
        return fragmentTransaction.setBreadCrumbTitle(text);
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        return fragmentTransaction.setCustomAnimations(enter, exit);
    }

    public FragmentTransaction setTransition(int transition) {
        return fragmentTransaction.setTransition(transition);
    }

    public FragmentTransaction setTransitionStyle(int styleRes) {
        return fragmentTransaction.setTransitionStyle(styleRes);
    }

    public FragmentTransaction show(Fragment fragment) {
        return fragmentTransaction.show(fragment);
    }

    /**
     * Builds the fragment by reflection, which needs a public no-argument constructor; if that
     * throws anything, nothing is staged and no error reaches the caller. The bundle, possibly
     * null, becomes the fragment's arguments. This only stages a replace, so the caller still has
     * to commit.
     */
    public void replace(int containerViewId, Class fragmentClass, Bundle bundle){
        Fragment fragment = null;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Throwable e) {
        }
        if (fragment != null) {
            fragment.setArguments(bundle);
            fragmentTransaction.replace(containerViewId, fragment);
        }
    }
}
