/*
 * Edits one pen style record: it loads the record from AppData by the "highlighterID" argument, or
 * creates a new one when that ID is -1. It then binds the record's name, highlight type, color,
 * intensity and thickness to widgets, and each widget listener writes its change straight into the
 * shared highlighter record. save() copies the name and radio choice into the record, persists it
 * and posts a sticky HighlighterModifiedEvent. onDestroy either saves, when a slider or the save
 * button set mShouldSave, or deletes a newly created record that was never marked for saving.
 */
package quabevio.melvovio.fragments.annotations;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseEditText;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.events.HighlighterModifiedEvent;
import quabevio.melvovio.fragments.ColorChooserDialogFragment;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.SwatchView;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import de.greenrobot.event.EventBus;

import unnamed.RgbColor;
import unnamed.Pen;
import unnamed.OTString;
import unnamed.AppData;

public class HighlighterEditFragment extends OTFragment {

    // Saves and deletes
    private boolean mShouldSave = false;
    /**
     * Set only when this screen created the record itself. onDestroy checks it after mShouldSave,
     * so a new record is kept once anything marks it for saving.
     */
    private boolean mShouldDelete = false;

    // UI
    private BaseEditText name;
    private SwatchView highlighter_swatch;

    private Button saveButton;


    private View intensityFrame;
    private SeekBar intensity_bar;

    private View thicknessFrame;
    private SeekBar thickness_bar;

    private View nameContainer;


    private RadioButton radio_type_highlight,radio_type_underline;
    private RadioGroup brushid_group;

    /**
     * Holds the thickness controls. It is shown only while the underline type is selected.
     */
    private FrameLayout thickness_widget_container;

    // Live data
    private Pen highlighter = null;
    /**
     * -1 means no existing record; any other value is looked up with getColorStyle.
     */
    private long mHighlighterId;

    // animations
    private int mDuration = 250;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHighlighterId = getArguments().getLong("highlighterID");

        // A new record starts with the localized R.string.name text as its name and is marked for
        // deletion. Closing the screen without touching a slider or the save button removes it
        // again.
        if (mHighlighterId == -1) {
            mShouldDelete = true;
            highlighter = AppData.getInstance().createColorStyle(new OTString(getResources().getString(R.string.name)));
        } else {
            highlighter = AppData.getInstance().getColorStyle(mHighlighterId);
        }

        mRootView = inflater.inflate(R.layout.highlighter_color_menu, container, false);

        nameContainer = mRootView.findViewById(R.id.highlighter_name_container);
        name = (BaseEditText) mRootView.findViewById(R.id.highlighter_name);


        intensityFrame = mRootView.findViewById(R.id.intensity_frame);
        intensity_bar = (SeekBar) mRootView.findViewById(R.id.intensity_bar);


        thicknessFrame = mRootView.findViewById(R.id.thickness_frame);
        thickness_bar = (SeekBar) mRootView.findViewById(R.id.thickness_bar);




        highlighter_swatch = (SwatchView) mRootView.findViewById(R.id.highlighter_swatch);
        radio_type_highlight = (RadioButton) mRootView.findViewById(R.id.type_highlight);
        radio_type_underline = (RadioButton) mRootView.findViewById(R.id.type_underline);
        thickness_widget_container = (FrameLayout) mRootView.findViewById(R.id.thickness_widget_container);

        brushid_group = (RadioGroup) mRootView.findViewById(R.id.brushid_group);

        saveButton = (Button) mRootView.findViewById(R.id.highlight_save_btn);


        brushid_group.setOnCheckedChangeListener((group, checkedId) -> {

            // Type codes used here: 1 is highlight and 2 is underline. Only underline reveals the
            // thickness widget; every other radio state falls back to 1 and hides it.
            long highlightType = 1;

            // update the highlight type
            if (!radio_type_highlight.isChecked() && radio_type_underline.isChecked()) {
                highlightType = 2;
                showThicknessWidget(true);
            } else {
                hideThicknessWidget(true);
            }

            highlighter.setHighlightType(highlightType);

        });


