/*
 * Hosts one OTFragment, named by class in the launching intent, inside a dialog-style layout, and
 * acts as that fragment's container. launch packs the fragment class name, the caller's bundle and
 * a back-animation id into the intent. onCreate instantiates the class by reflection, gives it
 * that bundle as arguments and adds it to dialog_fragment_container. Every pop variant finishes
 * the activity, push opens a further DialogActivity, and replace swaps the fragment in place.
 * finish plays the stored back animation, and a VolumeHandler set by the fragment can take over
 * the volume keys.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Context;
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

public class DialogActivity extends FragmentActivity implements OTFragmentContainerInterface {

    /**
     * The hosted fragment, returned by getFocused; it stays null when instantiation fails and is
     * reset by replace.
     */
    private OTFragment mFragment;
    private FrameLayout mFragmentContainer;
    protected VolumeHandler mVolumeHandler;
    /**
     * Animation resource id read from the intent and applied in finish; 0 means the default
     * transition is kept.
     */
    private int mBackTransitionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window starts with a fully transparent background.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        super.onCreate(savedInstanceState);
        // The theme comes from the current reading mode and is set before setContentView, so the
        // inflated layout uses it.
        setTheme(ReadingModeUtils.getInstance().getThemeResId(this));

        setContentView(R.layout.nux_dialog);

        Bundle b = getIntent().getExtras();
        String className = b.getString("fragmentClassName");
        mBackTransitionId = b.getInt("back_transition_animation", 0);

        // Only class names under the app's own package prefix are instantiated, and any other name
        // ends the activity at once. A null name passes this check, but Class.forName then throws
        // and the catch below finishes instead.
        if (className != null && !className.startsWith("quabevio.melvovio")) {
            finish();
            return;
        }

        try {
            // Needs a public no-argument constructor. Any failure, including a class that is not
            // an OTFragment, lands in the catch and leaves mFragment null, so the setup block
            // below is skipped.
            mFragment = (OTFragment) Class.forName(className).newInstance();
        } catch (Throwable t) {
            finish();
        }

        if (mFragment != null) {
            // The whole intent bundle, including the target-container key added by launch, becomes
            // the fragment's arguments.
            mFragment.setArguments(b);
            mFragmentContainer = (FrameLayout) findViewById(R.id.dialog_fragment_container);
            // A tap that reaches the container itself, rather than a view of the fragment,
            // dismisses the dialog.
            mFragmentContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Registering this activity lets the fragment call pop, push and replace on it.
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
        if (mFragment != null) {
            mFragment.configurationChanged(newConfig);
        }
    }

    /**
     * Convenience form with no enter animation and no back animation.
     */
    public static void launch(Context context, Class<?> clazz, Bundle b) {
        launch(context, clazz, b, 0, 0);
    }

    public static void launch(Context context, Class<?> clazz, Bundle b, int enterAnimation, int backTransitionId) {
        Intent i = new Intent(context, DialogActivity.class);
        if (b != null) {
            // Writes into the caller's own bundle to tell the fragment which container id it lives
            // in. With a null bundle, only the two extras below are sent.
            b.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
            i.putExtras(b);
        }
        // Put after putExtras, so these two keys override same-named entries from b.
        i.putExtra("fragmentClassName", clazz.getName());
        i.putExtra("back_transition_animation", backTransitionId);
        context.startActivity(i);
        // The enter animation can be overridden only when the context is an Activity; other
        // contexts get the default transition. The exit side is always left with no animation.
        if (enterAnimation != 0) {
            if (context instanceof Activity) {
                ((Activity)context).overridePendingTransition(enterAnimation, 0);
            }
        }
    }

    /**
     * Each pop variant closes the whole activity, since there is no deeper stack to return to.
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

    /**
     * A push opens another DialogActivity on top instead of stacking inside this one, and it uses
     * no custom animations.
     */
    @Override
    public void push(Class clazz, Bundle extras, Fragment caller) {
        DialogActivity.launch(this, clazz, extras);
    }

    /**
     * Swaps removeMe for a new instance of clazz in one transaction; if instantiation fails,
     * nothing changes.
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
            // The new fragment is tracked only when it is an OTFragment, so configuration changes
            // and getFocused follow it; otherwise both see null.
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
     * With a single fragment, the count is always one, and there is nothing to peek, anchor to or
     * show a toolbar in.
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
        DisplayMapping.Instance().handleFullscreenSetting(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // When a handler is set, volume up and down return its answer as the consumed flag. Other
        // keys, or having no handler, fall through to the default handling.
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

        // The override comes right after super.finish, where the platform applies it to the
        // closing transition. The same id is used for both the entering and the exiting side.
        super.finish();

        if (mBackTransitionId != 0) {
            overridePendingTransition(mBackTransitionId, mBackTransitionId);
        }
    }
}
