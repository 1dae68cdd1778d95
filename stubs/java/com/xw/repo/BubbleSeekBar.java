/*
 * Stand-in for BubbleSeekBar (com.xw.repo, not served from Maven Central): a plain SeekBar with the
 * listener and text hooks the app calls. The range comes from android:max (SeekBar's default 100
 * otherwise); the bubble is not drawn: its text becomes the content description.
 */
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    public interface BubbleCallBack {
        String getBubbleText(String progressText, String defaultText);
    }

    public interface CustomSectionTextArray {
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    /**
     * The bar's settings as they stand.
     */
    public class ConfigBuilder {
        public int getMin() {
            return 0;
        }

        public int getMax() {
            return BubbleSeekBar.this.getMax();
        }

        public int getProgress() {
            return BubbleSeekBar.this.getProgress();
        }
    }

    private BubbleCallBack bubbleCallBack;
    private OnProgressChangedListener progressListener;
    private SparseArray<String> sectionTexts = new SparseArray<>();

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateBubbleText(progress);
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

    public void setBubbleCallBack(BubbleCallBack callBack) {
        bubbleCallBack = callBack;
        updateBubbleText(getProgress());
    }

    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        sectionTexts = customSectionTextArray.onCustomize(getMax(), new SparseArray<String>());
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    private void updateBubbleText(int progress) {
        String progressText = String.valueOf(progress);
        String defaultText = sectionTexts == null ? null : sectionTexts.get(progress);
        String text = bubbleCallBack == null ? defaultText : bubbleCallBack.getBubbleText(progressText, defaultText);
        setContentDescription(text != null ? text : progressText);
    }
}
