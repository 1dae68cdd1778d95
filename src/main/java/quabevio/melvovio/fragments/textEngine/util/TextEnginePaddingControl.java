/*
 * Keeps the padding and padding background of registered web text engine fragments in step with
 * the split window, toolbar lock and reading mode. Fragments join through register, which ignores
 * duplicates and other fragment types and posts a toolbar lock event. Split open/close and toolbar
 * lock events recompute padding for windows 1 and 2 from the display size, while reading mode
 * events only recolour backgrounds. Side padding is a fraction of screen width that depends on
 * split state, orientation and phone versus tablet, and top and bottom padding depend on a boolean
 * setting.
 */
package quabevio.melvovio.fragments.textEngine.util;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

import quabevio.melvovio.UXControl.events.CloseSplitEvent;
import quabevio.melvovio.UXControl.events.OpenSplitEvent;
import quabevio.melvovio.UXControl.events.ToolBarLockEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.ToolbarFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.events.ReadingModeBus;

import com.melvovio.bible.bridge.AndroidColorThemer;

import core.otReader.readerSettings.otColorThemer;

import java.util.ArrayList;
import java.util.List;

import unnamed.RgbColor;
import unnamed.SettingsManager;

public class TextEnginePaddingControl {

    /**
     * Carries window 1's left and right padding, in pixels, to other bus subscribers.
     */
    public static class MainPaddingEvent {
        public int paddingLeft;
        public int paddingRight;

        public MainPaddingEvent(int left, int right) {
            paddingLeft = left;
            paddingRight = right;
        }
    }


    /**
     * Created lazily by the first Instance call, which also registers it on both event buses.
     */
    static TextEnginePaddingControl singletonObject;

    public static TextEnginePaddingControl Instance() {
        if (singletonObject == null)
            singletonObject = new TextEnginePaddingControl();

        return singletonObject;
    }

    /**
     * Static and shared through the singleton; it holds only WebTextEngineFragment instances, each
     * at most once, in registration order.
     */
    private static List<OTFragment> engines = new ArrayList<>();

    /**
     * Registration makes the onEvent methods below receive split, toolbar lock and reading mode
     * events.
     */
    private TextEnginePaddingControl() {
        UXEventBus.getDefault().register(this);
        ReadingModeBus.getDefault().register(this);
    }

    protected void finalize() throws Throwable {
        try {
            UXEventBus.getDefault().unregister(this);
            ReadingModeBus.getDefault().unregister(this);
        } finally {
            super.finalize();
        }
    }

    /**
     * Split open and close both re-read the toolbar lock state from the main activity, since these
     * events carry none.
     */
    public void onEvent(CloseSplitEvent event) {
        updatePadding(ToolbarFragment.isToolbarLocked(ActivityManager.Instance().GetAsQuabeVioMainActivity()));
    }

    public void onEvent(OpenSplitEvent event) {
        updatePadding(ToolbarFragment.isToolbarLocked(ActivityManager.Instance().GetAsQuabeVioMainActivity()));
    }

    public void onEvent(ToolBarLockEvent event) {
        updatePadding(event.isLocked());
    }

    public void updatePadding(boolean isLocked) {
        // Nothing is done until the first registered engine has an attached activity.
        if (engines.isEmpty() || engines.get(0).getActivity() == null) return;
        // The display size comes from the first engine's activity and is used for every engine.
        Display display = engines.get(0).getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        for (OTFragment engine : engines) {
            if (engine instanceof WebTextEngineFragment) {
                WebTextEngineFragment tef = (WebTextEngineFragment) engine;
                // Only windows 1 and 2 get padding; every other window type is skipped.
                if (tef.mWinType != 1 && tef.mWinType != 2)
                    continue;

                int topPadding = topPadding(isLocked, tef, height);
                int bottomPadding = bottomPadding(isLocked, tef, height);
                int rightPadding = rightPadding(isLocked, engine, width);
                int leftPadding = leftPadding(isLocked, engine, width);
                View view = tef.getView();

                // Padding is computed before this check but is applied only when both the web view
                // and the root view exist.
                if(tef.getWebView() == null || view == null) continue;

                final int winType = tef.getmWinType();
                view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

                final int readingMode = ReadingModeUtils.getInstance()
                        .getReadingMode(ActivityManager.Instance().GetAsQuabeVioMainActivity());
                setPaddingBackground(view, winType, readingMode);

                // Only window 1 posts its side padding, so subscribers hear nothing about window
                // 2.
                if (winType == 1) {
                    UXEventBus.getDefault().post(new MainPaddingEvent(leftPadding, rightPadding));
                }
            }
        }
    }

