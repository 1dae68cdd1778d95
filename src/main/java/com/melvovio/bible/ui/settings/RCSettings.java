/*
 * Shows the user's related-content sections as a reorderable list and lets each one be opened or
 * re-sorted. Each time the fragment resumes, a loader rebuilds the section list on a background
 * thread; onLoadFinished hands it to updateDocumentAdapter, which stores it in cachedSections and
 * swaps it into the adapter. The rows, tap handling and drag handling all read cachedSections by
 * position, so they depend on that list and the adapter's list being the same object. initStrings
 * must run in onCreate before any row binds, because icon lookup compares titles against those
 * lowercased strings.
 */
package com.melvovio.bible.ui.settings;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentDialog;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.UidUtil;

import com.google.common.collect.Lists;
import com.melvovio.bible.adapters.BetterArrayAdapter;
import com.melvovio.bible.views.DynamicListView;

import core.otFoundation.application.otNotificationCenter;
import core.otRelatedContent.config.RCSectionConfig;
import core.otRelatedContent.config.RCUserQueryProvider;
import core.otRelatedContent.query.IRCQuerySection;

import java.util.ArrayList;
import java.util.List;

import unnamed.ComparableObject;
import unnamed.ProductDownloadManager;
import unnamed.TypedArray2;

/**
 * Works as both the row click listener and the adapter's swap listener, so taps open a section's
 * sub-settings and drags persist the new order.
 */
public class RCSettings extends PreferenceFragment implements AdapterView.OnItemClickListener, BetterArrayAdapter.ElementSwapListener
{
   private static final String TAG = "RCSettings";

   /**
    * Set in onCreate to the most recently created instance. It is null until one is created, and
    * again after that instance is destroyed.
    */
   private static RCSettings mInstance;
   /**
    * Returns null while no instance exists, so callers must check before use.
    */
   public static RCSettings getInstance() { return mInstance; }

   private DynamicListView mView;
   private BetterArrayAdapter<IRCQuerySection> mContentAdapter;
   /**
    * The list most recently delivered by the loader; null until the first load finishes, so
    * binding, clicks and swaps before then have nothing to read.
    */
   private List<IRCQuerySection> cachedSections;

   /**
    * Each of these holds a localized section name lowercased by initStrings, for case-insensitive
    * matching in getIconForContentSection.
    */
   private String rg_section_bibles;
   private String rg_section_commentaries;
   private String rg_section_content;
   private String rg_section_cross_references;
   private String rg_section_people;
   private String rg_section_places;
   private String rg_section_topics;
   private String rg_section_maps;
   private String rg_section_charts;
   private String rg_section_images;
   private String rg_section_outlines;
   private String rg_section_introductions;
   private String rg_section_sermons;
   private String rg_section_my_notes;
   private String rg_section_related_verses;
   private String rg_section_tags;
   private String rg_section_videos;

   @Override
   public Context getContext() {
      // Resolves to the hosting activity, so it is null when the fragment is not attached.
      return getActivity();
   }

   @Override
   public void onCreate( Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );
      initStrings();

