/*
 * Shows a details card for one audio product whose id arrives in the fragment arguments.
 * onCreateView picks a layout by container type, binds the views, then, if the id is present,
 * loads the audio book and fills the title, credits, metadata, size, duration and edition, and
 * sets up the favorites toggle. Buttons close the screen, open a help request, delete the
 * downloaded product, or add the document to the library shelf and remove it, with the toggle
 * keyed by the same id. On phones outside a dialog a playback footer is added, and inside a dialog
 * the card is capped at 600dp wide.
 */
package quabevio.melvovio.fragments.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.audio.dash.util.AudioProductUtil;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.util.DownloadProductUtils;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.help.RequestHelpFragment;
import quabevio.melvovio.fragments.library.util.LibraryUtil;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import core.otBook.library.otLibrary;

import java.util.Date;

import niv.biblereader.olivetree.R;

import unnamed.AudioBook;
import unnamed.Product2;
import unnamed.Metadata;
import unnamed.LibraryDocument;
import unnamed.OTString;

public class AudioDetailsFragment extends OTFragment {

    private View mCardView;
    private View mClose;
    /**
     * Null unless setupFooter ran on a phone outside a dialog.
     */
    private PlaybackFooterFragment mFooterFragment;
    private ImageView mCoverImage;
    private TextView mTitle;
    private TextView mAuthor;
    private TextView mNarrator;
    private TextView mAddToFavorites;
    private TextView mPublisher;
    private TextView mCopyright;
    private TextView mBuildDate;
    private TextView mFileSize;
    private TextView mDuration;
    private TextView mProductIdLabel;
    private TextView mEditionType;
    private AudioBook mAudioBook;
    /**
     * Read from the "ProductID" argument in onCreateView, and stays -1 when that argument is
     * absent.
     */
    private long mProductId;
    private View mReportIssue;
    private View mOffload;

