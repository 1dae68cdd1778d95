package quabevio.melvovio.messaging;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources.Theme;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.otWebViewFragment;
import quabevio.melvovio.util.NotificationsBadgeUtil;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.url.UrlUtil;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import core.otFoundation.logging.otSessionStatus;

import java.util.HashMap;
import java.util.Map;

import unnamed.MessageItem;

/**
 * As the downloader's listener, onComplete and onFailed receive the image result and hide the
 * progress overlay that was shown when the download started.
 */
public class otDetailMessageFragment extends OTFragment implements ImageDownloader.ImageRequestListener {

	private TextView mWackyTitleView;
	private RelativeLayout mTitleBar;
	private TextView mTitleView;
	private TextView mTimeTextView;
	private ImageView mTime;
	private ImageView mImageView;

	private FrameLayout mProgressBar;

	public static final String TYPE_TEXT = "text_message";
	public static final String TYPE_LINK = "link_message";
	public static final String TYPE_VIDEO = "video_message";
	public static final String TYPE_IMAGE = "image_message";
	public static final String TYPE_PUSH = "push_message";
	/**
	 * Both fields are static, so every instance shows whichever message and dismiss target were
	 * set last, and they stay set across instances.
	 */
	private static MessageItem mMessage;
	private static Dismissable mDismissable;
	private boolean isDialog;

	/**
	 * The arguments can carry the "isDialog" flag read in onCreateView.
	 */
	public static otDetailMessageFragment newInstance(Bundle args) {
		otDetailMessageFragment frag = new otDetailMessageFragment();
		frag.setArguments(args);
		return frag;
	}

	public static otDetailMessageFragment newInstance() {
		otDetailMessageFragment frag = new otDetailMessageFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int themeResId = ReadingModeUtils.getInstance().getThemeResId(getActivity());
		RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.otmessage_detail, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image_view);

