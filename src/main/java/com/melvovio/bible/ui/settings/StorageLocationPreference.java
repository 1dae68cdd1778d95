/*
 * A dialog preference that moves the app's data between internal memory and an external sdcard and
 * then restarts the main activity. onCreateDialogView builds the dialog body with its own OK and
 * Cancel buttons: on KitKat and later it is a yes/no prompt, and on older versions the user types
 * an sdcard root and verifies it is writable. onBindDialogView then wires those buttons, so it
 * relies on onCreateDialogView having run first. Confirming stores any typed path under
 * "custom_path", calls setupMoveState and restarts QuabeVioMainActivity with a boolean extra. The
 * key of that extra comes from an XML attribute.
 */
package com.melvovio.bible.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.FontSetterUtil;

import com.melvovio.bible.util.FileSystemUtil;
import com.melvovio.bible.util.storageStates;

import java.io.File;

public class StorageLocationPreference  extends DialogPreference
{
    private EditText mEditText;
    private Button  mOkButton;
    private Button  mCancelButton;
    private Button  mVerify;
    LinearLayout    root;
    /**
     * The key of the boolean extra put on the restart intent; it is read from the first
     * RestartPreference attribute in the two-argument constructor, which the one-argument
     * constructor calls.
     */
    private String mBundleExtra;

    public StorageLocationPreference( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    public StorageLocationPreference( Context context, AttributeSet attrs )
    {
        super( context, attrs );

        TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.RestartPreference, 0, 0 );

        mBundleExtra = a.getString( 0 );

        // The TypedArray is recycled once the string is read, as obtainStyledAttributes requires.
        a.recycle();
    }

    public StorageLocationPreference( Context context )
    {
        this( context, null );
    }

    @Override
    protected View onCreateDialogView()
    {
        // The inflater is taken from the main activity held by ActivityManager, not from the
        // preference's own context.
        LayoutInflater inflater = ActivityManager.Instance()
                .GetAsQuabeVioMainActivity()
                .getLayoutInflater();

        View root = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            root = inflater.inflate( R.layout.preference_storage, null );

            TextView messageText = (TextView) root.findViewById( R.id.txt_dialog_message );
            mOkButton = (Button) root.findViewById( R.id.btn_ok );
            mCancelButton = (Button) root.findViewById( R.id.btn_cancel );

            // The text starts as the no-sdcard message; moveMessage follows the current state, so
            // data now on external storage is offered a move to internal memory.
            String message = "Your device has no external sdcard!";
            String moveMessage;
            if(storageStates.Instance().isExternal()) {
                moveMessage = "Move data from external sdcard to internal memory?";
            } else {
                moveMessage = "Move data from internal memory to external sdcard?";
            }
            // With no external card, OK is hidden and only Cancel and the no-sdcard text remain.
            if(!FileSystemUtil.getInstance().hasExternal()){
                mOkButton.setVisibility(View.GONE);
            } else {
                message = moveMessage;
            }

            messageText.setText( message );

            Typeface typeface = FontCache.getTypeface( getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf" );

            messageText.setTypeface( typeface );
            mOkButton.setTypeface( typeface );
            mCancelButton.setTypeface( typeface );

            // One TypedValue serves both attributes: resourceId for the button background, then
            // data for the text color.
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute( R.attr.otNineLibraryStoreButton, typedValue, true );
            mOkButton.setBackgroundResource( typedValue.resourceId );
            mCancelButton.setBackgroundResource( typedValue.resourceId );

            getContext().getTheme().resolveAttribute( R.attr.otBlackOrWhiteBackground, typedValue, true );

            mOkButton.setTextColor( typedValue.data );
            mCancelButton.setTextColor( typedValue.data );
        }
        else{
            root = inflater.inflate( R.layout.preference_storage_prekitkat, null );

            TextView messageText = (TextView) root.findViewById( R.id.txt_dialog_message );
            mOkButton = (Button) root.findViewById( R.id.btn_ok );
            // On older versions OK stays hidden until the Verify button accepts a path.
            mOkButton.setVisibility( View.GONE );
            mCancelButton = (Button) root.findViewById( R.id.btn_cancel );
            mEditText = root.findViewById( R.id.path);
            // The field is pre-filled with the current external root minus the app-specific suffix
            // (see getPath).
            mEditText.setText(getPath());
            mVerify = root.findViewById( R.id.btn_verify);
            mVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A writable path swaps Verify for OK; a failing path shows Verify again and
                    // hides OK.
                    if(verifyCanWritetoPath(mEditText.getText().toString())){
                        mOkButton.setVisibility(View.VISIBLE);
                        mVerify.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Path has been validated.", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        mOkButton.setVisibility(View.GONE);
                        mVerify.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), "Path does not exist, try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            String message = "Your device has no external sdcard!";
            // Three cases: data already external with a card present offers a move back; no card
            // hides the editor and all action buttons; otherwise the user is asked for the sdcard
            // path.
            if(storageStates.Instance().isExternal() && FileSystemUtil.getInstance().hasExternal()) {
                message = "Move data from external sdcard to internal memory?";
                mOkButton.setVisibility(View.VISIBLE);
                mVerify.setVisibility(View.GONE);
            } else if (!FileSystemUtil.getInstance().hasExternal()){
                message = "Your device has no external sdcard!";
                mEditText.setVisibility(View.GONE);
                mOkButton.setVisibility(View.GONE);
                mVerify.setVisibility(View.GONE);
            } else {
                message = "External sdcard Path:";
                mEditText.setText(getPath());
            }
            // When data is already external, OK shows and the editor hides whatever the case above
            // chose, so onBindDialogView skips path checks for a move back.
            if(storageStates.Instance().isExternal()){
                mOkButton.setVisibility(View.VISIBLE);
                mVerify.setVisibility(View.GONE);
                mEditText.setVisibility(View.GONE);
            }
            messageText.setText( message );
        }
        return root;
    }

