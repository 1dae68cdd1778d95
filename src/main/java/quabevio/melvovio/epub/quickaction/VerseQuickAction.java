/*
 * Builds a popup action menu for one verse hyperlink with six fixed items (copy, save, highlight,
 * note, share, move to top) and an optional listen item. Each handler logs an analytics event,
 * reads the window type and often the selected text from the WebTextEngineFragment, dismisses the
 * menu, and launches a fragment with a Bundle. Anchored popups come from OTFragmentPopup; full
 * screens come from OTFragmentActivity. Selected text travels through the TextSelectionCache
 * singleton, not the bundle. The listen item exists only for a fragment with a document and an
 * audio product id. It connects a MediaBrowserCompat to MediaService and starts playback at the
 * selected verse, and dismiss always disconnects that browser.
 */
package quabevio.melvovio.epub.quickaction;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.audio.dash.util.DashPlayUtil;
import quabevio.melvovio.audio.service.MediaService;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.fragments.AnnotationEditFragment;
import quabevio.melvovio.fragments.CopyVersePopupFragment;
import quabevio.melvovio.fragments.NoteEditFragment;
import quabevio.melvovio.fragments.annotations.HighlightPopupFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.TextSelectionCache;
import quabevio.melvovio.util.UIUtils;

import core.otBook.location.otVerseLocation;

import unnamed.Location;
import unnamed.Hyperlink;

public class VerseQuickAction extends QuickAction
{
	/**
	 * Taken from the main activity and used to resolve every string resource for the item titles.
	 */
	Context                  context                  = null;
	WebTextEngineFragment    mWebViewFragment         = null;
	Hyperlink                hyperlinkcontext         = null;
	View                     mAnchor                  = null;
	View                     mAssociatedView;
	/**
	 * A value of -1 means no audio product, and then no listen item is built.
	 */
	private final long       mAudioProductId;
	/**
	 * Stays null unless createListenItem builds a listen item; dismiss checks for that.
	 */
	private MediaBrowserCompat mMediaBrowser;