        // wire up some defaults
        if (highlighter.getInt64AtColumnNamed("highlight_type") != 1 &&
                highlighter.getInt64AtColumnNamed("highlight_type") == 2) {
            radio_type_underline.setChecked(true);
            radio_type_highlight.setChecked(false);
            showThicknessWidget(false);
        } else {
            radio_type_highlight.setChecked(true);
            radio_type_underline.setChecked(false);
            hideThicknessWidget(false);
        }


        name.setText(highlighter.getStringAtColumnNamed("name"));



        // The swatch is given the intensity before the color so it draws the stored color at the
        // stored strength.
        highlighter_swatch.setIntensity(highlighter.getInt64AtColumnNamed("intensity"));
        highlighter_swatch.SetOTColor(highlighter.getColor());

        // wire up color swatch
        highlighter_swatch.setOnClickListener(view -> {
            UIUtils.hideSoftKeyboard(view);
            // The chooser is seeded with the current color as a packed ARGB int. Its callback
            // keeps only the red, green and blue channels, so alpha is dropped, and writes them
            // into the record's red, green and blue columns.
            ColorChooserDialogFragment dialog = ColorChooserDialogFragment.newInstance(color -> {
                RgbColor highlighterColor = new RgbColor();
                highlighterColor.setRgb(Color.red(color),Color.green(color),Color.blue(color));
                highlighter_swatch.SetOTColor(highlighterColor);
                final Pen highlightStyle = highlighter;
                highlightStyle.putInt64AtColumnNamed("red", highlighterColor.red);
                highlightStyle.putInt64AtColumnNamed("green", highlighterColor.green);
                highlightStyle.putInt64AtColumnNamed("blue", highlighterColor.blue);

            }, highlighter.getColor().toArgb());


            dialog.show(getFragmentManager().beginTransaction(), "dialog");
        });


        // Setup intensity bar
        intensity_bar.setProgress((int) highlighter.getInt64AtColumnNamed("intensity"));
        intensity_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // fromUser is ignored, so programmatic progress changes are stored as well. The
                // swatch is then repainted from the record so it shows the new intensity.
                highlighter.putInt64AtColumnNamed("intensity", seekBar.getProgress());

                highlighter_swatch.setIntensity(seekBar.getProgress());
                highlighter_swatch.SetOTColor(highlighter.getColor());