    /**
     * Appends the app's data folder to the typed root with exactly one slash, e.g. "/mnt/card"
     * becomes "/mnt/card/Android/data/<package>/files/", tries to create it and reports whether it
     * is writable.
     */
    private boolean verifyCanWritetoPath(String path){
        String packageName = QuabeVioApplication.getInstance().getPackageName();
        path = (path.endsWith("/")? path: path + "/") + "Android/data/" + packageName + "/files/";
        File f = new File(path);
        // The result of mkdirs is not used; only canWrite decides.
        f.mkdirs();
        return f.canWrite();
    }

    /**
     * Wires the buttons that onCreateDialogView found; the builder's own buttons were removed in
     * onPrepareDialogBuilder.
     */
    @Override
    public void onBindDialogView(View view) {
        mOkButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed first; if there is no external card nothing else happens.
                getDialog().dismiss();
                if(FileSystemUtil.getInstance().hasExternal()) {
                    Intent intent = new Intent(StorageLocationPreference.this.getContext(), QuabeVioMainActivity.class);
                    // CLEAR_TOP brings an existing main activity forward and drops the activities
                    // above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(mBundleExtra,
                            true);
                    // The path is checked and saved only while the editor is visible; a failing
                    // path shows a toast and returns before the move state is set or the activity
                    // restarts.
                    if(mEditText != null && mEditText.getVisibility() == View.VISIBLE) {
                        String path = mEditText.getText().toString();
                        if(!verifyCanWritetoPath(path)) {
                            Toast.makeText(getContext(), "Path does not exist, try again.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        setPath(path);
                    }
                    // The move state is set before the main activity starts with the extra.
                    storageStates.Instance().setupMoveState();

                    getContext().startActivity(intent);
                }
            }
        });

        mCancelButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed( boolean positiveResult )
    {
        super.onDialogClosed( positiveResult );

        // A positive result starts the same restart intent, but without calling setupMoveState.
        if(positiveResult){

            Intent intent = new Intent(getContext(), QuabeVioMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(mBundleExtra,
                    true);
            getContext().startActivity(intent);

        }

    }

    @Override
    protected void onPrepareDialogBuilder( AlertDialog.Builder builder )
    {
        builder.setTitle( "Storage Location" );
        // Null text for both builder buttons leaves the dialog with only the layout's own OK and
        // Cancel buttons.
        builder.setPositiveButton( null, null );
        builder.setNegativeButton( null, null );
        super.onPrepareDialogBuilder( builder );
    }

    /**
     * Removes "/Android/data/<package>/files/" from the external root path, e.g.
     * "/storage/X/Android/data/<package>/files/" becomes "/storage/X".
     */
    private String getPath(){
        String packageName = QuabeVioApplication.getInstance().getPackageName();
        return FileSystemUtil.getInstance().getExternalRootPath().replace("/Android/data/" + packageName + "/files/","");
    }

    private void setPath(String path){
        String packageName = QuabeVioApplication.getInstance().getPackageName();
        // Builds the same suffix as verifyCanWritetoPath, so the saved value is the full app data
        // folder, not the root the user typed.
        path = (path.endsWith("/")? path: path + "/") + "Android/data/" + packageName + "/files/";
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance()).edit();
        prefs.putString("custom_path", path);
        // apply writes the value in the background, without waiting for it to be saved.
        prefs.apply();
    }

    @Override
    protected View onCreateView (ViewGroup parent) {
        // The preference row the framework creates is given the app font on every view it
        // contains.
        View view = super.onCreateView(parent);

        Typeface typeface = FontCache.getTypeface( parent.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf" );

        FontSetterUtil.changeFontFaceRecursively(view, typeface );

        return view;
    }
}
