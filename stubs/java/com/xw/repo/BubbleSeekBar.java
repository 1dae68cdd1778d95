/*
 * Stand-in for BubbleSeekBar (com.xw.repo, not served by Maven Central): a plain SeekBar that
 * reports its progress through the app's listener, over the range of a layout's bsb_min and
 * bsb_max; section texts and the bubble are kept but not drawn. Only the members the app calls,
 * written from its callers.
 */
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public interface CustomSectionTextArray {
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }

    /** Gives the text of the bubble over the thumb. */
    public interface BubbleCallBack {
        String getBubbleText(String progress, String sectionText);
    }

    /** The bar's settings. */
    public static class ConfigBuilder {
        private final BubbleSeekBar bar;

        ConfigBuilder(BubbleSeekBar bar) {
            this.bar = bar;
        }
    }

    private OnProgressChangedListener progressListener;
    private SparseArray<String> sectionTexts = new SparseArray<>();
    private BubbleCallBack bubbleCallBack;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    /** A layout's bar takes its range from its bsb_min and bsb_max attributes, as the library's does. */
    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float min = getMin(), max = getMax();
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("bsb_min".equals(attrs.getAttributeName(i))) {
                min = attrs.getAttributeFloatValue(i, min);
            } else if ("bsb_max".equals(attrs.getAttributeName(i))) {
                max = attrs.getAttributeFloatValue(i, max);
            }
        }
        setMax((int) max);
        setMin((int) min);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressListener != null) {
                    progressListener.onProgressChanged(BubbleSeekBar.this, progress, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progressListener != null) {
                    int progress = getProgress();
                    progressListener.getProgressOnActionUp(BubbleSeekBar.this, progress, progress);
                    progressListener.getProgressOnFinally(BubbleSeekBar.this, progress, progress, true);
                }
            }
        });
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }

    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        sectionTexts = customSectionTextArray.onCustomize(getMax(), sectionTexts);
    }

    public void setBubbleCallBack(BubbleCallBack bubbleCallBack) {
        this.bubbleCallBack = bubbleCallBack;
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder(this);
    }
}
