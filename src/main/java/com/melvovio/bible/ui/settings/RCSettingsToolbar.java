/*
 * Builds the header bar for a related-content settings fragment: a title, a back button, and an
 * optional download button. The constructor inflates the layout, wires the buttons to onClick, and
 * applies colours from theme attributes. The back button hands control to the fragment's own
 * onBackPressed. The download button asks for confirmation, then starts the product download on a
 * new thread and pops all windows.
 */
package com.melvovio.bible.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.R;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.util.FragmentStackManager;

import unnamed.ProductDownloadManager;
import unnamed.TypedArray2;

public class RCSettingsToolbar extends RelativeLayout implements View.OnClickListener
{
   private OTFragmentContainerInterface mContainer = null;
   private Fragment mFragment = null;
   private RelativeLayout mToolBarView;
   private LinearLayout mBackButton;
   private LinearLayout mIconLayout;
   private TextView mFragmentTitle;
   private Activity myContext = null;
   ImageView downloadButton = null;
   private static boolean isDownLoading = false;

   /**
    * The context must be an Activity and the fragment must implement OTFragmentInterface;
    * otherwise the casts below throw ClassCastException.
    */
   public RCSettingsToolbar( Context context, Fragment fragment, String fragmentTitle, boolean canBeDownloaded )
   {
      super( context );

      myContext = (Activity) context;
      mContainer = ((OTFragmentInterface) fragment).getContainer();

      mFragment = fragment;

      // Inflate the tool bar
      mToolBarView = (RelativeLayout) ((LayoutInflater) myContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( R.layout.rc_settings_toolbar, this, false );

      mBackButton = (LinearLayout) mToolBarView.findViewById( R.id.go_back_one );
      mIconLayout = (LinearLayout) mToolBarView.findViewById( R.id.iconLayout );
      mFragmentTitle = (TextView) mToolBarView.findViewById( R.id.fragmentTitle );
      downloadButton = (ImageView) mToolBarView.findViewById( R.id.rcDownload );
      // When download is not offered, the button is removed from the layout with GONE rather than
      // only hidden.
      if( canBeDownloaded )
      {
         downloadButton.setOnClickListener( this );
         TypedValue typedValue = new TypedValue();
         // The theme's icon colour is used as the button's tint.
         getContext().getTheme().resolveAttribute( R.attr.otIconColorFilter, typedValue, true );
         downloadButton.setColorFilter( typedValue.data );
      }
      else
      {
         downloadButton.setVisibility( GONE );
      }

      mBackButton.setOnClickListener( this );

      setToolBarTitle( fragmentTitle );

      addView( mToolBarView );

      // The same themed background is applied to this view and to the inflated bar, so no area
      // around the bar shows a different colour.
      TypedValue typedValue = new TypedValue();
      getContext().getTheme().resolveAttribute( R.attr.otStyledBackground, typedValue, true );
      setBackgroundColor( typedValue.data );
      mToolBarView.setBackgroundColor( typedValue.data );
   }

   @Override
   public void onClick( View v )
   {
      // Ensure the back button or image was pressed
      if( v == downloadButton )
      {
         AlertDialog.Builder builder = new AlertDialog.Builder( myContext );
         builder.setMessage( getContext().getString( com.melvovio.core.R.string.download_updated_rg_question ) )
            .setCancelable( false )
            .setPositiveButton( "Yes", new DialogInterface.OnClickListener()
            {
               public void onClick( DialogInterface dialog, int id )
               {
                  DownloadRunnable d = new DownloadRunnable();
                  Thread t = new Thread( d );
                  t.start();
                  // pop all windows
                  FragmentStackManager.Instance().popAllInWin2();
               }
            } )
            .setNegativeButton( "No", new DialogInterface.OnClickListener()
            {
               public void onClick( DialogInterface dialog, int id )
               {
                  // Cancelling only closes the dialog; because setCancelable(false) is set, No is
                  // the only way to dismiss it without downloading.
                  dialog.cancel();
               }
            } );
         AlertDialog alert = builder.create();
         alert.show();
      }
      else if( v == mBackButton )
      {
         ((OTFragmentInterface) mFragment).onBackPressed();
      }
   }

   /**
    * Titles longer than 25 characters are cut to 25 and given "..."; a 30-character title shows as
    * 28 characters. A null title throws.
    */
   public void setToolBarTitle( String newTitle )
   {
      if( newTitle.length() > 25 )
      {
         newTitle = newTitle.substring( 0, 25 ) + "...";
      }
      mFragmentTitle.setText( newTitle );
   }

   public class DownloadRunnable implements Runnable
   {
      @Override
      public void run()
      {
         TypedArray2<Long> destIds = new TypedArray2<Long>( Long.class, new Long[] { 17530L } );
         ProductDownloadManager.advanceQueue().enqueueProducts( destIds, false, true );
      }
   }
}
