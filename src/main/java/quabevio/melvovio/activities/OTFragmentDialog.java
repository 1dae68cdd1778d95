/*
 * Hosts one fragment, named by class name in the launch intent, inside a transparent popup-style
 * activity, so each nested popup is its own activity instance. Every dialog that gets as far as
 * adding its fragment pushes a FragmentData entry onto a static stack shared by all dialogs, so
 * the top entry is the newest dialog. After layout, onResume hides the dialog beneath the new one;
 * pop reveals it again and finishes the current one, and popToRoot unwinds every consecutive top
 * entry flagged "popTree". Bus events and sync notifications are only registered between onResume
 * and onPause.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.activities.layout.DialogLayoutUtil;
import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentData;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.Stack;
import quabevio.melvovio.util.events.EventBus2;
import quabevio.melvovio.util.events.ReadingModeBus;

import com.melvovio.bible.debug.ActivityLogger;

import java.util.List;

import unnamed.TemplateDownloadNotifier;

/**
 * As the container for its hosted fragment, pushing from that fragment opens another dialog
 * activity rather than swapping fragments in place.
 */
public class OTFragmentDialog extends otBaseActivity implements OTFragmentContainerInterface {
	private final static String TAG = OTFragmentDialog.class.getSimpleName();

    /**
     * Returns this dialog's own overlay menu view, which stays null until onCreate finds it in the
     * inflated layout.
     */
    public RelativeLayout getMenu() {
        return mMenu;
    }

    private String mTitle;

	/**
	 * Holds the last non-null rect passed to the four-argument launch; every dialog created
	 * afterwards hands it to DialogLayoutUtil, not just the one launched with it.
	 */
	private static Rect forced_size;

	/**
	 * Static, so every dialog instance in the process reads and changes the same entries; the top
	 * entry belongs to the most recently created dialog.
	 */
	protected static Stack<FragmentData> stack = new Stack<FragmentData>("stack");

	/**
	 * Filled by _popToRoot with the dialogs whose stack entries it removed, then drained and
	 * finished by popToRoot.
	 */
	protected static Stack<OTFragmentDialog> back_stack = new Stack<OTFragmentDialog>("back_stack");

	protected static OTFragmentDialog root;

	protected Fragment mFragment = null;

	protected OTFragmentInterface mOTFragment = null;

	/**
	 * Read from the "rc" extra, so it is false when the flag is absent.
	 */
	protected boolean isRelatedContent = false;

	private static Rect target_rect = new Rect();

    FrameLayout mFrameLayout = null;

    /**
     * Per dialog, so each dialog keeps its own menu reference.
     */
    private RelativeLayout mMenu;
    private static RelativeLayout menu = null;

    private View mView = null;
    private DialogLayoutUtil mPull;

    private FrameLayout mFragmentContainer;
    private ImageView mShadow;
    private CardView mCardView;

    private boolean mEditable = true;

    public void setEditable(boolean enabled){
        mEditable = enabled;
    }

    public boolean getEditable(){
        return mEditable;
    }

    public DialogLayoutUtil getLayoutUtil(){
        return mPull;
    }

    /**
     * Any failure, such as peekTop returning null on an empty stack or a top activity that is not
     * a dialog, is swallowed and null is returned.
     */
    public static OTFragmentDialog getCurrentDialog() {
        OTFragmentDialog dialog = null;
        try {
            dialog = (OTFragmentDialog) stack.peekTop().getFragmentActivity();
        } catch (Throwable ignored) {
        }
        return dialog;
    }

    public static int getStackSize() {
		return stack.size();
	}

