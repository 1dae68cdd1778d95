/*
 * Keeps the container and title button of a pill row so binding code need not search for them
 * again.
 */
package quabevio.melvovio.fragments.subscriptions

import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R

/**
 * Holds a pill button and its container.
 */
class PillViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val container: View = view.findViewById(R.id.container)
    /**
     * The title id comes from the androidx.media R class, not from the app's own R.
     */
    val titleView: Button = view.findViewById(androidx.media.R.id.title)
}