    /**
     * Picks a theme colour id by window type: 402 for window 1, 410 for windows 2 and 7, and 406
     * for window 3. Any other type keeps its current background.
     */
    private void setPaddingBackground(View view, int windowType, int readingMode) {
        AndroidColorThemer themer = (AndroidColorThemer) otColorThemer.CreateColorThemer();
        final RgbColor themeColor;
        if (windowType == 1) {
            themeColor =  themer.GetColorForId(402, readingMode);
        } else if (windowType == 2 || windowType == 7) {
            themeColor = themer.GetColorForId(410, readingMode);
        } else if (windowType == 3) {
            themeColor = themer.GetColorForId(406, readingMode);
        } else {
            themeColor = null;
        }

        if (themeColor != null)
            view.setBackgroundColor(themeColor.toArgb());
    }

    public void register(OTFragment fragment) {
        if (!(fragment instanceof WebTextEngineFragment)) {
            return;
        }

        // The posted event is the type this instance handles in onEvent(ToolBarLockEvent), which
        // recomputes padding with the new engine included.
        if (!engines.contains(fragment)) {
            engines.add(fragment);
            UXEventBus.getDefault().post(new ToolBarLockEvent(ToolbarFragment.isToolbarLocked(fragment.getContext())));
        }
    }

    public void unregister(OTFragment fragment) {
        if (!(fragment instanceof WebTextEngineFragment)) {
            return;
        }

        if (engines.contains(fragment)) {
            engines.remove(fragment);
        }
    }

    /**
     * With setting 145 on, top padding is 1.5% of height, so a height of 1920 gives 28 pixels;
     * with it off, the result is 0.
     */
    public int topPadding(boolean isLocked, WebTextEngineFragment tef, int height) {
        if (SettingsManager.getInstance().getBoolOrDefault(145, false)) {
            return (int) (height * .015f);
        }

        return 0;
    }

    /**
     * With setting 145 off, the result is 0. With it on, window 1 gets 32 dp when the toolbar is
     * locked and the split is closed, and otherwise 1% of height (1920 gives 19). Every other
     * window gets 2% of height (1920 gives 38).
     */
    public int bottomPadding(boolean isLocked, WebTextEngineFragment tef, int height) {

        if (SettingsManager.getInstance().getBoolOrDefault(145, false)) {
            if (tef != null && tef.mWinType == 1) {
                if (isLocked && !SplitWindowControl.getInstance().isOpen()) {
                    return (int) UIUtils.convertDpToPixels(32);
                }
                else {
                    return (int) (height * .01f);
                }
            }
            else {
                return (int) (height * .02f);
            }
        }

        return 0;
    }

    /**
     * Right padding is a share of width minus 20 pixels. When the split is open in landscape, the
     * share is 2% on phones and 2.25% otherwise; in all other cases it is 4% or 4.5%. A 1080-wide
     * phone with no split gets 43 − 20 = 23 pixels.
     */
    public int rightPadding(boolean isLocked, OTFragment fragment, int width) {
        int paddingRight = 0;
        boolean isLandscape = fragment.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (SplitWindowControl.getInstance().isOpen() && isLandscape) {
            if (UIUtils.isPhone()) {
                paddingRight = (int) (width * .02f);
            } else {
                paddingRight = (int) (width * .0225f);
            }
        } else {
            if (UIUtils.isPhone()) {
                paddingRight = (int) (width * .04f);
            } else {
                paddingRight = (int) (width * .045f);
            }
        }

        return paddingRight - 20;
    }

    /**
     * Follows the same rules as rightPadding but with larger shares outside split landscape: 4.5%
     * on phones and 5.5% otherwise. A 1080-wide phone gets 48 − 20 = 28 pixels, so the left edge
     * gets more room than the right.
     */
    public int leftPadding(boolean isLocked, OTFragment fragment, int width) {
        int paddingLeft = 0;
        boolean isLandscape = fragment.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (SplitWindowControl.getInstance().isOpen() && isLandscape) {
            if (UIUtils.isPhone()) {
                paddingLeft = (int) (width * .02f);
            } else {
                paddingLeft = (int) (width * .0225f);
            }
        } else {
            if (UIUtils.isPhone()) {
                paddingLeft = (int) (width * .045f);
            } else {
                paddingLeft = (int) (width * .055f);
            }
        }

        return paddingLeft - 20;
    }

    /**
     * Only recolours backgrounds using the event's reading mode and leaves padding unchanged.
     * Windows of every type are visited, not just 1 and 2.
     */
    public void onEvent(ReadingModeEvent event) {

        int readingMode = event.getReadingMode();

        for (OTFragment engine : engines) {
            if (engine instanceof WebTextEngineFragment) {
                WebTextEngineFragment tef = (WebTextEngineFragment) engine;
                final View view = tef.getView();

                if (tef.getWebView() == null) continue;
                setPaddingBackground(view, tef.getmWinType(), event.getReadingMode());
            }
        }
    }
}