	/**
	 * Empties the shared stack and brings the main activity forward with CLEAR_TOP, which closes
	 * the activities stacked above it in the task.
	 */
	public static void clearContent() {
		stack.purge();
		Intent bible_reader_main_activity_intent = new Intent(ActivityManager.Instance().GetAsQuabeVioMainActivity(), QuabeVioMainActivity.class);
		bible_reader_main_activity_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityManager.Instance().GetAsQuabeVioMainActivity().startActivity(bible_reader_main_activity_intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
            // Android requires window features to be requested before any content is set, so this
            // runs ahead of super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

			super.onCreate(savedInstanceState);

			String l_fragment_name = null;
			Class<?> cls = null;

			Intent i = getIntent();
			Bundle bundle = i.getExtras();

            // The class name was put here by launch.
            l_fragment_name = bundle.getString("fragmentClassName");
            try {
                cls = Class.forName(l_fragment_name);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

			if(bundle != null) {
                // Replaces the target container id that launch stored (dialog_fragment_container)
                // with fragment_container, the container the fragment is added to below.
                bundle.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);

                isRelatedContent = bundle.getBoolean("rc");

                // Falls back to the "TOPIC" extra; onResume uses whichever was found as the window
                // title.
                mTitle = bundle.getString("Title");
                if(mTitle==null) {
                	mTitle = bundle.getString("TOPIC");
                }
            }

            // only fragments from the app's own packages may be hosted
            if(!(l_fragment_name.startsWith("quabevio.melvovio")
                    || l_fragment_name.startsWith("com.melvovio.bible")) ) {
                finish();
                return;
            }

			// Reflective creation needs a public no-argument constructor; on failure mFragment
			// stays null, so the else branch below also calls finish.
			try {
				mFragment = (Fragment) Class.forName(l_fragment_name).newInstance();
			} catch(Throwable e) {
				finish();
			}

            if(mFragment!=null) {
                mFragment.setArguments(bundle);
                // Only fragments implementing OTFragmentInterface learn their container, and back
                // presses and configuration changes are forwarded only to them.
                if(mFragment instanceof OTFragmentInterface) {
                    mOTFragment = (OTFragmentInterface)mFragment;
                    mOTFragment.setContainer(this);
                }

                LayoutInflater layout_inflater = LayoutInflater.from(this);
                View view = layout_inflater.inflate(R.layout.activity_dialog, null);
                mView = view;
                setContentView(view);
                // Applying the reading-mode theme here makes the getTheme() attribute lookups
                // below resolve against it.
                setTheme(ReadingModeUtils.getInstance().getThemeResId(this));

                mShadow = (ImageView) findViewById(R.id.toolbar_shadow);
                TypedValue typedValue = new TypedValue();

                mMenu = (RelativeLayout) findViewById(R.id.overlay_menu);

                mToolbarContainer = (ToolBarContainer) findViewById(R.id.popup_toolbar);

                mCardView = (CardView) findViewById(niv.quabevio.melvovio.R.id.card_view);

                Resources.Theme toolBarTheme = getTheme();
                toolBarTheme.resolveAttribute(R.attr.otTertiaryBackground, typedValue, true);
                mToolbarContainer.setBackgroundColor(typedValue.data);

                // On Lollipop and later the inner fragment container takes the popup background;
                // on earlier versions the outer container does.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mFragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
                } else {
                    mFragmentContainer = (FrameLayout) findViewById(R.id.outer_fragment_container);
                }
                // Uses resourceId because the popup background is applied as a drawable resource,
                // while the toolbar and card take the raw colour in data.
                getTheme().resolveAttribute(R.attr.otPopupBackground, typedValue, true);
                mFragmentContainer.setBackgroundResource(typedValue.resourceId);

                Resources.Theme theme = getTheme();
                theme.resolveAttribute(R.attr.otDisplaySettingsBackground, typedValue, true);
                mCardView.setCardBackgroundColor(typedValue.data);

                new Rect(OTFragmentDialog.target_rect);

                WindowManager.LayoutParams wlp=getWindow().getAttributes();

                Point screenSize = new Point();
                getWindowManager().getDefaultDisplay().getRealSize(screenSize);

                Rect decor = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(decor);

                // getMeasuredSize() needs an OTFragmentInterface fragment; any other fragment
                // throws here, and the outer catch finishes the dialog. forced_size may be null.
                mPull = new DialogLayoutUtil(this, forced_size, view, mOTFragment.getMeasuredSize());
                mPull.positionDialog();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragment_transaction = fm.beginTransaction();
                fragment_transaction.add(R.id.fragment_container, mFragment);
                fragment_transaction.commit();

                // Pushed only after the fragment transaction is committed, so the stack grows by
                // one entry per dialog that got this far.
                FragmentData fragment_data = new FragmentData(cls, bundle, mFragment, this);
                stack.push(fragment_data);
            } else {
                finish();
            }

		} catch(Throwable e) {
			e.printStackTrace();
			finish();
		}

