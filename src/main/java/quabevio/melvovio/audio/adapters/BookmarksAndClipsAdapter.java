/*
 * Lists audio bookmarks and clips, one AudioBookmarkData row each. A tap plays the product from
 * the start of the row's first clip and then asks the Callback to dismiss the host. A long press
 * opens a menu whose delete action removes the row and deletes its annotation from the managed
 * data context. The edit action opens AudioClipFragment through the FragmentLauncher. Each row's
 * title is the annotation title, or its modified date when the title is empty, and its expandable
 * part follows the data's visible flag.
 */
package quabevio.melvovio.audio.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.audio.dash.util.DashPlayUtil;
import quabevio.melvovio.audio.data.AudioBookmarkData;
import quabevio.melvovio.audio.receivers.FragmentLauncher;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.fragments.audio.AudioClipFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AudioLocationRecord;
import unnamed.TypedArray2;
import unnamed.AppData;
import unnamed.AudioAnnotation;
import unnamed.AudioClip;

public class BookmarksAndClipsAdapter extends RecyclerView.Adapter<BookmarksAndClipsAdapter.ViewHolder> {


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public TextView positionLabel;
        public BaseTextView locationView, titleView, dateView, commentView, editClip, gotoButton;
        public ImageView expandIcon;
        public View expandable;

        public ViewHolder(View v) {
            super(v);
            container = v;
            positionLabel = (TextView) v.findViewById(R.id.position_label);
            locationView = (BaseTextView) v.findViewById(R.id.location_view);
            titleView = (BaseTextView) v.findViewById(androidx.media.R.id.title);
            dateView = (BaseTextView) v.findViewById(R.id.date);
            commentView = (BaseTextView) v.findViewById(R.id.comment);
            expandIcon = (ImageView) v.findViewById(niv.quabevio.melvovio.R.id.expand_icon);
            expandable = v.findViewById(R.id.expandable);
            editClip = (BaseTextView) v.findViewById(R.id.edit_clip);
            gotoButton = (BaseTextView) v.findViewById(R.id.go_to_bookmark);
        }
    }

    /**
     * Used to start playback and to show toasts.
     */
    private Activity mActivity;
    private FragmentLauncher mLauncher;
    private List<AudioBookmarkData> mDataset;
    /**
     * The product that taps play. Edit requests instead read the product id from the annotation
     * itself.
     */
    private long mProductId;
    private Callback mCallback;

    public BookmarksAndClipsAdapter(Activity activity, Callback callback, FragmentLauncher launcher, long productId) {
        mActivity = activity;
        mCallback = callback;
        mLauncher = launcher;
        mProductId = productId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nux_bookmark_clip_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final AudioBookmarkData data = mDataset.get(position);
        final AudioAnnotation annotation = data.getAnnotation();
        // Only the first clip is used, both for the location title and as the playback start.
        final TypedArray2 clips = annotation.getClips();


        // Stays null when there are no clips, which leaves the location label empty.
        String titleText = null;
        if (clips != null && clips.Length() > 0) {
            AudioClip clip = (AudioClip) clips.GetAt(0L);
            titleText = AudioUtil.getLocationTitle(annotation, clip);

        }


        holder.container.setOnClickListener(v -> {
            if (clips != null && clips.Length() > 0) {
                AudioClip clip = (AudioClip) clips.GetAt(0L);
                AudioLocationRecord start = clip.getProductAtStart();

                // After playback starts, the host is dismissed through the callback.
                DashPlayUtil.Play(mActivity, 1, mProductId, start);
                mCallback.dismiss();
            } else {

                Toast.makeText(mActivity, "Could not open bookmark", Toast.LENGTH_LONG).show();

            }
        });

        // The position is captured when the row is bound. removeItemAtPosition rebinds the rows
        // that follow, so their captured positions stay current after a delete.
        holder.container.setOnLongClickListener(view -> {
            showDeletionMenu(holder.container, position);
            return true;
        });

        holder.locationView.setText(titleText);
        // Shows the zero-based adapter position.
        holder.positionLabel.setText(String.valueOf(position));
        holder.commentView.setText(annotation.getContent());

        final int expandVisibility = data.isVisible() ? View.VISIBLE : View.GONE;
        final int expandIconResource = data.isVisible() ? R.drawable.ic_expand_less_med_gray_24dp : R.drawable.ic_expand_more_med_gray_24dp;

        holder.expandable.setVisibility(expandVisibility);
        holder.expandIcon.setImageResource(expandIconResource);

        holder.editClip.setOnClickListener(v -> {

            Bundle args = new Bundle();
            // The fragment gets the annotation's object id and the product_id column value, both
            // under fixed keys.
            args.putLong("AnnotationID", annotation.GetObjectId());
            args.putLong("ProductID", annotation.getInt64AtColumnNamed("product_id"));
            AudioClipFragment fragment = AudioClipFragment.newInstance(args);
            mLauncher.launchFragment(fragment, args, R.anim.slide_left_into_focus, R.anim.slide_right_out_of_focus);

        });

        // The comment line is hidden when the content is null or empty.
        final int commentVisibility = (annotation.getContent() != null && !annotation.getContent().equals("")) ? View.VISIBLE : View.GONE;
        holder.commentView.setVisibility(commentVisibility);

        // With no title, the modified date takes the title slot and the separate date line is
        // hidden, so the date does not appear twice.
        if (annotation.getTitle() == null || annotation.getTitle().equals("")) {
            holder.titleView.setText(formatDate(annotation.getInt64AtColumnNamed("modified_date")));
            holder.dateView.setVisibility(View.GONE);
        } else {
            holder.titleView.setText(annotation.getTitle());
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(formatDate(annotation.getInt64AtColumnNamed("modified_date")));
        }

    }

    @Override
    public int getItemCount() {
        // There is no null check, so swapList must be called before the list is laid out.
        return mDataset.size();
    }

    public void swapList(List<AudioBookmarkData> data) {
        mDataset = data;
        notifyDataSetChanged();
    }

    /**
     * The value is read as milliseconds since the epoch. It is shown as abbreviated month, day,
     * year, the word "at", and 12-hour time with an AM/PM marker, in the default locale.
     */
    private String formatDate(long date) {
        Date d = new Date(date);
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy 'at' h:mm a", Locale.getDefault());
        return format.format(d);


    }

    /**
     * The annotation is read before the row is removed. After removal, the range change rebinds
     * every row that follows so their labels and captured positions shift down by one. The
     * database delete comes last.
     */
    public void removeItemAtPosition(int position) {
        AudioAnnotation annotation = mDataset.get(position).getAnnotation();
        mDataset.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDataset.size());

        AppData.getInstance().GetManagedDataContext().deleteObject(annotation);
    }

    /**
     * The menu is anchored to the row at its end edge, and only its delete item gets a handler.
     */
    private void showDeletionMenu(View v, final int position) {


        PopupMenu menu = new PopupMenu(v.getContext(), v, Gravity.END);
        menu.inflate(R.menu.menu_remove_bookmark);
        menu.getMenu().findItem(R.id.delete).setOnMenuItemClickListener(menuItem -> {
            removeItemAtPosition(position);
            return true;
        });

        menu.show();


    }

    /**
     * Implemented by the host screen so the list can close it once playback starts.
     */
    public interface Callback {
        void dismiss();

    }
}
