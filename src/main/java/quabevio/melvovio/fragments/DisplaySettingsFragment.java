/*
 * Shows a settings card for one reader window. It reads three font sizes (main, Hebrew and Greek)
 * from SettingsManager, and the smaller and larger buttons move all three together in steps of 2
 * within 8 to 52. Each step is previewed by rebuilding the window's stylesheet and running it on
 * the web view through LoadSettingsCSS. Sizes are written back only in onPause, and only those
 * that differ from the values read in onCreateView. Theme buttons, the scrolling switch and the
 * font spinner save their choice at once, and onEvent recolors the card for a new reading mode.
 */
package quabevio.melvovio.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import quabevio.melvovio.R;
import quabevio.melvovio.bridge.font.AndroidFontManager;
import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.bridge.reader.AndroidWebTextViewManager;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.UIUtils;

import com.melvovio.bible.adapters.BetterArrayAdapter;
import com.melvovio.bible.ui.settings.Settings;

import core.otFoundation.css.otCSSRule;
import core.otFoundation.css.otStylesheet;
import core.otFoundation.font.otFontManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.OTString;
import unnamed.SettingsManager;
import unnamed.TextFont;
import unnamed.WebTextViewScripts;

public class DisplaySettingsFragment extends OTFragment {

    /**
     * Window this card configures. A value of 2 selects the second set of setting IDs (159, 178,
     * 161), and any other value selects the first set (110, 177, 118).
     */
    private int mWindowID;
    private Bundle mArgs;

    /**
     * The old values are the clamped sizes read when the view was created, and the new values
     * follow the buttons. onPause compares each pair to decide whether to save.
     */
    private float mOldSize;
    private float mNewSize;
    private float mOldSizeHebrew;
    private float mNewSizeHebrew;
    private float mOldSizeGreek;
    private float mNewSizeGreek;
    /**
     * True when paged reading is on (setting 145). The switch shows the inverse, so checked means
     * vertical scrolling.
     */
    private boolean isPaging;

    private CardView mCardView;
    private RelativeLayout mBtnSmaller;
    private RelativeLayout mBtnLarger;
    private SwitchCompat mScrollSwitch;
    private LinearLayout mAdvancedSettings;
    private RadioButton mDefaultTheme;
    private RadioButton mDarkTheme;
    private RadioButton mBlackTheme;
    private Spinner mFontSpinner;

    private TextView mFontSizeLabel;
    private TextView mSelectThemeLabel;
    private TextView mVerticalScrollingLabel;
    private TextView mFontFaceLabel;
    private TextView mAdvancedSettingsLabel;
    private ImageView mSettingsIcon;

