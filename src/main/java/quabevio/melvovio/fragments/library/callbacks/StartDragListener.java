/*
 * Notifies an owner that dragging of the given list row should start.
 */
package quabevio.melvovio.fragments.library.callbacks;

import androidx.recyclerview.widget.RecyclerView;

public interface StartDragListener
{
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
