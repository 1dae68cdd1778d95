/*
 * Shows one fragment, chosen by class name in the intent, on a dialog-style screen and serves as
 * its fragment container. launch stores the class name, the caller's bundle and a back-animation
 * id in the intent. onCreate instantiates the class reflectively, hands it that bundle as
 * arguments and adds it to dialog_fragment_container. All pop calls end the activity, push starts
 * another DialogActivityStatic, replace swaps the fragment within this one, and finish plays the
 * saved back animation. launch accepts only an Activity, so a non-zero enter animation is always
 * applied.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.ReadingModeUtils;

public class DialogActivityStatic extends FragmentActivity implements OTFragmentContainerInterface {

    /**
     * Hosted fragment and the value of getFocused; it is null if instantiation failed or if
     * replace installed a fragment that is not an OTFragment.
     */
    private OTFragment mFragment;
    private FrameLayout mFragmentContainer;
    protected VolumeHandler mVolumeHandler;
    /**
     * Back animation read from the intent; 0 leaves the default finish transition.
     */
    private int backTransitionId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The transparent background is set before super.onCreate so the window never shows the
        // theme's default background first.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        super.onCreate(savedInstanceState);
        setTheme(ReadingModeUtils.getInstance().getThemeResId(this));
        
        setContentView(R.layout.nux_dialog);
        
        Bundle b = getIntent().getExtras();
        String className = b.getString("fragmentClassName");
        backTransitionId = b.getInt("back_transition_animation", 0);
        
        // Names outside the app's package prefix are refused by finishing immediately. A null name
        // gets through here, but Class.forName then throws into the catch.
        if (className != null && !className.startsWith("quabevio.melvovio")) {
            finish();
            return;
        }
        
        try {
            // Any reflective failure or wrong type is caught and finishes the activity. mFragment
            // then stays null and the setup below is skipped.
            mFragment = (OTFragment) Class.forName(className).newInstance();
        } catch (Throwable t) {
            finish();
        }
        
        if (mFragment != null) {
            // The arguments are the full intent bundle, so the fragment also sees the class name,
            // the back animation id and the target-container key.
            mFragment.setArguments(b);
            mFragmentContainer = (FrameLayout) findViewById(R.id.dialog_fragment_container);
            // A click that reaches the container itself, not a fragment view, closes the dialog.
            mFragmentContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogActivityStatic.this.finish();
                }
            });
            if (mFragment instanceof OTFragmentInterface) {
                ((OTFragmentInterface)mFragment).setContainer(this);
            }
            
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            
            ft.add(R.id.dialog_fragment_container, mFragment);
            
            ft.commit();
        }       
        
        ActivityManager.normalizeNavigationButtonColor(this);
    }
    
    @Override 
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if( mFragment != null )
            mFragment.configurationChanged(newConfig);
    }
    
    public static void launch(Activity context, Class<?> clazz, Bundle b) {
    	launch(context,clazz,b,0,0);
    }
    
    public static void launch(Activity context, Class<?> clazz, Bundle b, int enterAnimation, int backTransitionId) {
        Intent i = new Intent(context, DialogActivityStatic.class);
        if (b != null) {
            // Mutates the caller's bundle to record the container id. When b is null, only the
            // class name and the back animation travel.
            b.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
            i.putExtras(b);
        }
        // Added last so they win over same-named keys in b.
        i.putExtra("fragmentClassName", clazz.getName());
        i.putExtra("back_transition_animation", backTransitionId);
        context.startActivity(i);
        // Because context is always an Activity here, a non-zero enter animation is always
        // applied; the exit side gets none.
        if( enterAnimation!=0 )
        	context.overridePendingTransition( enterAnimation, 0);
    }

    /**
     * All pop forms close the activity because it holds a single fragment.
     */
    @Override
    public void pop(Fragment fragment) {
        finish();
    }
    
    @Override
    public void pop() {
        finish();
    }

    @Override
    public void popToRoot(Fragment fragment) {
        finish();
    }
    
    @Override
    public void popAllInWin1() {
        finish();
    }

    @Override
    public void popAllInWin2() {
        finish();
    }
    
    @Override
    public void popAll() {
        finish();
    }
    
    @Override
    public void push(Class clazz, Bundle extras, Fragment caller) {
        // A push opens a new DialogActivityStatic over this one, without animations.
        DialogActivityStatic.launch(this, clazz, extras);
    }

    /**
     * Removes removeMe and adds a fresh clazz instance in one transaction; a failed instantiation
     * leaves everything as it was.
     */
    @Override
    public void replace(Fragment removeMe, Class clazz, Bundle extras) {
        
        Fragment f = null;
        try {
            f = (Fragment) clazz.newInstance();
        } catch (Throwable t) {
            
        }
        
        if (f != null) {
            f.setArguments(extras);
            ((OTFragmentInterface)f).setContainer(this);
            
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            
            ft.remove(removeMe);
            ft.add(R.id.dialog_fragment_container, f);
            ft.commit();
            mFragment = (f instanceof OTFragment) ? (OTFragment) f : null;
        }
    }

    @Override
    public Fragment getFocused() {
        return mFragment;
    }

    @Override
    public void setFocused(Fragment fragment) {
    }
    
    /**
     * Holding at most one fragment, the container reports one element, and peek, anchor and
     * toolbar have nothing to return.
     */
    @Override
    public int numberElements() {
        return 1;
    }
    
    @Override
    public Fragment peek(int pos) {
        return null;
    }

    @Override
    public View getAnchor() {
        return null;
    }
    
    @Override
    public ToolBarContainer getToolBarContainter() {
    	return null;
    }
    
    @Override
    public void setVolumeHandler(VolumeHandler volumeHandler) {
        mVolumeHandler = volumeHandler;
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMapping.Instance().handleFullscreenSetting( this );
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // With a handler registered, volume up and down return its answer as the consumed flag.
        // Other keys, and the no-handler case, use the default handling.
        if (mVolumeHandler != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return mVolumeHandler.handleVolumeUp();
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return mVolumeHandler.handleVolumeDown();
            }
        }
        return super.onKeyDown(keyCode, e);
    }
    
    @Override
    public void finish() {
    	
        // The transition is overridden right after super.finish, with the same animation for both
        // the revealed and the closing screen.
        super.finish();
        
        if( backTransitionId!=0 )
            overridePendingTransition( backTransitionId, backTransitionId);
    }
}