        // fully transparent white
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself, outside the views that handle it, closes all
		// popups through ActivityLogger and empties the shared stack on the down event; returning
		// true consumes the whole gesture.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			ActivityLogger.Instance().popAllPopups();
			stack.purge();
		}
		return true;
	}

    /**
     * Implement this to learn about configuration changes.
     * It's important that you call up to superclass implementation when overriding,
     *  since it may handle configuration changes that is related to internal functionality too, such as font sizes and other configuration settings.
     * */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mOTFragment!=null)
            mOTFragment.configurationChanged(newConfig);
    }

    /**
     * Returns null when the stack is empty, since peekTop yields null then.
     */
    public static FragmentData getTopStack() {
        if(stack == null)
            return null;
        FragmentData fragment_data = stack.peekTop();
        return fragment_data;
    }

    /**
     * Delivered through ReadingModeBus while the dialog is resumed; the background is re-resolved
     * on the UI thread because it changes a view.
     */
    public void onEvent(ReadingModeEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(R.attr.otPopupBackground, typedValue, true);
                mFragmentContainer.setBackgroundResource(typedValue.resourceId);
            }
        });
    }


	/**
	 * The caller's arguments bundle is modified in place. When it is null, the new dialog's extras
	 * hold only the class name.
	 */
	public static void launch(Activity context, Class<?> fragment_cls, Bundle arguments) {
		Intent intent = new Intent(context, OTFragmentDialog.class);
        if(arguments != null) {
            arguments.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
            intent.putExtras(arguments);
        }
		intent.putExtra("fragmentClassName",  fragment_cls.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	/**
	 * The rect does not travel in the intent; it is kept in forced_size, so it also applies to
	 * later dialogs until another non-null rect is passed.
	 */
	public static void launch(Activity context, Class<?> fragment_cls, Bundle arguments, Rect rect) {
		Intent intent = new Intent(context, OTFragmentDialog.class);
		if(rect != null) {
			forced_size = rect;
		}
		if(arguments != null) {
            arguments.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
            intent.putExtras(arguments);
		}
		intent.putExtra("fragmentClassName",  fragment_cls.getName());
		if(fragment_cls==SearchFragment.class && stack.peekTop() != null && stack.peekTop().getclass() == SearchFragment.class) {
			// Only a search on top is brought forward: under any other dialog, reordering would
			// bring that dialog forward instead, so a new one is created.
			// setFlags replaces any flags, which is harmless here since none are set yet.
			// NO_ANIMATION is added afterwards so both apply.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	/**
	 * Pops entries until the given fragment's entry is on top or the stack is empty, without
	 * finishing any dialog. For example, [A, B, C] with B's fragment pops C and stops with B on
	 * top.
	 */
	public static void clearStacks(Fragment fragment) {
		boolean continue_pop = true;
		while(continue_pop) {
			FragmentData fragmentData = stack.peekTop();
			if(stack.peekTop() != null && fragmentData.getfragment() != fragment) {
				stack.pop();
			} else {
				continue_pop = false;
			}
		}
		back_stack.purge();
	}

    @Override
    public void pop(Fragment fragment) {
        try {
            // The entry at size-2 is the one beneath the top, the parent dialog that onResume hid;
            // with three entries that is index 1. When there is no parent, the failure is ignored.
            // The top entry is then removed, which assumes it belongs to this dialog.
            FragmentData fragmentData = stack.peek(stack.size()-2);
            OTFragmentDialog parentDialog = (OTFragmentDialog)fragmentData.getFragmentActivity();
            parentDialog.setVisability(View.VISIBLE);
        } catch (Throwable ignored) {
        }
        stack.pop();
        finish();
    }

    @Override
    public void pop() {
        // Does nothing when the stack is empty or the top entry has no fragment.
        FragmentData fragmentData = stack.peekTop();
        if(fragmentData != null){
            Fragment fragment = fragmentData.getfragment();
            if(fragment!=null) {
                pop(fragment);
            }
        }
    }

    public void setVisability(int visability) {
        mView.setVisibility(visability);
    }

    public void hideToolbarShadow(){
        mShadow.setVisibility(View.GONE);
    }

    public void showToolbarShadow(){
        mShadow.setVisibility(View.VISIBLE);
    }

	@Override
	public void popToRoot(Fragment fragment) {
		// A count of zero means the top entry is not flagged "popTree", so this behaves like a
		// plain pop.
		int pop_count = _popToRoot(stack);
		if(pop_count == 0) {
			pop(fragment);
		} else {
			// Each collected dialog's entry is already off the shared stack, so it is only
			// finished, and the dialog left on top is revealed.
			while(!back_stack.isEmpty()) {
				// back_stack's top is the last dialog collected, the one nearest the root, so
				// dialogs are finished from the bottom of the unwound run upward.
				OTFragmentDialog fragment_activity = back_stack.peekTop();
				fragment_activity.finish();
				back_stack.pop();
			}
			OTFragmentDialog top_dialog = getCurrentDialog();
			if(top_dialog != null) {
				top_dialog.setVisability(View.VISIBLE);
			}
		}
	}

	/**
	 * The parameter shadows the static field but is passed that same stack. Example: [A,
	 * B(popTree), C(popTree)] pushes C, then B onto back_stack, returns 2 and leaves A on top; it
	 * returns 0 without touching back_stack when the stack is empty.
	 */
	private int _popToRoot(Stack<FragmentData> stack) {
		FragmentData fragment_data = stack.peekTop();
		int pop_count = 0;

		if(fragment_data == null) {
			return 0;
		}

		back_stack.purge();

		while(fragment_data != null) {
			boolean b = fragment_data.getbundle().getBoolean("popTree");
			if(b) {
				back_stack.push((OTFragmentDialog)fragment_data.getFragmentActivity());
				stack.pop();
				fragment_data = stack.peekTop();
				pop_count++;
			} else {
				return pop_count;
			}
		}
		return pop_count;
	}

	@Override
	public void push(Class fragment_cls, Bundle bundle, Fragment self) {
		// Opens a separate dialog activity for the new fragment rather than adding it to this one.
		OTFragmentDialog.launch(this, fragment_cls, bundle);
	}

	@Override
	public void replace(Fragment fragment_old, Class fragment_cls, Bundle bundle) {
		getParent();
		try {
			mFragment = (Fragment)fragment_cls.newInstance();
		} catch(Throwable e) {
		}
        if(mFragment instanceof OTFragmentInterface) {
            mOTFragment = (OTFragmentInterface)mFragment;
            mOTFragment.setContainer(this);
        }

		if(mFragment != null) {
			mFragment.setArguments(bundle);

			((OTFragmentInterface)mFragment).setContainer(this);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragment_transaction = fm.beginTransaction();
			// Removing the old fragment and adding the new one in a single transaction keeps only
			// the new fragment in the container.
			fragment_transaction.remove(fragment_old);
			fragment_transaction.add(R.id.fragment_container, mFragment);
			fragment_transaction.commit();

			// Reports the new fragment as current through FragmentTracker.
			setFocused(mFragment);
		}
	}

	@Override
	public void onBackPressed() {
        // When the fragment implements OTFragmentInterface, back handling is left entirely to it;
        // otherwise the default behaviour finishes the activity.
        if(mOTFragment!=null) {
            mOTFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from the fragment on every preparation; returning false when the
        // fragment added nothing keeps an empty menu from showing.
        menu.clear();
        mFragment.onPrepareOptionsMenu(menu);
        if(menu.size() > 0)
            return true;
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mFragment.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fragment receives null instead of a MenuInflater.
        mFragment.onCreateOptionsMenu(menu, null);
        return true;
    }

    @Override
	public void onPause()
	{
		// Paired with the calls in onResume, so sync notifications and bus events reach this
		// dialog only while it is in the foreground.
		SyncEventNotifier.activityPaused();
		super.onPause();

		EventBus2.getDefault().unregister(this);
		ReadingModeBus.getDefault().unregister(this);
	}

    @Override
    public void onResume() {
        super.onResume();
		if(mTitle!=null)
			setTitle(mTitle);

        // The listener fires on every layout pass. Each time it waits 250 ms and then hides the
        // dialog beneath, so only the top dialog is visible; pop makes the hidden one visible
        // again.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				mView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // hide the dialog underneath this one
                        try {
                            FragmentData fragmentData = stack.peek(stack.size()-2);
                            OTFragmentDialog parentDialog = (OTFragmentDialog)fragmentData.getFragmentActivity();
                            parentDialog.setVisability(View.INVISIBLE);
                        } catch (Throwable ignored) {
                        }
                    }
				}, 250);
			}
		});

		SyncEventNotifier.activityResumed();
		// register to received event Bus and ReadingModeBus events
		EventBus2.getDefault().register(this);
		ReadingModeBus.getDefault().register(this);
		// handle full screen setting
		DisplayMapping.Instance().handleFullscreenSetting(this);

	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mPull is null when onCreate finished early, before creating it.
        if(mPull != null) {
            mPull.cleanup();
        }
        try {
            mFragment = null;
            mOTFragment = null;
            mTitle=null;
        } catch(Throwable e) {}
    }


    @Override
    public void setFocused(Fragment fragment) {
        FragmentTracker.getInstance().postCurrent(fragment);
    }

    @Override
    public Fragment getFocused() {
        return null;
    }

    /**
     * Empties the stack and returns to the main activity. popAllInWin2 does the same, and so does
     * clearContent, which reaches the main activity through ActivityManager instead.
     */
    @Override
    public void popAllInWin1() {
        stack.purge();
        Intent i = new Intent(this, QuabeVioMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    @Override
    public void popAllInWin2() {
        stack.purge();
        Intent i = new Intent(this, QuabeVioMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public View getAnchor() {
        return null;
    }

    @Override
    public Fragment peek(int pos) {
        return null;
    }

    @Override
    public void popAll() {
        // After returning to the main activity, also runs this dialog's back handling, which goes
        // to the fragment or finishes the activity.
        stack.purge();
        Intent i = new Intent(this, QuabeVioMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        onBackPressed();
    }

    @Override
    public int numberElements() {
        return stack.size();
    }

    @Override
    public ToolBarContainer getToolBarContainter() {
        return mToolbarContainer;
    }

    private static final String[] NOTIFICATIONS = {
            "DocumentDownloadQueued",
            "FileDownloadComplete",
            "ProductDownloadFinished",
            "LoginSuccess"
    };

    /**
     * Routes an externally supplied intent through the same handling as onNewIntent.
     */
    public void handleIntent(Intent intent) {
        onNewIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
      Uri data = intent.getData();
        if (data != null && data.getScheme().equals("ot")) {
            List<String> segments = data.getPathSegments();
            if (segments != null && segments.size() > 0) {
                if ("download-plan-template".equals(data.getHost()) || "login-download-plan-template".equals(data.getHost())) {
                    long iProductId;
                    try {
                        iProductId = Long.valueOf(segments.get(0));
                    } catch (NumberFormatException e) {
                        return;
                    }

                    TemplateDownloadNotifier.advanceQueue().requestDownload(iProductId);
                }
            }
        } else
      super.onNewIntent(intent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // While editing is disabled, text-selection action modes are replaced by an
        // EmptyActionMode wrapping the callback.
        return mEditable ? super.onWindowStartingActionMode(callback): new EmptyActionMode(callback);
    }

    public int getTargetContainer(){
        // Falls back to fragment_container when no OTFragmentInterface fragment is hosted.
        return mOTFragment != null ? mOTFragment.getTargetContainer() : R.id.fragment_container;
    }

    /**
     * Null until setVolumeHandler is called; while it is null, volume keys get default handling.
     */
    private VolumeHandler mVolumeHandler;

    @Override
    public void setVolumeHandler(VolumeHandler handler) {
        mVolumeHandler = handler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only volume up and down are intercepted, and the handler's return value decides whether
        // the key counts as consumed; every other key goes to super.
        if(mVolumeHandler != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    return mVolumeHandler.handleVolumeUp();
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    return mVolumeHandler.handleVolumeDown();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