      mInstance = this;
   }

   @Override
   public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
   {
      var view = (RelativeLayout) inflater.inflate( R.layout.rc_settings_preference, container, false );
      mView = view.findViewById( android.R.id.list );
      // The list gets its listeners here, but rows stay empty until reloadContent delivers data
      // through the loader.
      mView.setAdapter( getAdapter() );
      mView.setOnItemClickListener( this );
      mContentAdapter = getAdapter();
      mContentAdapter.setOnSwapListener( this );
      mView.setAdapter( mContentAdapter );

      getActivity().getApplication();

      return view;
   }

   @Override
   public void onConfigurationChanged( Configuration newConfig )
   {
      super.onConfigurationChanged( newConfig );
   }

   @Override
   public void onStart()
   {
      super.onStart();
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      // Cleared only when this is still the registered instance, so a newer instance created
      // before this one is destroyed stays registered.
      if( mInstance == this )
         mInstance = null;
   }

   @Override
   public void onResume()
   {

      super.onResume();

      // Reloads on every resume so changes made in a sub-setting screen show when the user comes
      // back.
      reloadContent();
   }

   @Override
   public void onPause()
   {
      super.onPause();
   }

   @Override
   public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
   {
      // Clearing the menu leaves the long-press gesture to the reorderable list rather than a
      // context menu.
      menu.clear();
   }

   @Override
   public boolean onContextItemSelected( MenuItem item )
   {
      return false;
   }

   @Override
   public void onPrepareOptionsMenu( Menu menu )
   {
      getActivity().getMenuInflater().inflate( R.menu.rc_settings, menu );

   }

   @Override
   public boolean onOptionsItemSelected( MenuItem mnu )
   {
      int id = mnu.getItemId();

      // The download runs on a plain new thread so the enqueue call stays off the UI thread; every
      // menu item, matched or not, is reported as handled.
      if( id == R.id.mnuRCDownload )
      {
         DownloadRunnable d = new DownloadRunnable();
         Thread t = new Thread( d );
         t.start();
      }
      return true;
   }

   public void RefreshList()
   {
      if( mView != null )
      {
         mView.invalidateViews();
      }
   }

   /**
    * Fills one row from cachedSections at the given position, which must be a valid index into
    * that list.
    */
   public void update( View convertView, int position )
   {
      IRCQuerySection cs = cachedSections.get( position );

      String title = cs.GetTitle();

      Drawable icon = null;
      if( title != null )
         ((TextView) convertView.findViewById( R.id.firstLine )).setText( title );
      if( title != null )
         icon = getIconForContentSection( title );

      ImageView imgView = (ImageView) convertView.findViewById( androidx.media.R.id.icon );
      if( icon != null )
         imgView.setImageDrawable( icon );

      // tint the icon to match the reading mode
      int readingMode = ReadingModeUtils.getInstance().getReadingMode( getContext() );
      // Mode 0 clears the tint and mode 1 applies a fixed colour with SRC_IN; any other mode
      // leaves whatever filter the view already had.
      if( readingMode == 0 )
         imgView.setColorFilter( null );
      else if( readingMode == 1 )
         imgView.setColorFilter( -4473660, PorterDuff.Mode.SRC_IN );

      // The second line shows the localized enabled or disabled label from the section's current
      // state.
      if( cs.IsEnabled() )
         ((TextView) convertView.findViewById( R.id.secondLine )).setText( getString( com.melvovio.core.R.string.enabled ) );
      else
         ((TextView) convertView.findViewById( R.id.secondLine )).setText( getString( com.melvovio.core.R.string.disabled ) );
   }

   /**
    * Lowercases the title and compares it with each stored section name; for example "Maps"
    * becomes "maps", which matches rg_section_maps and gives the maps icon. Cross references and
    * related verses share one icon, and any title that matches nothing falls back to the generic
    * content icon.
    */
   private Drawable getIconForContentSection( String title )
   {
      Drawable ret = null;
      title = title.toLowerCase();

      // load iconography
      if( title.equals( rg_section_bibles ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_bibles_icon );
      }
      else if( title.equals( rg_section_commentaries ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_commentaries_icon );
      }
      else if( title.equals( rg_section_content ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_content_icon );
      }
      else if( title.equals( rg_section_cross_references ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_related_verses_icon );
      }
      else if( title.equals( rg_section_related_verses ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_related_verses_icon );
      }
      else if( title.equals( rg_section_introductions ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_introductions_icon );
      }
      else if( title.equals( rg_section_maps ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_maps_icon );
      }
      else if( title.equals( rg_section_my_notes ) )
      {
         ret = getContext().getDrawable( R.drawable.my_stuff_notes_icon );
      }
      else if( title.equals( rg_section_outlines ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_outlines_icon );
      }
      else if( title.equals( rg_section_people ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_people_icon );
      }
      else if( title.equals( rg_section_places ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_places_icon );
      }
      else if( title.equals( rg_section_tags ) )
      {
         ret = getContext().getDrawable( R.drawable.my_stuff_tags_icon );
      }
      else if( title.equals( rg_section_topics ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_topics_icon );
      }
      else if( title.equals( rg_section_videos ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_videos_icon );
      }
      else if( title.equals( rg_section_sermons ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_sermons_icon );
      }
      else if( title.equals( rg_section_charts ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_charts_icon );
      }
      else if( title.equals( rg_section_images ) )
      {
         ret = getContext().getDrawable( R.drawable.rg_images_icon );
      }
      else
      {
         ret = getContext().getDrawable( R.drawable.rg_content_icon );
      }

      return ret;
   }

   @Override
   public void onItemClick( AdapterView<?> parent, View view, int position, long id )
   {
      // A fresh UID is made for each tap; both branches pass the same arguments and differ only in
      // how the screen is opened.
      long uid = UidUtil.createUID();
      if( UIUtils.isTablet() )
      {
         Bundle args = new Bundle();
         args.putInt( FragmentTargetContainers.TargetKey, R.id.activity_fragment_container );
         args.putLong( "UID", uid );
         args.putInt( "WindowID", 4 );
         args.putInt( "Position", position );
         args.putBoolean( "rc", true );
         args.putString( "Title", cachedSections.get( position ).GetTitle() );
         // The section object goes to RCSubSetting through its static field, because the bundle
         // carries only the title and position.
         RCSubSetting._section = cachedSections.get( position );

         // Tablets open the sub-setting as a dialog; other devices open it as a full activity.
         OTFragmentDialog.launch( getActivity(), RCSubSetting.class, args );
      }
      else
      {
         Bundle args = new Bundle();
         args.putInt( FragmentTargetContainers.TargetKey, R.id.activity_fragment_container );
         args.putLong( "UID", uid );
         args.putInt( "WindowID", 4 );
         args.putInt( "Position", position );
         args.putBoolean( "rc", true );
         args.putString( "Title", cachedSections.get( position ).GetTitle() );
         RCSubSetting._section = cachedSections.get( position );

         OTFragmentActivity.launch( getActivity(), RCSubSetting.class, args );
      }
   }

   @Override
   public void onElementsSwapped( final int startIndex, final int endIndex )
   {
      // Captures the current list, which is the object the adapter was given in swapArray, so the
      // loop sees the order after the swap.
      final List<IRCQuerySection> sections = cachedSections;
      new AsyncTask<Void, Void, Void>()
      {
         @Override
         protected Void doInBackground( Void... params )
         {
            // Only sections that are RCSectionConfig get a number, counted from 0 with no gaps.
            // For example, [config A, other B, config C] gives A index 0 and C index 1.
            int index = 0;
            for( IRCQuerySection section : sections )
            {
               RCSectionConfig rcSection = ComparableObject.asType( section, RCSectionConfig.class );
               if( rcSection != null )
               {
                  rcSection.SetSortIndex( index );
                  // Each save runs on the AsyncTask's background thread.
                  rcSection.Save();
                  ++index;
               }
            }

            // Posted once, after every save, so listeners see the full new order.
            otNotificationCenter.Instance().PostNotification( null, "RelatedContentConfigurationChangedEvent" );

            return null;
         }
      }.execute();
   }

   /**
    * Returns an anonymous adapter whose bindView delegates to update, which reads from
    * cachedSections rather than from the adapter's own item.
    */
   private BetterArrayAdapter getAdapter()
   {
      //noinspection unchecked
      return new StableRCSettingsAdapter<IRCQuerySection>( getActivity(), R.layout.rc_setting_preference, new ArrayList<>() )
      {
         @Override
         public void bindView( View view, Context context, int position )
         {
            IRCQuerySection section = getItem( position );
            RCSettings.this.update( view, position );
         }
      };
   }

   /**
    * Loaders 0 and 1 are destroyed before loader 0 is restarted, so a fresh load runs; if
    * destroying fails, the error is logged and the restart still goes ahead.
    */
   private synchronized void reloadContent()
   {
      // -- Initiate our non blocking queries
      try
      {
         getLoaderManager().destroyLoader( 0 );
         getLoaderManager().destroyLoader( 1 );
      }
      catch( Exception e )
      {
         Log.e( TAG, "Error destroying loader", e );
      }

      getLoaderManager().restartLoader( 0, null, mLoaderCallbacks );
   }

   LoaderManager.LoaderCallbacks<List<IRCQuerySection>> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<IRCQuerySection>>()
   {

      @Override
      public Loader<List<IRCQuerySection>> onCreateLoader( int loaderID, Bundle args )
      {
         return new RCContentSectionLoader( getActivity() );
      }

      @Override
      public void onLoadFinished( Loader<List<IRCQuerySection>> loader, List<IRCQuerySection> cachedSections )
      {
         // This parameter hides the field of the same name; updateDocumentAdapter is what stores
         // it.
         updateDocumentAdapter( cachedSections );
      }

      @Override
      public void onLoaderReset( Loader<List<IRCQuerySection>> loader )
      {

      }
   };

   private void updateDocumentAdapter( List<IRCQuerySection> cachedSections )
   {
      // A null result is ignored, leaving the previous list and adapter contents in place.
      if( cachedSections != null )
      {
         this.cachedSections = cachedSections;
         mContentAdapter.swapArray( (cachedSections) );
         // Drag reordering and long-press are turned on only once there is data to reorder.
         mView.setReorderEnabled( true );
         mView.enableLongClick();
      }
   }

   /**
    * Static, so the loader holds no reference to the fragment and survives it being recreated.
    */
   public static class RCContentSectionLoader extends AsyncTaskLoader<List<IRCQuerySection>>
   {
      private static final String TAG = "RCContentSectionLoader";

      public RCContentSectionLoader( Context ctx )
      {
         super( ctx );
      }

      @Override
      protected void onStartLoading()
      {
         // Forces a load on every start instead of returning a cached result.
         forceLoad();
      }

      @Override
      public List<IRCQuerySection> loadInBackground()
      {
         String nm = Thread.currentThread().getName();
         // Renames the worker thread after this loader class plus the thread id, so it can be
         // identified in logs and thread dumps.
         Thread.currentThread().setName( this.getClass().getName() + " id=" + Thread.currentThread().getId() );

         List<IRCQuerySection> queries = Lists.newArrayList();

         TypedArray2<core.otRelatedContent.query.IRCQuerySection> rcSections = RCUserQueryProvider.Instance().GetSections();
         // Copies the provider's sections into a plain List in the provider's order.
         for( int i = 0; i < rcSections.Length(); i++ )
         {
            queries.add( rcSections.GetAt( i ) );
         }

         return queries;
      }
   }

   private void initStrings()
   {
      rg_section_related_verses = getString( com.melvovio.core.R.string.rg_section_related_verses ).toLowerCase();
      rg_section_commentaries = getString( com.melvovio.core.R.string.rg_section_commentaries ).toLowerCase();
      rg_section_bibles = getString( com.melvovio.core.R.string.rg_section_bibles ).toLowerCase();
      rg_section_people = getString( com.melvovio.core.R.string.rg_section_people ).toLowerCase();
      rg_section_places = getString( com.melvovio.core.R.string.rg_section_places ).toLowerCase();
      rg_section_topics = getString( com.melvovio.core.R.string.rg_section_topics ).toLowerCase();
      rg_section_maps = getString( com.melvovio.core.R.string.rg_section_maps ).toLowerCase();
      rg_section_charts = getString( com.melvovio.core.R.string.rg_section_charts ).toLowerCase();
      rg_section_images = getString( com.melvovio.core.R.string.rg_section_images ).toLowerCase();
      rg_section_outlines = getString( com.melvovio.core.R.string.rg_section_outlines ).toLowerCase();
      rg_section_introductions = getString( com.melvovio.core.R.string.rg_section_introductions ).toLowerCase();
      rg_section_sermons = getString( com.melvovio.core.R.string.rg_section_sermons ).toLowerCase();
      rg_section_my_notes = getString( com.melvovio.core.R.string.rg_section_my_notes ).toLowerCase();
      rg_section_videos = getString( com.melvovio.core.R.string.rg_section_videos ).toLowerCase();
      rg_section_tags = getString( com.melvovio.core.R.string.rg_section_tags ).toLowerCase();
      rg_section_content = getString( com.melvovio.core.R.string.rg_section_content ).toLowerCase();
      rg_section_cross_references = getString( com.melvovio.core.R.string.rg_section_cross_references ).toLowerCase();


   }

   /**
    * Uses each item's hashCode as the key for a stable id, which the reorderable list needs to
    * follow rows as they move.
    */
   abstract class StableRCSettingsAdapter<T extends IRCQuerySection> extends BetterArrayAdapter<T>
   {
      final int INVALID_ID = -1;

      LongSparseArray<Integer> mIdMap = new LongSparseArray<Integer>();

      public StableRCSettingsAdapter( Context context, int layout, List<T> items )
      {
         super( context, layout, items );
         setIdsForArray( items );
      }

      @Override
      public void swapArray( List<T> arrayList )
      {
         super.swapArray( arrayList );
         setIdsForArray( arrayList );
      }

      @Override
      public long getItemId( int position )
      {
         long ret = 0;
         // Positions outside 0 to mIdMap.size() - 1 return -1 without a lookup.
         if( position < 0 || position >= mIdMap.size() )
         {
            return -1;
         }

         try
         {
            IRCQuerySection item = getItem( position );
            // Unboxing the map value throws if no id is stored for the hash; that case is caught,
            // logged, and returns 0.
            ret = mIdMap.get( item.hashCode() );
         }
         catch( NullPointerException e )
         {
            Log.e( TAG, "Couldn't get item id" );
         }

         return ret;
      }

      private void setIdsForArray( List<T> items )
      {
         for( int i = 0; i < items.size(); i++ )
         {
            // Maps each item's hash to its index; for example, a list of three items stores hashes
            // mapped to 0, 1 and 2. Entries are added on top of what the map already holds.
            mIdMap.put( items.get( i ).hashCode(), i );
         }
      }

      @Override
      public boolean hasStableIds()
      {
         return true;
      }
   }

   /**
    * Enqueues one fixed product id through the download manager; it runs on whatever thread starts
    * it.
    */
   class DownloadRunnable implements Runnable
   {
      private DownloadRunnable()
      {
      }

      @Override
      public void run()
      {
         TypedArray2<Long> destIds = new TypedArray2<Long>( Long.class, new Long[] { 17530L } );
         ProductDownloadManager.advanceQueue().enqueueProducts( destIds, false, true );

      }
   }
}
