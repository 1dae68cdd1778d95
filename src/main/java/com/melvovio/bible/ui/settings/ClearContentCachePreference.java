/*
 * A dialog preference whose OK button marks the content caches for clearing on the next start and
 * then relaunches the main activity. The dialog uses its own layout and buttons, so the builder's
 * default buttons are removed. The preference row is redrawn in a fixed font.
 */
package com.melvovio.bible.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.util.FontSetterUtil;

import com.melvovio.bible.util.storageStates;

public class ClearContentCachePreference extends DialogPreference {

  private Button mCancelButton;
  private Button mOkButton;
  /**
   * Name of the boolean extra set to true on the relaunch intent, read from the first attribute of
   * the RestartPreference styleable.
   */
  private String mBundleExtra;

  public ClearContentCachePreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public ClearContentCachePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setDialogLayoutResource(R.layout.preference_clearcontentcache);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RestartPreference, 0, 0);
    mBundleExtra = a.getString(0);
    a.recycle();
  }

  public ClearContentCachePreference(Context context) {
    this(context, null);
  }

  @Override
  public void onBindDialogView(View dialogView) {
    mOkButton = (Button) dialogView.findViewById(R.id.btn_ok);
    mOkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The flag is stored before the relaunch, so it is already set when the main activity
        // starts.
        storageStates.Instance().setClearCacheAfterReboot();

        getDialog().dismiss();
        Intent intent = new Intent(getContext(), QuabeVioMainActivity.class);
        // CLEAR_TOP finishes any activities above an existing main activity in the task, so the
        // relaunch returns to that activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(mBundleExtra, true);
        getContext().startActivity(intent);
      }
    });
    mCancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
    mCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getDialog().dismiss();
      }
    });
    
    super.onBindDialogView(dialogView);
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    // Performs the same relaunch as the OK button when the dialog closes with a positive result.
    if (positiveResult) {
      Intent intent = new Intent(getContext(), QuabeVioMainActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra(mBundleExtra, true);
      getContext().startActivity(intent);
    }
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    builder.setTitle("Clear Content Caches");
    // Null buttons remove the builder's default buttons, leaving the choice to the layout's own
    // btn_ok and btn_cancel.
    builder.setPositiveButton(null, null);
    builder.setNegativeButton(null, null);
    super.onPrepareDialogBuilder(builder);
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
	View dialogView = super.onCreateView(parent);
	// Applies the cached typeface to the row view and, recursively, to its children.
	FontSetterUtil.changeFontFaceRecursively(dialogView, FontCache.getTypeface(parent.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf"));
	return dialogView;
  }
}
