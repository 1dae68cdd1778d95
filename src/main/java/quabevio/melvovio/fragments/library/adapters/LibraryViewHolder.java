/*
 * Caches the child views of one library row or grid cell, so whoever binds it can read public
 * fields instead of searching the view tree on each bind. The constructor does every lookup once,
 * right after super(itemView), and nothing changes the fields afterwards.
 */
package quabevio.melvovio.fragments.library.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.fragments.library.views.DownloadProgressView;

import niv.biblereader.olivetree.R;

/**
 * One holder used by several library layouts. findViewById returns null when the inflated layout
 * has no view with that id, so any of these fields can be null and must be checked before use. The
 * ids come from the app's two R classes and from androidx.media for the title.
 */
public class LibraryViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Every field is final, so each new field needs exactly one assignment in the constructor. A
     * view the layout lacks is still assigned, as null.
     */
    public final View               container;
    public final CardView           cardView;
    /**
     * Two CheckBox fields are found under different ids, checkbox here and selected below, so a
     * layout may hold either, both or neither.
     */
    public final CheckBox           checkBox;
    public final ImageView          coverImage;
    public final DownloadProgressView progressView;
    public final ImageView             overflow;
    public final View                  gripper;
    public final BaseTextView          titleView;
    public final BaseTextView          subTitleView;
    public final ImageView             downloadArrow;
    public final ImageView             downloadBibleArrow;
    public final View                  downloadCancel;
    public final View                  startContainer;
    public final TextView              viewPurchased;
    public final TextView              gridDownloadingLabel;
    public final CheckBox              selected;
    public final View                  subscriptionMask;
    public final BaseTextView          audioProgressText;

    public LibraryViewHolder(@NonNull final View itemView)
    {
        super(itemView);

        // The root view, kept separately from the views found inside it.
        container = itemView;

        // card_view, progress_view and subtitle resolve through the imported R class. Every other
        // id except title is named through quabevio.olivetree.R, so an id moved between the two
        // classes must have its reference changed here too.
        cardView = itemView.findViewById(R.id.card_view);
        checkBox = itemView.findViewById(quabevio.olivetree.R.id.checkbox);
        coverImage = itemView.findViewById(quabevio.olivetree.R.id.cover_image);
        progressView = itemView.findViewById(R.id.progress_view);
        overflow = itemView.findViewById(quabevio.olivetree.R.id.overflow);
        gripper = itemView.findViewById(quabevio.olivetree.R.id.gripper);
        // findViewById is generic, so its result is cast to the field's type on assignment. If a
        // layout gives this id, or any other here, a view of a different class, the constructor
        // throws ClassCastException.
        titleView = itemView.findViewById(androidx.media.R.id.title);
        subTitleView = itemView.findViewById(R.id.subtitle);
        downloadArrow = itemView.findViewById(quabevio.olivetree.R.id.download_arrow);
        downloadBibleArrow = itemView.findViewById(quabevio.olivetree.R.id.download_bible_arrow);
        downloadCancel = itemView.findViewById(quabevio.olivetree.R.id.stop_download);
        startContainer = itemView.findViewById(quabevio.olivetree.R.id.start_container);
        audioProgressText = itemView.findViewById(quabevio.olivetree.R.id.audio_progress_text);
        viewPurchased = itemView.findViewById(quabevio.olivetree.R.id.view_all_purchased);
        gridDownloadingLabel = itemView.findViewById(quabevio.olivetree.R.id.downloading_label);
        selected = itemView.findViewById(quabevio.olivetree.R.id.selected);
        subscriptionMask = itemView.findViewById(quabevio.olivetree.R.id.subscription_mask);


    }
}