	public VerseQuickAction( View anchor, Hyperlink hyperlink, View associate, WebTextEngineFragment frag, long productId )
	{
	    // The same anchor is kept in mAnchor, so each launched popup is positioned over the tapped
	    // verse.
	    super( ( anchor ) );
	    context = ( ActivityManager.Instance().GetAsQuabeVioMainActivity() );
	    mAssociatedView = associate;
	    mWebViewFragment = frag;
	    hyperlinkcontext = hyperlink;
		mAnchor = anchor;
		mAudioProductId = productId;
		FlurryDelegate.Companion.logEvent( "Text - verse action hyperlink" );

		// Copy and share both open CopyVersePopupFragment and differ only in the isShared flag.
		// Share also caches the selection first; copy does not.
		ActionItem CopyItem = new ActionItem();
		CopyItem.setTitle( context.getString( R.string.copy ) );
        CopyItem.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				FlurryDelegate.Companion.logEvent( "Text - Copy verse" );
				Bundle bundle = new Bundle();
				bundle.putInt( "WindowID", mWebViewFragment.getmWinType() );
				bundle.putBoolean( "isShared", false );
				View anchorView = mAnchor;
				OTFragmentPopup.launch( ActivityManager.Instance().GetAsQuabeVioMainActivity(), CopyVersePopupFragment.class, bundle, anchorView );
				dismiss();
			}
		} );

		ActionItem HighlightItem = new ActionItem();
		HighlightItem.setTitle( context.getString( R.string.highlight ) );
		HighlightItem.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				FlurryDelegate.Companion.logEvent( "Text - add highlight" );

				// The anchor is read into a local before dismiss, and the popup is launched from
				// that local.
				View anchorView = mAnchor;
				// Puts the current selection into the shared cache, since the bundle built below
				// carries no text.
				TextSelectionCache.getInstance().putText( mWebViewFragment.GetSelectedText() );

				dismiss();

				Bundle bundle = new Bundle();
				bundle.putLong( "AnnotationId", -1 );
				bundle.putString( "AnnotationType", "Highlight" );
				bundle.putBoolean( "isRecordOffset", false );
				bundle.putInt( "WindowID", mWebViewFragment.getmWinType() );
				OTFragmentPopup.launch( ActivityManager.Instance().GetAsQuabeVioMainActivity(), HighlightPopupFragment.class, bundle, anchorView );
			}
		} );

		ActionItem note = new ActionItem();
		note.setTitle( context.getString( R.string.note ) );
		note.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				FlurryDelegate.Companion.logEvent( "Text - add note" );
				View anchorView = mAnchor;
				TextSelectionCache.getInstance().putText( mWebViewFragment.GetSelectedText() );
				dismiss();

				Bundle bundle = new Bundle();
				bundle.putLong( "AnnotationId", -1 );
				bundle.putString( "AnnotationType", "Note" );
				bundle.putInt( "WindowID", mWebViewFragment.getmWinType() );
				// Tablets get a popup anchored on the verse. Other devices get a full activity,
				// which takes no anchor.
				if( UIUtils.isTablet() )
				{
					OTFragmentPopup.launch( ActivityManager.Instance().GetAsQuabeVioMainActivity(), NoteEditFragment.class, bundle, anchorView );
				}
				else
				{
					OTFragmentActivity.launch( ActivityManager.Instance().GetAsQuabeVioMainActivity(), NoteEditFragment.class, bundle );
				}

			}
		} );

		ActionItem bookmark = new ActionItem();
		// The save item creates a Bookmark-type annotation through AnnotationEditFragment, using
		// the same tablet-or-phone split as notes.
		bookmark.setTitle( "Save" );
		bookmark.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				FlurryDelegate.Companion.logEvent( "Text - add bookmark" );
				View anchorView = mAnchor;
				TextSelectionCache.getInstance().putText( mWebViewFragment.GetSelectedText() );

				dismiss();
				Bundle bundle = new Bundle();
				bundle.putLong( "AnnotationId", -1 );
				bundle.putString( "AnnotationType", "Bookmark" );
				bundle.putInt( "WindowID", mWebViewFragment.getmWinType() );
				ActivityManager.Instance().GetAsQuabeVioMainActivity();

				if( UIUtils.isTablet() )
				{
					OTFragmentPopup.launch( ActivityManager.Instance().GetAsQuabeVioMainActivity(), AnnotationEditFragment.class, bundle, anchorView );
				}
				else
				{
					OTFragmentActivity.launch( ActivityManager.Instance().GetAsQuabeVioMainActivity(), AnnotationEditFragment.class, bundle );
				}


			}
		} );

		ActionItem share = new ActionItem();
		share.setTitle( context.getString( R.string.share ) );
		share.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				FlurryDelegate.Companion.logEvent( "Text - share verse" );
				View anchorView = mAnchor;
				TextSelectionCache.getInstance().putText( mWebViewFragment.GetSelectedText() );
				Bundle bundle = new Bundle();
				bundle.putInt( "WindowID", mWebViewFragment.getmWinType() );
				bundle.putBoolean( "isShared", true );
				OTFragmentPopup.launch( ActivityManager.Instance().GetAsQuabeVioMainActivity(), CopyVersePopupFragment.class, bundle, anchorView );
				dismiss();

			}
		} );

		ActionItem jumpToTop = new ActionItem();
		jumpToTop.setTitle( context.getString( R.string.move_to_top ) );
		jumpToTop.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				FlurryDelegate.Companion.logEvent( "Action List - start page at verse" );
				// Moves the page to the hyperlink's own verse, not to the selection, and clears
				// the selection before the location changes.
				otVerseLocation skiptolocation = hyperlinkcontext.getVerseLocation();
				mWebViewFragment.ClearSelection();
				mWebViewFragment.getWebTextView().changeLocation( skiptolocation );
				dismiss();

			}
		} );

		// May be null. It is built before the items are added, so mMediaBrowser is set before any
		// handler can run.
		ActionItem listenItem = createListenItem();

		// The menu lists its items in the order they are added: copy, save, highlight, note,
		// share, move to top, then listen if present.
		this.addActionItem( CopyItem );
		this.addActionItem( bookmark );
		this.addActionItem( HighlightItem );
		this.addActionItem( note );
		this.addActionItem( share );
		this.addActionItem( jumpToTop );

		if( null != listenItem )
			this.addActionItem( listenItem );

	}

	private ActionItem createListenItem()
	{
		// Returns null with no fragment, with no document, or with a product id of -1. In those
		// cases no browser is created.
		if( mWebViewFragment != null && mWebViewFragment.mDocument != null )
		{
			if( mAudioProductId == -1 )
				return null;

			// The browser is created now but connects only when the listen item is tapped.
			mMediaBrowser = new MediaBrowserCompat( context, new ComponentName( QuabeVioApplication
					.getInstance(), MediaService.class ), new MediaBrowserCompat.ConnectionCallback()
			{
				@Override
				public void onConnected()
				{
					try
					{
						// The session token is available only after the connection succeeds, so
						// the controller is set up here.
						MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();
						MediaControllerCompat mediaController = new MediaControllerCompat( QuabeVioApplication
								.getInstance(), token );
						MediaControllerCompat.setMediaController( ActivityManager
								.Instance().GetAsQuabeVioMainActivity(), mediaController );

						// Playback starts at the verse of the selection start. With no selection
						// nothing plays, but the menu is still dismissed.
						Location sel = mWebViewFragment.GetSelectedStartPosition();
						if( sel != null )
						{
							otVerseLocation vLoc = sel.findVerseLocation();
							DashPlayUtil.Play( context, 1, mAudioProductId, vLoc.getBook(), vLoc.getChapter(), vLoc.getVerseNumber() );
						}
					}
					catch( IllegalStateException e )
					{
						e.printStackTrace();
					}
					dismiss();
				}

				@Override
				public void onConnectionSuspended()
				{
					dismiss();
				}

				@Override
				public void onConnectionFailed()
				{
					dismiss();
				}
			}, null );
			ActionItem item = new ActionItem();
			item.setTitle( context.getString( R.string.menu_listen ) );
			item.setOnClickListener( view ->
			{
				// Only -1 returns early above. A product id such as -5 still gets a listen item,
				// but tapping it does nothing because of this check.
				if( mAudioProductId > -1 )
				{
					try
					{
						mMediaBrowser.connect();
					}
					catch( IllegalStateException e )
					{
						// Already connecting or connected; the pending connection handles playback.
					}
				}
			} );
			return item;
		}
		return null;
	}

	/**
	 * Every handler, and every connection callback, ends here, so the media browser is released
	 * whenever the menu closes.
	 */
	@Override
	public void dismiss()
	{
		super.dismiss();
		if( null != mMediaBrowser )
		{
			// In onConnected this runs right after playback is requested, and the controller set
			// on the activity stays in place.
			mMediaBrowser.disconnect();
		}
	}
}