                mShouldSave = true;
            }

        });

        // Setup thickness bar
        int thickness = ((int) highlighter.getInt64AtColumnNamed("pen_thickness"))-1;

        thickness_bar.setProgress(thickness);


        thickness_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                long progressed = (long)seekBar.getProgress() + 1;

                highlighter.setPenThickness(progressed);
                mShouldSave = true;
            }

        });

        // The flag is set before save(), so onDestroy saves a second time and never deletes a
        // record created on this screen.
        saveButton.setOnClickListener(view -> {
            mShouldSave = true;
            save();
            UIUtils.hideSoftKeyboard(name);
            getContainer().pop(this);
        });

        // Adjust Views based on size of space we are in
        // Do this so we don't have awkward spacing issues where widgets are too far away from their labels
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {

            int nameWidth = name.getWidth();
            int nameContainerWidth = nameContainer.getWidth();

            int intensityWidth = intensity_bar.getWidth();
            int intensityFrameWidth = intensityFrame.getWidth();

            int thicknessWidth = thickness_bar.getWidth();
            int thicknessFrameWidth = thicknessFrame.getWidth();

            int w350dp = (int) UIUtils.convertDpToPixels(300);

            // The extra MATCH_PARENT check means the name field is capped only once; the bars have
            // no such check and are re-checked on each pass.
            if (nameWidth > w350dp && name.getLayoutParams().width ==  FrameLayout.LayoutParams.MATCH_PARENT) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w350dp, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                name.setLayoutParams(params);
                name.invalidate();
            } else if (nameWidth > nameContainerWidth) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                name.setLayoutParams(params);
                name.invalidate();
            }

            if (intensityWidth > w350dp) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w350dp, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                intensity_bar.setLayoutParams(params);
                intensity_bar.invalidate();
            } else if (intensityWidth > intensityFrameWidth) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                intensity_bar.setLayoutParams(params);
                intensity_bar.invalidate();
            }

            if (thicknessWidth > w350dp) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w350dp, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                thickness_bar.setLayoutParams(params);
                thickness_bar.invalidate();
            } else if (thicknessWidth > thicknessFrameWidth) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                thickness_bar.setLayoutParams(params);
                thickness_bar.invalidate();
            }

        });



        // Uses the generic toolbar layout unless a toolbar layout ID was already set.
        mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_generic1;
        mToolbarView = inflater.inflate(mToolbarID, null);

        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(v -> {
            onBackPressed();
        });

        BaseTextView  title = (BaseTextView ) mToolbarView.findViewById(R.id.note_title);
        title.setText(getString(R.string.edit_color));

        // Text size depends on what mode we're in.
        if (inActivity()) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setFamilyAndStyle("SourceSansPro", "regular");
        }

        //Find options BTN
        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
        mToolbarOptions.setVisibility(View.GONE);


        // Both branches wrap the root the same way; on phones the root is also given explicit
        // MATCH_PARENT RelativeLayout params so it fills the wrapper.
        if (UIUtils.isTablet()) {
            wrapper = new otFragmentViewWrapper(getActivity(), this);
            wrapper.addView(mRootView);
            return wrapper;
        } else {
            wrapper = new otFragmentViewWrapper(getActivity(), this); // pass a pointer to the current activity
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            wrapper.addView(mRootView,layoutParams);
            return wrapper;
        }

    }

    @Override
    public void reset() {

    }

    @Override
    public void onDestroy() {

        // Saving takes precedence: a new record that a slider or the save button marked for saving
        // is kept, not deleted.
        if (mShouldSave) {
            save();
        } else if (mShouldDelete) { // can only delete if we are not saving
            delete(highlighter);
        }

        UIUtils.hideSoftKeyboard(name);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Tolerates a null style, so delete can be called even if creation returned nothing.
     */
    private void delete(final Pen highlightStyle) {
        if (highlightStyle != null) {
            AppData.getInstance().deleteColorStyle(highlightStyle);
        }
    }

    /**
     * Reads the name text and radio state from the live widgets, so it must run while the views
     * still exist, as it does from the button and from onDestroy.
     */
    private void save() {

        highlighter.putStringAtColumnNamed("name", new OTString(String.valueOf(name.getText())));

        long highlightType = 1;

        if (!radio_type_highlight.isChecked() && radio_type_underline.isChecked()) {
            highlightType = 2;
        }

        highlighter.setHighlightType(highlightType);

        // do the save
        highlighter.Save();

        // Sent as a sticky event, so a subscriber that registers after the save still receives the
        // latest modification.
        EventBus.getDefault().postSticky(new HighlighterModifiedEvent());

    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }


    /**
     * Only pops the fragment. Whether the edits persist is decided later in onDestroy from the two
     * flags.
     */
    @Override
    public void onBackPressed() {
        getContainer().pop(this);
    }

    /**
     * The fade-in starts from alpha 0. setListener(null) matters because the view's property
     * animator keeps its listener between animations. Without it, the listener left by a hide
     * would still set the container to GONE when this fade ends.
     */
    private void showThicknessWidget(boolean animated) {
        if (animated) {
            thickness_widget_container.clearAnimation();
            thickness_widget_container.setAlpha(0.f);
            thickness_widget_container.setVisibility(View.VISIBLE);
            thickness_widget_container.animate()
                    .alpha(1.f)
                    .setDuration(mDuration)
                    .setListener(null);
        } else {
            thickness_widget_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The container is forced visible at full alpha so the fade-out always starts from a shown
     * state. It becomes GONE only when the fade ends, so it stops taking layout space. The
     * unanimated path hides it at once.
     */
    private void hideThicknessWidget(boolean animated) {
        if (animated) {
            thickness_widget_container.clearAnimation();
            thickness_widget_container.setVisibility(View.VISIBLE);
            thickness_widget_container.setAlpha(1.f);
            thickness_widget_container.animate()
                    .alpha(0.f)
                    .setDuration(mDuration)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            thickness_widget_container.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
        } else {
            thickness_widget_container.setVisibility(View.GONE);
        }
    }
}