    /**
     * The bundle may carry WindowID, which onCreateView reads back through getArguments.
     */
    public static DisplaySettingsFragment newInstance(Bundle args) {
        final DisplaySettingsFragment fragment = new DisplaySettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public DisplaySettingsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments, mWindowID keeps its field default of 0. With arguments but no
        // WindowID key it becomes 1. Both values pick the first set of setting IDs below.
        mArgs = getArguments();
        if (mArgs != null) {
            mWindowID = mArgs.getInt("WindowID", 1);
        }

        final View view = inflater.inflate(R.layout.nux_fragment_display_settings, container, false);

        mCardView = view.findViewById(niv.quabevio.melvovio.R.id.card_view);

        mBtnSmaller = view.findViewById(R.id.btnSmaller);
        mBtnLarger = view.findViewById(R.id.btnLarger);
        mScrollSwitch = view.findViewById(R.id.scroll_switch);
        mAdvancedSettings = view.findViewById(R.id.advanced_settings);
        mDefaultTheme = view.findViewById(R.id.theme_button_default);
        mDarkTheme = view.findViewById(R.id.theme_button_dark);
        mBlackTheme = view.findViewById(R.id.theme_button_black);
        mFontSpinner = view.findViewById(R.id.font_spinner);

        mFontSizeLabel = view.findViewById(R.id.font_size);
        mSelectThemeLabel = view.findViewById(R.id.select_theme);
        mVerticalScrollingLabel = view.findViewById(R.id.vertical_scrolling);
        mFontFaceLabel = view.findViewById(R.id.font_face);
        mAdvancedSettingsLabel = view.findViewById(R.id.advanced_settings_label);
        mSettingsIcon = view.findViewById(R.id.settings_icon);

        // Font size
        final int settingsID = (mWindowID == 2) ? 159 : 110;
        // The stored size is rounded and then clamped to 8..52, so a stored 7.4 becomes 8 and 60
        // becomes 52. The clamped value seeds both old and new, so onPause sees no change until a
        // button is pressed.
        float size = Math.round(SettingsManager.getInstance().getFont(settingsID, createDefault(settingsID)).getSize());
        mNewSize = Math.max(size, 8);
        mNewSize = mOldSize = Math.min(mNewSize, 52);

        // Hebrew font size
        final int settingsIDHebrew = (mWindowID == 2) ? 178 : 177;
        size = Math.round(SettingsManager.getInstance().getFont(settingsIDHebrew, createDefault(settingsIDHebrew)).getSize());
        mNewSizeHebrew = Math.max(size, 8);
        mNewSizeHebrew = mOldSizeHebrew = Math.min(mNewSizeHebrew, 52);

        // Greek font size
        final int settingsIDGreek = (mWindowID == 2) ? 161 : 118;
        size = Math.round(SettingsManager.getInstance().getFont(settingsIDGreek, createDefault(settingsIDGreek)).getSize());
        mNewSizeGreek = Math.max(size, 8);
        mNewSizeGreek = mOldSizeGreek = Math.min(mNewSizeGreek, 52);

        // scrolling switch
        isPaging = SettingsManager.getInstance().getBoolOrDefault(145, false);
        // The switch is set here, before its change listener is attached below, so this initial
        // state does not trigger a save.
        mScrollSwitch.setChecked(!isPaging);
        updateScrollLabel();

        mCardView.setOnClickListener(v -> {
            // intercept click event and do nothing
        });

        // Each size drops by 2 only if it is above 8, and is then floored at 8, so 9 becomes 8
        // rather than 7. The stylesheet is rebuilt only if at least one size moved, and nothing is
        // saved here.
        mBtnSmaller.setOnClickListener(v -> {
            boolean sizeChanged = false;
            if (mNewSize > 8) {
                mNewSize -= 2;
                mNewSize = mNewSize < 8 ? 8 : mNewSize;
                sizeChanged = true;
            }

            if (mNewSizeHebrew > 8) {
                mNewSizeHebrew -= 2;
                mNewSizeHebrew = mNewSizeHebrew < 8 ? 8 : mNewSizeHebrew;
                sizeChanged = true;
            }

            if (mNewSizeGreek > 8) {
                mNewSizeGreek -= 2;
                mNewSizeGreek = mNewSizeGreek < 8 ? 8 : mNewSizeGreek;
                sizeChanged = true;
            }

            if (sizeChanged) { LoadSettingsCSS(); }
        });

        // Mirrors the smaller button: each size rises by 2 and is capped at 52. For example, 51
        // becomes 52, and a further press leaves it unchanged with no CSS reload.
        mBtnLarger.setOnClickListener(v -> {
            boolean sizeChanged = false;
            if (mNewSize < 52) {
                mNewSize += 2;
                mNewSize = mNewSize > 52 ? 52 : mNewSize;
                sizeChanged = true;
            }

            if (mNewSizeHebrew < 52) {
                mNewSizeHebrew += 2;
                mNewSizeHebrew = mNewSizeHebrew > 52 ? 52 : mNewSizeHebrew;
                sizeChanged = true;
            }

            if (mNewSizeGreek < 52) {
                mNewSizeGreek += 2;
                mNewSizeGreek = mNewSizeGreek > 52 ? 52 : mNewSizeGreek;
                sizeChanged = true;
            }

            if (sizeChanged) { LoadSettingsCSS(); }
        });

        setupThemeButtons();

        // The listener flips isPaging instead of reading checked, so isPaging has to stay the
        // inverse of the switch state. The new value goes to setting 145 and the label is
        // refreshed.
        mScrollSwitch.setOnCheckedChangeListener((listener, checked) -> {
            isPaging = !isPaging;
            SettingsManager.getInstance().setBool(145, isPaging, true);
            updateScrollLabel();
        });

        // Fonts

        // figure out what the current font is
        final TextFont mainWindowFont = SettingsManager.getInstance().getFont(110, createDefault(110));
        // The face is read from setting 110 whatever mWindowID is, and the spinner below writes
        // back to that same setting.
        final AndroidFontManager fontManager = (AndroidFontManager) otFontManager.Instance();
        final Typeface current = fontManager.getTypeFace(mainWindowFont.getFace());

        // list the available font families
        int numFonts = otFontManager.Instance().GetNumberFontFamilies();
        List<Typeface> fonts = new ArrayList<>(numFonts);
        int setSelected = 0;
        for (int i=0; i < numFonts;i++){
            String family = otFontManager.Instance().GetFontFamilyAtIndex(i);
            Typeface font = fontManager.getTypeFace(family);
            // Matching compares Typeface references, so it finds the current font only when
            // getTypeFace hands back the same instance for the same family. If nothing matches,
            // the selection stays at index 0.
            if(font == current){
                setSelected = i;
            }
            fonts.add(font);
        }

        // One TypedValue is shared by every bindView call. Each call fills it and reads it before
        // returning.
        final TypedValue tv = new TypedValue();

        // Each row shows the family name in its own typeface, colored with the theme's
        // otMainForeground. The name is looked up by position, so the list order must match the
        // font manager's family index order, as built in the loop above.
        final BetterArrayAdapter<Typeface> spinnerAdapter = new BetterArrayAdapter<Typeface>(
                getContext(), R.layout.font_spinner_item) {
            @Override
            public void bindView(View view, Context context, int position) {
                final TextView textView = view.findViewById(R.id.text_view);
                textView.setTypeface(getItem(position));
                textView.setText(fontManager.GetFontFamilyAtIndex(position));
                DisplaySettingsFragment.this.getActivity().getTheme().resolveAttribute(R.attr.otMainForeground, tv, true);
                textView.setTextColor(tv.data);
            }
        };

        spinnerAdapter.swapArray(fonts);
        mFontSpinner.setAdapter(spinnerAdapter);
        mFontSpinner.setSelection(setSelected);

        mFontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {

                // The position maps back to a family name through the same index order. That name
                // replaces the main font's face and is saved at once, unlike sizes, which wait for
                // onPause.
                String fontFamily = fontManager.GetFontFamilyAtIndex(position);
                mainWindowFont.setFace(fontFamily);
                SettingsManager.getInstance().setFont(110, mainWindowFont, true);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });

        mAdvancedSettings.setOnClickListener(v -> {
            // Opens the full Settings activity, using the main activity as the Intent's context,
            // and then finishes the current activity.
            final Intent launchSettings = new Intent(ActivityManager.Instance().GetAsQuabeVioMainActivity(), Settings.class);
            getActivity().startActivity(launchSettings);
            getActivity().finish();
        });

        // limit the card width on wide screens
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        // If the threshold works out to, say, 1200 px, a 1080 px wide display keeps the layout's
        // own width. Anything wider than the threshold is narrowed to exactly the threshold.
        int threshold = (int) UIUtils.convertDpToPixels(600.0f);

        if(width > threshold){
            mCardView.getLayoutParams().width = threshold;
        }

        return view;
    }

    /**
     * Maps each setting ID pair to its default font: 110/159 to the plain default, 118/161 to
     * Greek, and 177/178 to Hebrew. Any other ID returns null, which getFont then receives as its
     * default.
     */
    private TextFont createDefault(int settingsID) {
        switch (settingsID) {
            case 110:
            case 159:
                return AndroidFontManager.Instance().GetDefaultFont();

            case 118:
            case 161:
                return AndroidFontManager.Instance().GetDefaultGreekFont();

            case 177:
            case 178:
                return AndroidFontManager.Instance().GetDefaultHebrewFont();

            default:
                return null;
        }
    }

    @Override
    public void onPause() {
        // Only make the changes if the size has actually changed
        if (mOldSize != mNewSize) {
            // The font is read again from settings and only its size is replaced, so other
            // properties already stored for that ID are kept.
            final int settingsID = (mWindowID == 2) ? 159 : 110;
            TextFont ffont = SettingsManager.getInstance().getFont(settingsID, createDefault(settingsID));
            ffont.setSize(Math.round(mNewSize));
            SettingsManager.getInstance().setFont(settingsID, ffont, true);
        }

        // Greek and Hebrew follow the same pattern, each using its own ID pair chosen by
        // mWindowID.
        if (mOldSizeGreek != mNewSizeGreek) {
            final int settingsID = (mWindowID == 2) ? 161 : 118;
            TextFont ffont = SettingsManager.getInstance().getFont(settingsID, createDefault(settingsID));
            ffont.setSize(Math.round(mNewSizeGreek));
            SettingsManager.getInstance().setFont(settingsID, ffont, true);
        }

        if (mOldSizeHebrew != mNewSizeHebrew) {
            final int settingsID = (mWindowID == 2) ? 178 : 177;
            TextFont ffont = SettingsManager.getInstance().getFont(settingsID, createDefault(settingsID));
            ffont.setSize(Math.round(mNewSizeHebrew));
            SettingsManager.getInstance().setFont(settingsID, ffont, true);
        }

        super.onPause();
    }

    /**
     * Checks the button for the current reading mode (0 default, 1 dark, 2 black) before the
     * listeners are attached, so this initial check does not call setReadingMode. Any other mode
     * leaves all three buttons unchecked.
     */
    private void setupThemeButtons() {
        int readingMode = ReadingModeUtils.getInstance().getReadingMode(getContext());

        // move the checkbox to the correct mode
        switch (readingMode) {
            case 0:
                mDefaultTheme.setChecked(true);
                break;
            case 1:
                mDarkTheme.setChecked(true);
                break;
            case 2:
                mBlackTheme.setChecked(true);
        }

        // tell the ReadingModeUtils what it needs to do on toggle
        mDefaultTheme.setOnCheckedChangeListener((button, checked) -> {
            // Only a change to checked acts; unchecking is ignored.
            if (checked) {
                ReadingModeUtils.getInstance().setReadingMode(getActivity(), 0);
            }
        });

        mDarkTheme.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                ReadingModeUtils.getInstance().setReadingMode(getActivity(), 1);
            }
        });

        mBlackTheme.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                ReadingModeUtils.getInstance().setReadingMode(getActivity(), 2);
            }
        });

    }

    /**
     * Shows the page-scrolling label when isPaging is true and the vertical-scrolling label
     * otherwise. It is called at setup and after each toggle.
     */
    public void updateScrollLabel() {
        final int resId = isPaging ? R.string.setting_page_scrolling : R.string.vertical_scrolling;
        String textToSet = this.getString(resId);
        mVerticalScrollingLabel.setText(textToSet);
    }

    /**
     * Previews the new sizes without saving them. It first tells the window view, and the text
     * engine in slot 2 if there is one, to ignore their next location change. It then builds a
     * fresh stylesheet for mWindowID and writes the main size into its font rule. The Hebrew and
     * Greek sizes go into the body .hebrew and .greek rules, each with the main size as a second
     * argument, but only when those rules exist. Finally it hands the stylesheet to the web view
     * and runs the resulting cssReadyCall script named user_settings.
     */
    public void LoadSettingsCSS() {
        try {
            EPubWindowManager.Instance().getView(1L).IgnoreNextLocationChange();
            ActivityManager.Instance().GetAsQuabeVioMainActivity();

            WebTextEngineFragment tempFragment = FragmentStackManager.Instance().getTextEngineFragment(2);
            if (tempFragment != null) {
                final AndroidWebTextView engTextView = tempFragment.getWebTextView();
                engTextView.IgnoreNextLocationChange();
            }

            otStylesheet template = SettingsManager.getInstance().createStylesheet(mWindowID);

            AndroidWebTextView webView = (AndroidWebTextView) AndroidWebTextViewManager.Instance().GetWebTextViewForID(mWindowID);
            // Sizes are cast to int here. Starting from a rounded value and moving in steps of 2
            // keeps them whole numbers.
            otCSSRule selector = template.GetRuleWithSelector(otStylesheet.GetFontSelector());
            selector.SetFontSizeProperty((int) mNewSize);

            selector = template.GetRuleWithSelector(otStylesheet.GetBodySelector().value + " .hebrew");
            if (selector != null) {
                selector.SetFontSizeProperty((int) mNewSizeHebrew, (int) mNewSize);
            }

            selector = template.GetRuleWithSelector(otStylesheet.GetBodySelector().value + " .greek");
            if (selector != null) {
                selector.SetFontSizeProperty((int) mNewSizeGreek, (int) mNewSize);
            }

            webView.CustomizeSettingsCSS(template);

            OTString js = WebTextViewScripts.cssReadyCall(template.ToOTString(), new OTString("user_settings"), true);
            webView.RunJavascriptOnPage(new OTString(js.value));
        } catch (Throwable err) {
            CrashlyticsDelegate.Companion.logException(err);
            err.printStackTrace();
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back removes this fragment from its container.
        getContainer().pop(this);
    }

    @Override
    public void onEvent(ReadingModeEvent event) {
        // The work is posted to the UI thread because it changes views.
        getActivity().runOnUiThread(() -> {

            // The new theme is applied to the activity first, so the attributes resolved below
            // come from that theme.
            getActivity().setTheme(ReadingModeUtils.getInstance().getThemeResId(getActivity()));

            final android.content.res.Resources.Theme theme = getActivity().getTheme();
            final TypedValue tv = new TypedValue();

            theme.resolveAttribute(R.attr.otDisplaySettingsForeground, tv, true);

            mFontSizeLabel.setTextColor(tv.data);
            mSelectThemeLabel.setTextColor(tv.data);
            mVerticalScrollingLabel.setTextColor(tv.data);
            mFontFaceLabel.setTextColor(tv.data);
            mAdvancedSettingsLabel.setTextColor(tv.data);

            ((TextView) mFontSpinner.getSelectedView().findViewById(R.id.text_view)).setTextColor(tv.data);

            // The same TypedValue is reused for each lookup. resourceId sets the icon. The
            // background attribute then supplies data for the card color and resourceId for the
            // spinner popup.
            theme.resolveAttribute(R.attr.otSettingsIcon, tv, true);
            mSettingsIcon.setImageResource(tv.resourceId);

            theme.resolveAttribute(R.attr.otDisplaySettingsBackground, tv, true);
            mCardView.setCardBackgroundColor(tv.data);
            mFontSpinner.setPopupBackgroundResource(tv.resourceId);
        });
    }

}
