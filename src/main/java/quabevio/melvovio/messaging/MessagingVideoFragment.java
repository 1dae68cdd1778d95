/*
 * Plays a video whose URL and title are read from the hosting activity's intent extras under
 * "videoUrl" and "title", inside a screen with a close-style toolbar. onCreate applies the
 * reading-mode theme, then onCreateView inflates the video layout and starts playback through
 * initVideoView. It then builds the toolbar, whose back button pops this fragment from its
 * container, and returns everything inside an otFragmentViewWrapper.
 */
package quabevio.melvovio.messaging;

import android.content.res.Resources.Theme;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

public class MessagingVideoFragment extends OTFragment {

    private ImageView mCloseButton;
    private VideoView mVideoView;

    @Override
    public void onBackPressed() {
        getContainer().pop(this);
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated unattached (false) because the wrapper created at the end of this
        // method becomes its parent.
        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.message_detail_video, container, false);
        mVideoView = (VideoView) v.findViewById(R.id.video_view);

        TypedValue typedValue = new TypedValue();
        Theme theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.otIconColorFilter, typedValue, true);
        String url = getActivity().getIntent().getExtras().getString("videoUrl");
        String title = getActivity().getIntent().getExtras().getString("title");
        // Without a URL the VideoView is left empty and no playback is attempted.
        if (url != null) {
            initVideoView(url);
        }
        // A toolbar layout chosen earlier is kept; when mToolbarID is still 0 the generic
        // no-options toolbar is used.
        mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout. nux_toolbar_generic_no_options;
        mToolbarView = inflater.inflate(mToolbarID, null);
        ImageView image = (ImageView) mToolbarView.findViewById(R.id.image);
        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_grey_24dp));
        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        BaseTextView noteTitle = (BaseTextView) mToolbarView.findViewById(R.id.note_title);
        if (title != null)
            noteTitle.setText(title);
        // Only when hosted in an activity is the toolbar title set to 16sp SourceSansPro regular.
        if (inActivity()) {
            noteTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            noteTitle.setFamilyAndStyle("SourceSansPro", "regular");
        }

        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(v);
        return wrapper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int themeResId = ReadingModeUtils.getInstance().getThemeResId(getActivity());
        // The theme is set before super.onCreate so that views inflated afterwards through this
        // activity pick up the reading-mode theme.
        getActivity().setTheme(themeResId);
        super.onCreate(savedInstanceState);
    }


    /**
     * Needs mVideoView to be already found, so it runs from onCreateView after the layout lookup.
     * The screen's pixel size becomes the view's minimum size, a MediaController supplies playback
     * controls, and playback starts at once. Any exception while parsing or starting is printed
     * and swallowed, which leaves the view showing nothing.
     */
    public void initVideoView(String url) {
        try {

            Uri uri = Uri.parse(url);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = dm.widthPixels;


            MediaController mc = new MediaController(getActivity());
            mVideoView.setMinimumWidth(width);
            mVideoView.setMinimumHeight(height);
            mVideoView.setMediaController(mc);
            mVideoView.setVideoURI(uri);
            mVideoView.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
