/*
 * Shows a full-screen message that moving the app's files between storage locations failed,
 * choosing the text from the state passed to show(): STATE_MOVESD gives the SD-card message and
 * any other value the internal-storage one. The Continue button closes the screen and starts the
 * main activity with "copy-complete" set to true; that button is the only way out, since both key
 * handlers consume every key event.
 */
package com.melvovio.bible.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import com.melvovio.bible.util.storageStates;

public class CopyFailed extends Activity {
	
	/**
	 * The state travels in the launch bundle under "STATE", which onCreate reads back.
	 */
	public static void show(Activity initialActivity, int state) {
		Intent intent = new Intent(initialActivity, CopyFailed.class);
		Bundle b = new Bundle();
		b.putInt("STATE", state);
		intent.putExtras(b);
		initialActivity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Intent launchIntent = getIntent();        
        Bundle extras = launchIntent.getExtras();
        int movetoState = extras.getInt("STATE");
        
        setContentView(R.layout.storagecopy_failed);
        TextView currentTextView = (TextView) findViewById(R.id.textView);
        Button continueButton = ( Button ) findViewById( R.id.Continue );
        if ( movetoState == storageStates.STATE_MOVESD ) {
        	currentTextView.setText(getResources().getString(com.melvovio.core.R.string.file_transfer_failed_to_sdcard));
        } else {
        	currentTextView.setText(getResources().getString(com.melvovio.core.R.string.file_transfer_failed_to_internal));
        }
        continueButton.setOnClickListener( new View.OnClickListener()
		{
		    @Override
		    public void onClick( View v )
		    {
				finish(); 
				Intent intent = new Intent(CopyFailed.this, QuabeVioMainActivity.class );
				intent.putExtra( "copy-complete", true );
				startActivity( intent );
		    }
		} );
        
	}
	
	/**
	 * Returning true swallows every key press, Back included.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		return true;
	}
	
	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		return true;
	}

}