    /**
     * The arguments should carry a long under "ProductID"; without it the view shows only an error
     * toast and empty fields.
     */
    public static AudioDetailsFragment newInstance(Bundle args) {
        AudioDetailsFragment fragment = new AudioDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mRootView = inflateXml(inflater, container);

        mCardView = mRootView.findViewById(R.id.card_view);
        mClose = mRootView.findViewById(R.id.close);
        // The title view is looked up through a media library's resource class, while the other
        // views use the app's own resources.
        mCoverImage = mRootView.findViewById(quabevio.olivetree.R.id.cover_image);
        mTitle = mRootView.findViewById(androidx.media.R.id.title);
        mAuthor = mRootView.findViewById(quabevio.olivetree.R.id.author);
        mNarrator = mRootView.findViewById(quabevio.olivetree.R.id.narrator);
        mAddToFavorites = mRootView.findViewById(quabevio.olivetree.R.id.add_to_favorites);
        mPublisher = mRootView.findViewById(quabevio.olivetree.R.id.publisher);
        mCopyright = mRootView.findViewById(quabevio.olivetree.R.id.copyright);
        mBuildDate = mRootView.findViewById(quabevio.olivetree.R.id.build_date);
        mFileSize = mRootView.findViewById(quabevio.olivetree.R.id.file_size);
        mDuration = mRootView.findViewById(quabevio.olivetree.R.id.duration);
        mProductIdLabel = mRootView.findViewById(quabevio.olivetree.R.id.product_id);
        mEditionType = mRootView.findViewById(quabevio.olivetree.R.id.edition_type);
        mReportIssue = mRootView.findViewById(quabevio.olivetree.R.id.report_issue);
        mOffload = mRootView.findViewById(quabevio.olivetree.R.id.offload);

        mClose.setOnClickListener(v -> onBackPressed());
        mReportIssue.setOnClickListener(v -> {
            Bundle bundle2 = new Bundle();
            // Passes this fragment's target container on, so the help screen opens in the same
            // kind of container.
            bundle2.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
            OTFragmentActivity.launch(getActivity(), RequestHelpFragment.class, bundle2);
        });
        // Deletes the downloaded files for the product id; the screen itself stays open.
        mOffload.setOnClickListener(v -> DownloadProductUtils.deleteProduct(getContext(), mProductId));

        // The id is read only after the click listeners are set up; the lambdas read mProductId
        // when clicked, so they still see the loaded value.
        mProductId = getArguments().getLong("ProductID", -1);
        // A missing id skips all data loading, so mAudioBook stays null and no field or favorite
        // listener is set.
        if (mProductId == -1) {
            showErrorToast();
        } else {
            mAudioBook = AudioUtil.GetAudioBook(mProductId);
            updateViews();
            updateFavoriteButton();
        }

        // Runs even after the error case, so a phone footer may be built with id -1.
        setupFooter();

        if (mCardView != null) {
            // An empty listener still consumes the tap, so clicks on the card never reach the root
            // view's listener that hides the footer popup.
            mCardView.setOnClickListener(v -> {
                // Consume clicks on the card so they don't reach the root view.
            });

            // In a dialog, limit the card to 600dp and center it.
            mCardView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(
                        View view, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom
                ) {
                    // Removing the listener first makes this resize run only once, on the first
                    // layout; without it, setLayoutParams would trigger another layout pass.
                    mCardView.removeOnLayoutChangeListener(this);
                    int MAX_WIDTH_TABLET = (int) UIUtils.convertDpToPixels(600);
                    // Width is measured in pixels from the layout bounds; for example on a screen
                    // where 600dp converts to 1200px, a 1600px card is shrunk to 1200px and
                    // centered, while a 1000px card is left alone.
                    if (getContainer() instanceof DialogActivity && (right - left) > MAX_WIDTH_TABLET) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCardView.getLayoutParams();
                        params.width = MAX_WIDTH_TABLET;
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        mCardView.setLayoutParams(params);
                    }
                }
            });
        }

        // The root view is wrapped so that the wrapper, filling its parent, is what the fragment
        // returns as its view.
        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return wrapper;
    }

    private void updateViews() {
        updateCoverImage();
        mTitle.setText(mAudioBook.getTitle());
        updateAuthors();
        updateNarrators();

        // The same object is read as a product, because publisher, build date, abridged flag and
        // file size come from product metadata.
        Product2 audioProduct = (Product2) mAudioBook;
        LibraryDocument document = otLibrary.getInstance().getDocumentCached(mProductId);
        mPublisher.setText(Metadata.getString(audioProduct, "Publisher"));
        mCopyright.setText(document.getDescription());
        // BuildDate is stored in seconds and Date expects milliseconds, hence the factor of 1000.
        mBuildDate.setText(new Date(1000 * Metadata.getInt64(audioProduct, "BuildDate")).toString());
        mFileSize.setText(AudioProductUtil.getInstance().getDownloadedSize(audioProduct.fileSize.get().longValue()));
        mDuration.setText(formatDuration(mAudioBook.getLength()));
        mProductIdLabel.setText(String.valueOf(mProductId));

        mEditionType.setText(formatEditionType(audioProduct));
    }

    private void setupFooter() {
        // Add footer if phone and not in dialog.
        if (UIUtils.isPhone() && !(getContainer() instanceof DialogActivity)) {
            Bundle bundle = new Bundle();
            bundle.putLong("ProductID", mProductId);
            mFooterFragment = PlaybackFooterFragment.newInstance(bundle);
            getFragmentManager().beginTransaction().add(quabevio.olivetree.R.id.bottom_buttons_container, mFooterFragment).commit();
            // Tapping anywhere outside the card closes the footer's popup card.
            mRootView.setOnClickListener(v -> mFooterFragment.hidePopupCard());
        }
    }

    /**
     * Chooses one of three layouts from the container type; a tablet audio activity is checked
     * before a dialog, and any other container gets the phone layout.
     */
    private View inflateXml(LayoutInflater inflater, ViewGroup container) {
        OTFragmentContainerInterface fci = getContainer();
        if (fci instanceof OTAudioTabletActivity) {
            return inflater.inflate(quabevio.olivetree.R.layout.nux_audio_details_fragment_tablet, container, false);
        } else if (fci instanceof DialogActivity) {
            return inflater.inflate(quabevio.olivetree.R.layout.nux_audio_details_fragment_dialog, container, false);
        } else {
            return inflater.inflate(quabevio.olivetree.R.layout.nux_audio_details_fragment_phone, container, false);
        }
    }

    private void updateCoverImage() {
        // Decodes the stored cover bytes into a bitmap; if they cannot be decoded, BitmapFactory
        // returns null and the image view is left empty.
        byte[] imageBytes = mAudioBook.getCoverImage(false).getImage().GetSourceData();
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        mCoverImage.setImageBitmap(bitmap);
    }

    private void updateAuthors() {
        // Authors are joined into one label and placed into the localized "by" template.
        String authors = LibraryUtil.createAuthorLabel(mAudioBook.getAuthors());
        String template = getString(quabevio.olivetree.R.string.by_authors);
        OTString text = OTString.formatted(template, new Object[]{authors});
        mAuthor.setText(text.value);
    }

    private void updateNarrators() {
        String narrators = LibraryUtil.createAuthorLabel(mAudioBook.getNarrators());
        String template = getString(quabevio.olivetree.R.string.narrated_by_formatted);
        OTString text = OTString.formatted(template, new Object[]{narrators});
        mNarrator.setText(text.value);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds; for example 3,725,000 ms is 3725 s,
     * which is 1 hour with 125 s left, then 2 minutes and 5 seconds, giving "1:02:05". Hours are
     * not wrapped at 24, so long books show values such as "30:00:00".
     */
    private static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        seconds %= 3600;
        long minutes = seconds / 60;
        seconds %= 60;
        return String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

    private String formatEditionType(Product2 audioProduct) {
        final int STR_ID_UNABRIDGED = quabevio.olivetree.R.string.unabridged;
        final int STR_ID_ABRIDGED = quabevio.olivetree.R.string.abridged;

        // The "Abridged" metadata flag picks the label; a false flag means unabridged.
        boolean isAbridged = Metadata.getBool(audioProduct, "Abridged");
        int strId;
        if (isAbridged) {
            strId = STR_ID_ABRIDGED;
        } else {
            strId = STR_ID_UNABRIDGED;
        }
        return getString(strId);
    }

    /**
     * Rebuilds both the label and the listener from the library's current state; each click
     * changes the shelf and then calls this method again, so the button flips between add and
     * remove. The document is fetched once per call and captured by the listener.
     */
    private void updateFavoriteButton() {
        LibraryDocument document = otLibrary.getInstance().getDocumentCached(mProductId);
        if (otLibrary.getInstance().hasProductLink(document)) {
            mAddToFavorites.setText(quabevio.olivetree.R.string.library_remove_from_favorites);
            mAddToFavorites.setOnClickListener(v -> {
                otLibrary.getInstance().removeDocumentFromShelf(document);
                updateFavoriteButton();
            });
        } else {
            mAddToFavorites.setText(quabevio.olivetree.R.string.add_to_favorites);
            mAddToFavorites.setOnClickListener(v -> {
                otLibrary.getInstance().addDocumentToShelf(document);
                updateFavoriteButton();
            });
        }
    }

    private void showErrorToast() {
        Toast.makeText(getContext(), "Error showing product details", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Removes this fragment from whatever container hosts it; the close button uses the same
        // path.
        getContainer().pop(this);
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void reset() {

    }

}
