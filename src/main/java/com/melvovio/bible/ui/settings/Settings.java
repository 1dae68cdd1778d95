/*
 * A settings screen built on PreferenceActivity that themes itself and places a custom toolbar and
 * shadow above the header list. Headers come from one of two XML resources, chosen by whether the
 * library has any subscriptions. onBuildHeaders keeps the header list in mHeaders, and
 * setListAdapter wraps that same list in CustomFontHeaderAdapter. Fragments can be opened by name
 * only if their class is in VALID_FRAGMENTS. Events from the consent fragment hide the toolbar on
 * phones, and back navigation shows it again. The reset header opens a confirmation dialog instead
 * of a fragment.
 */
package com.melvovio.bible.ui.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.consent.TrustRegionHolder;
import quabevio.melvovio.fragments.subscriptions.info.SubscriptionPreferenceFragment;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.UIUtils;

import com.google.common.eventbus.Subscribe;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConsentSettings;
import unnamed.SettingsManager;

public class Settings extends PreferenceActivity
{
	/**
	 * super runs first so normal header handling still happens; the reset-fonts header then also
	 * opens the confirmation dialog.
	 */
	@Override
	public void onHeaderClick( Header header, int position )
	{
		super.onHeaderClick( header, position );
		if ( header.id == R.id.reset_fonts_and_colors )
		{
			showResetSettingsDialog();
		}		
	}

	/**
	 * Whitelist read by isValidFragment; any new settings fragment must be added here or opening
	 * it by name is refused.
	 */
	private static final List<Class> VALID_FRAGMENTS = new ArrayList<Class>()
	{{
		add( AccountFragment.class );
		add( ColorFragment.class );
		add( FontFragment.class );
		add( HyperlinkFragment.class );
		add( OtherFragment.class );
		add( ScrollingFragment.class );
		add( SyncFragment.class );
		add( SyncDocumentsFragment.class );
		add( StorageOptionsFragment.class );	
		add( ExitFragment.class );
		add( NotificationSettingsFragment.class );
		add( RCSettings.class );
		add(ConsentSettingsFragment.class);
		add(SubscriptionPreferenceFragment.class);
	}};

	private RelativeLayout mToolbarView;
	private ImageView mShadow;
	/**
	 * Shares the list that onBuildHeaders fills; setListAdapter only rebuilds it from the
	 * framework adapter while it is still null.
	 */
	private List<Header> mHeaders;