		mProgressBar = (FrameLayout) v.findViewById(niv.quabevio.melvovio.R.id.progress_bar);
		mTitleBar = (RelativeLayout) v.findViewById(R.id.title_bar);
		mWackyTitleView = (TextView) v.findViewById(R.id.wackytitle_text_view);
		mTitleView = (TextView) v.findViewById(niv.quabevio.melvovio.R.id.title_view);
		mTimeTextView = (TextView) v.findViewById(R.id.time_text_view);
		mTime = (ImageView) v.findViewById(R.id.time);
		final WebView textView = (WebView) v.findViewById(R.id.text_view);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setBackgroundColor(Color.TRANSPARENT);
		final ImageView playIcon = (ImageView) v.findViewById(R.id.play_icon);
		// With no arguments at all the fragment is treated as not a dialog.
		isDialog = getArguments() != null && getArguments().getBoolean("isDialog", false);
		// Acts only for link and video messages; image and text messages ignore the tap.
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMessage != null) {
					String type = getType(mMessage);
					String title = mMessage.getTitle();
					Bundle args = new Bundle();
					if (TYPE_LINK.equals(type)) {
						mMessage.markRead(3);
						String link = mMessage.getUrl();
						Map<String, String> params = new HashMap<String, String>();
						params.put("message_title", title);
						params.put("source", "image_tap");
						params.put("url", link);
						FlurryDelegate.Companion.logEvent("Messages - URL Clicked", params);
						if (link != null) {
							if (link.contains("http://") || link.contains("https://")) {
								Class c = otWebViewFragment.class;
								args.putString(otWebViewFragment.key, link);
								OTFragmentActivity.launch(getActivity(), (Class<? extends OTFragment>) c, args);
							} else {
								Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
								launchBrowser.setData(Uri.parse(link));
								// The source message id is logged before launching. If no app can
								// handle the intent, the method returns before
								// "store_button_source" is logged.
								otSessionStatus.Instance().LogStateForKeyAsString("store_linked_from_message_id", mMessage.getId());
								Bundle logBundle = new Bundle();
								logBundle.putString("store_button_source", "message");
								launchBrowser.putExtras(logBundle);
								try {
									startActivity(launchBrowser);
								} catch (ActivityNotFoundException e) {
									return;
								}
								otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "message");
							}
						}
					} else if (TYPE_VIDEO.equals(type)) {
						mMessage.markRead(3);
						Class c = MessagingVideoFragment.class;
						Bundle extra = new Bundle();
						// These extra keys match the ones MessagingVideoFragment reads.
						extra.putString("videoUrl", mMessage.getVideoUrl());
						extra.putString("title", title);
						OTFragmentActivity.launch(getActivity(), (Class<? extends OTFragment>) c, extra);
					}
				}
			}
		});

		// Hides the title bar in a popup. Otherwise the title view is shown, but the next step
		// hides it in every case.
		if(inPopup()) {
			mTitleBar.setVisibility(View.GONE);
		} else {
			if (mMessage != null && mMessage.getTitle() != null) {
				mWackyTitleView.setVisibility(View.VISIBLE);
				mWackyTitleView.setText(mMessage.getTitle());
			}
		}

		mWackyTitleView.setVisibility(View.GONE);

		ImageView mClose = (ImageView) v.findViewById(niv.quabevio.melvovio.R.id.close);
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dismiss callback is used only when the fragment is a dialog and one was set;
				// otherwise the fragment pops itself from its container.
				if (isDialog && mDismissable != null) {
					mDismissable.dismissFragment();
				} else {
					getContainer().pop(otDetailMessageFragment.this);
				}
			}
		});

		ImageView time = (ImageView) v.findViewById(R.id.time);
		time.setColorFilter(getResources().getColor(R.color.med_gray), PorterDuff.Mode.SRC_IN);

		if(mMessage != null) {
			String type = getType(mMessage);
			String title = mMessage.getTitle();
			// A null title becomes "" so the title view is always given non-null text.
			if (title == null) {
				title = "";
			}
			CharSequence time_string = MessagingUtil.getInstance().getTimeString(mMessage);
			mTimeTextView.setText(time_string);
			// The time text and its icon are both hidden when MessagingUtil says this message's
			// date should not be shown.
			if (MessagingUtil.getInstance().dateHidden(mMessage)) {
				mTimeTextView.setVisibility(View.GONE);
				mTime.setVisibility(View.GONE);
			}
			// The title bar shows the title on screens up to 6 inches diagonal or in dialogs;
			// otherwise the bar is hidden and the title appears only in the toolbar.
			if (UIUtils.getDiagInInches() <= 6.0 || isDialog) {
				mTitleView.setText(title);
			} else {
				mTitleBar.setVisibility(View.GONE);
			}
			String imageUrl;
			// The progress overlay stays visible until onComplete or onFailed hides it.
			if ((imageUrl = mMessage.getImageUrl()) != null) {
				mProgressBar.setVisibility(View.VISIBLE);
				ImageDownloader downloader = new ImageDownloader(this);
				downloader.startDownload(imageUrl);
			}

			int readingMode = ReadingModeUtils.getInstance().getReadingMode(getContext());
 			String body;
			if ((body = mMessage.getText()) != null) {
				String bodyStatement = "";
				String finalBody = null;
				// Reading modes 1 and 2 get grey text and a lighter link colour; other modes only
				// restyle images and links. The style block is prepended to the body.
				if (readingMode == 1 || readingMode == 2) {
					bodyStatement = "<style>" +
							"img{display: inline;height: auto;max-width: 100%;}" +
							" a{color:" + "#7db270" + "; text-decoration:none; font-weight:bold;}" +
							" p{color:" + "#aaaaaa" + ";}" +
							" h1{color:" + "#aaaaaa" + ";}" +
							" h2{color:" + "#aaaaaa" + ";}" +
							" li{color:" + "#aaaaaa" + ";}" +
							"</style>" + body;
					byte[] data = bodyStatement.getBytes();
					// The HTML is Base64-encoded and loaded with the "base64" encoding, so
					// characters such as '#' and '%' in the body are not read as URL syntax by
					// loadData.
					finalBody = Base64.encodeToString(data, Base64.NO_PADDING);
				} else {
					bodyStatement = "<style>img{display: inline;height: auto;max-width: 100%;} a{color:" + "#77AA3C" + "; text-decoration:none; font-weight:bold;} </style>" + body;
					byte[] data = bodyStatement.getBytes();
					finalBody = Base64.encodeToString(data, Base64.NO_PADDING);
				}

				textView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						if(mMessage != null) {mMessage.markRead(3);}
						String requestString;
						if (request == null) {
							// A null request becomes "", which matches no scheme, so the WebView
							// handles it.
							requestString = "";
						} else {
							requestString = request.getUrl().toString();
						}
						if (requestString.startsWith("melvovio://")) {
							String idString;
							if (mMessage != null) {
								idString = mMessage.getId();
							} else {
								// "-1" is logged as the id when no message is set.
								idString = "-1";
							}
							otSessionStatus.Instance().LogStateForKeyAsString("store_linked_from_message_id", idString);
							otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "message");

							UrlUtil processor = new UrlUtil(getActivity());
							processor.handleCustomUrl(requestString);
							return true;
						}
						return false;
					}
				});

				textView.loadData(finalBody, "text/html", "base64");

			}
			if (TYPE_TEXT.equals(type)) {
				playIcon.setVisibility(View.GONE);

				// Text-only messages drop the WebView's top margin and tint the title and close
				// icon with the theme's otMainForeground colour.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
				layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
				TypedValue typedValue = new TypedValue();
				Theme theme = getActivity().getTheme();
				theme.resolveAttribute(R.attr.otMainForeground, typedValue, true);
				mTitleView.setTextColor(typedValue.data);
				mClose.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);

			} else if (TYPE_VIDEO.equals(type)) {
				playIcon.setVisibility(View.VISIBLE);
			}

			mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout. nux_toolbar_generic_no_options;
			mToolbarView = inflater.inflate(mToolbarID, null);
			mToolbarBack = mToolbarView.findViewById(R.id.back);
			mToolbarBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			BaseTextView noteTitle = (BaseTextView) mToolbarView.findViewById(R.id.note_title);
			// Unlike the local title above, this may pass null when the message has no title.
			noteTitle.setText(mMessage.getTitle());
			if (inActivity()) {
				noteTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				noteTitle.setFamilyAndStyle("SourceSansPro", "regular");
			}

			// Level 2 marks the message as opened. The badge refresh is posted 250 ms later on
			// this thread's Handler so it runs after the current view creation.
			mMessage.markRead(2);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					NotificationsBadgeUtil.getInstance().updateBadge(getActivity());
				}
			}, 250);
			otSessionStatus.Instance().LogStateForKeyAsString("session_deepest_message_center_view_opened", "detail");
		}
		if(inPopup()) {
			wrapper = new otFragmentViewWrapper(getActivity(), this);
			wrapper.addView(v);
			return wrapper;
		} else {
			wrapper = new otFragmentViewWrapper(getActivity(), this);
			wrapper.addView(v);
			return wrapper;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void reset() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Snapshots the badge session state as parameters of a timed event. onPause ends that
		// event under the same name.
		Map<String, String> params = new HashMap<String, String>();
		params.put("session_main_badge_enabled", otSessionStatus.Instance().GetStateForKey("session_main_badge_enabled"));
		params.put("session_main_badge_count", otSessionStatus.Instance().GetStateForKey("session_main_badge_count"));
		FlurryDelegate.Companion.logEvent("Messages - View Message", params, true);
	}

	@Override
	public void onPause() {
		FlurryDelegate.Companion.endTimedEvent("Messages - View Message");
		super.onPause();
	}

	/**
	 * Must be called before the view is created, because onCreateView reads the message only once.
	 */
	public static void setMessage(MessageItem message) {
		mMessage = message;
	}

	public static void setmDismissable(Dismissable dismissable) {
		mDismissable = dismissable;
	}

	@Override
	public void onComplete(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onFailed() {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public RelativeLayout getOverrideToolBar() {
		return null;
	}

	@Override
	public void onBackPressed() {
		getContainer().pop(this);
	}
	private String getType(MessageItem message) {
		if (message.getVideoUrl() != null && !message.getVideoUrl().contains("null") && !message.getVideoUrl().equalsIgnoreCase("")) {
			return TYPE_VIDEO;
		}
		if (message.getUrl() != null && !message.getUrl().contains("null") && !message.getUrl().equalsIgnoreCase("")) {
			return TYPE_LINK;
		}
		if (message.getImageUrl() != null && !message.getImageUrl().contains("null") && !message.getImageUrl().equalsIgnoreCase("")) {
			return TYPE_IMAGE;
		}
		if (message.getText() != null && !message.getText().contains("null") && !message.getText().equalsIgnoreCase("")) {
			return TYPE_TEXT;
		}
		return null;
	}

}