	/**
	 * Only the home/up item is handled, by closing the activity; every other item returns false
	 * without calling super.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		int id = item.getItemId();
		if(id == android.R.id.home)
		{
			finish();
			return true;
		}
		return false;
	}

	@SuppressLint( "NewApi" )
	protected void onCreate( Bundle savedInstanceState )
	{
		// Set theme
		int themeId = ReadingModeUtils.getInstance().getThemeResId( this );
		// The reading-mode theme is applied before super.onCreate so the views the framework
		// creates use it.
		setTheme( themeId );

		super.onCreate( savedInstanceState );

		// The list view is inside another view which is inside a different view.

		LinearLayout root = (LinearLayout)findViewById( android.R.id.list ).getParent().getParent().getParent();
		// root is the third ancestor of the framework's list view; inflating with attachToRoot
		// false gives the toolbar layout params, and it is added to root later.
		mToolbarView = (RelativeLayout)LayoutInflater.from( this ).inflate( R.layout.nux_toolbar_generic1, root, false );

		// Fix the height of our Toolbar
		ViewGroup.LayoutParams layoutParams = mToolbarView.getLayoutParams();
		// The toolbar height is fixed at 56dp, converted to pixels for the current density.
		layoutParams.height = (int)UIUtils.convertDpToPixels( 56 );
		mShadow = (ImageView)LayoutInflater.from( this ).inflate( R.layout.nux_shadow, root, false );

		TypedValue value = new TypedValue();
		getTheme().resolveAttribute( R.attr.otMainBackground, value, true );
		mToolbarView.setBackgroundColor( value.data );

		// The same TypedValue is reused, so from here on it holds the secondary background, used
		// for both root and the list's parent.
		getTheme().resolveAttribute( R.attr.otSecondaryBackground, value, true );
		root.setBackgroundColor(value.data);

		LinearLayout listParent = (LinearLayout) findViewById( android.R.id.list ).getParent();
		listParent.setBackgroundColor( value.data );
		// The toolbar back arrow goes through onBackPressed so the toolbar and shadow are shown
		// again before navigating.
		mToolbarView.findViewById( R.id.back ).setOnClickListener( view -> Settings.this.onBackPressed() );
		mToolbarView.findViewById( R.id.menu_icon ).setVisibility( View.GONE );
		BaseTextView titleView = (BaseTextView)mToolbarView.findViewById( R.id.note_title );
		titleView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 16 );
		titleView.setFamilyAndStyle( "SourceSansPro", "regular" );

		// The title is a string resource id passed in the intent; with no extra the default 0
		// falls back to the generic settings title.
		int resId = getIntent().getIntExtra( EXTRA_SHOW_FRAGMENT_TITLE, 0 );
		if ( resId > 0 )
		{
			titleView.setText( resId );
		}
		else
		{
			titleView.setText( getString( com.melvovio.core.R.string.settings ) );
		}

		root.addView( mShadow, 0 );
		// Both views go in at index 0, and the toolbar is added last, so it ends up above the
		// shadow at the top of root.
		root.addView( mToolbarView, 0 );

		// setStatusBarColor exists only from API 21, hence the version check.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			// Reset the status bar color
			getWindow().setStatusBarColor( Color.BLACK );
		}

		// Registration lets the @Subscribe consent handlers below run; it is undone in onDestroy.
		UXEventBus.getDefault().register( this );

		// Load it so if it needs to be displayed it'll be ready.
		ConsentSettings.loadConfig( config -> runOnUiThread( () -> TrustRegionHolder.Companion.invoke( config ) ) );
	}

	/**
	 * Replaces the framework's header adapter with the custom-font one, reusing mHeaders so both
	 * adapters show the same Header objects.
	 */
	@Override
	public void setListAdapter( ListAdapter adapter )
	{
		if ( mHeaders == null )
		{
			mHeaders = new ArrayList<Header>();
			int headerCount = adapter.getCount();
			for (int i = 0; i < headerCount; i++) {
				mHeaders.add((Header) adapter.getItem(i));
			}
		}

		// true asks the adapter to hide the icon of any header whose iconRes is 0.
		super.setListAdapter( new CustomFontHeaderAdapter(this, mHeaders, R.layout.preference_header_item, true));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Screen-on and fullscreen preferences are applied again on each resume, so changes made
		// inside settings take effect.
		DisplayMapping.Instance().handleKeepScreenOn( this );
		DisplayMapping.Instance().handleFullscreenSetting( this );
	}

	@Override
	protected void onDestroy() {
		UXEventBus.getDefault().unregister( this );
		super.onDestroy();
	}

	/**
	 * Example: with zero subscriptions pref_headers_no_subscriptions is loaded, otherwise
	 * pref_headers; target is kept as mHeaders.
	 */
	@Override
	public void onBuildHeaders(List<Header> target) 
	{
		mHeaders = target;
		if ( otLibrary.getInstance().getSubscriptions().Length() > 0 )
		{
			loadHeadersFromResource(R.xml.pref_headers, target);
		}
		else
		{
			loadHeadersFromResource(R.xml.pref_headers_no_subscriptions, target);
		}
	}

	/**
	 * Renders each header row with a view holder so a recycled row skips the findViewById lookups.
	 */
	static class CustomFontHeaderAdapter extends ArrayAdapter<Header>
	{
		static class HeaderViewHolder
		{
			ImageView icon;
			TextView title;
			TextView summary;
		}

		private LayoutInflater mInflater;
		private int mLayoutResId;
		private boolean mRemoveIconIfEmpty;

		public CustomFontHeaderAdapter( Context context, List<Header> objects,
				int layoutResId, boolean removeIconBehavior )
		{
			// Resource 0 is passed because getView inflates mLayoutResId itself.
			super( context, 0, objects );

			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLayoutResId = layoutResId;
			mRemoveIconIfEmpty = removeIconBehavior;
		}

		public View getView( int position, View convertView, ViewGroup parent )
		{
			HeaderViewHolder holder;
			View view;

			// A new row is inflated and its holder stored as the tag; a recycled row gets its
			// holder back from the tag.
			if ( convertView == null)
			{
				view = mInflater.inflate( mLayoutResId, parent, false );
				holder = new HeaderViewHolder();
				holder.icon = (ImageView)view.findViewById( androidx.media.R.id.icon );
				holder.title = (TextView)view.findViewById( androidx.media.R.id.title );
				holder.summary = (TextView)view.findViewById( R.id.summary );
				view.setTag( holder );
			}
			else
			{
				view = convertView;
				holder = (HeaderViewHolder)view.getTag();
			}

			// All view fields must be updated every time, because the view may be recycled
			Header header = getItem(position);
			// With removal on, iconRes 0 hides the icon; with it off, setImageResource is called
			// even for 0.
			if ( mRemoveIconIfEmpty )
			{
				if ( header.iconRes == 0 )
				{
					holder.icon.setVisibility(View.GONE);
				} 
				else 
				{
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageResource(header.iconRes);
				}
			}
			else
			{
				holder.icon.setImageResource(header.iconRes);
			}

			holder.title.setText( header.getTitle( getContext().getResources() ) );
			CharSequence summary = header.getSummary(getContext().getResources());
			// A null or empty summary hides the summary view, so recycled rows don't show stale
			// text.
			if (!TextUtils.isEmpty(summary))
			{
				holder.summary.setVisibility(View.VISIBLE);
				holder.summary.setText(summary);
			}
			else
			{
				holder.summary.setVisibility(View.GONE);
			}

			return view;
		}
	}

	/**
	 * Matches the requested fragment's fully qualified class name against each of the 14
	 * whitelisted classes.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName)
	{
		for (Class c : VALID_FRAGMENTS)
		{
			if (c.getName().equals(fragmentName))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		// On phones the toolbar and shadow hidden by the consent event are shown again before the
		// normal back handling.
		if (mToolbarView != null && mShadow != null && UIUtils.isPhone()) {
			mToolbarView.setVisibility(View.VISIBLE);
			mShadow.setVisibility(View.VISIBLE);
		}
		super.onBackPressed();
	}

	@Subscribe
	public void onEvent(ConsentSettingsFragment.OnCreate onCreate) {
		// When the consent fragment is created on a phone, the toolbar and shadow are hidden.
		if (mToolbarView != null && mShadow != null && UIUtils.isPhone()) {
			mToolbarView.setVisibility(View.GONE);
			mShadow.setVisibility(View.GONE);
		}
	}

	@Subscribe
	public void onEvent(ConsentSettingsFragment.OnBackPressed onBackPressed) {
		// Phones go back through onBackPressed, which restores the toolbar; other devices close
		// the activity.
		if (UIUtils.isPhone()) {
			onBackPressed();
		} else {
			finish();
		}
	}

	private void showResetSettingsDialog()
	{
		AlertDialog alert = new AlertDialog.Builder( this )
			.setTitle( com.melvovio.core.R.string.settings_reset_fonts_and_colors )
			.setMessage( com.melvovio.core.R.string.settings_reset_font_color_long )
			.setIconAttribute( R.attr.otSettingsAlert )
			.setPositiveButton( com.melvovio.core.R.string.settings_reset_them,
					(DialogInterface.OnClickListener)(dialog, which) ->
					{
						// Fonts are reset and then colors, and the dialog is closed; the negative
						// button only closes it.
						SettingsManager.getInstance().resetFonts();
						SettingsManager.getInstance().resetColors();
						dialog.dismiss();
					})
			.setNegativeButton( com.melvovio.core.R.string.settings_keep_them, (dialog, which) -> dialog.dismiss() )
			.create();
		
		// Margins are set in the show listener because the dialog's buttons can be fetched only
		// once it is shown; each gets 10dp at start and end.
		alert.setOnShowListener( dialog ->
		{
			Button button = ((AlertDialog)dialog).getButton( AlertDialog.BUTTON_POSITIVE );
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)button.getLayoutParams();
			params.setMarginStart( (int)UIUtils.convertDpToPixels( 10 ));
			params.setMarginEnd( (int)UIUtils.convertDpToPixels( 10 ) );
			button.setLayoutParams( params );

			button =  ((AlertDialog)dialog).getButton( AlertDialog.BUTTON_NEGATIVE );
			params = (ViewGroup.MarginLayoutParams)button.getLayoutParams();
			params.setMarginStart( (int)UIUtils.convertDpToPixels( 10 ) );
			params.setMarginEnd( (int)UIUtils.convertDpToPixels( 10 ) );
			button.setLayoutParams( params );
		});
		alert.show();
	}
}
