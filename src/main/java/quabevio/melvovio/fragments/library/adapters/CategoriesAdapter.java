/*
 * Displays a two-level list of category headers and their child entries in a RecyclerView, where
 * children can be shown or hidden. swapList keeps the full list and builds the displayed list from
 * it: every header, plus only the children marked visible. A child belongs to the nearest header
 * before it in the full list. Tapping a header flips the visibility of that header's run of
 * children and rebuilds the displayed list. Tapping a child makes it the only selected child and
 * passes the tap on to the item.
 */
package quabevio.melvovio.fragments.library.adapters;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabevio.olivetree.R;
import quabevio.melvovio.fragments.library.data.CategoryChild;
import quabevio.melvovio.fragments.library.data.CategoryParent;
import quabevio.melvovio.fragments.library.data.ICategoryItem;
import quabevio.melvovio.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder>
{

    /**
     * Rows actually displayed, rebuilt from mOrigninal by swapList and swapListInternal. Adapter
     * positions index into this list.
     */
    private List<ICategoryItem> mFilteredItems;
    /**
     * Full list passed to swapList, kept by reference; its order defines the grouping. It stays
     * null until swapList is first called, so applyClick and swapListInternal need swapList to
     * have run.
     */
    private List<ICategoryItem> mOrigninal;
    private int                 mLastSelectedIndex = -1;

    public CategoriesAdapter()
    {
        mFilteredItems = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int type)
    {
        final int layoutId;

        // 1 = parent, 3 = selected child, anything else = child
        switch (type)
        {
            case 1:
                layoutId = R.layout.library_item_category_group;
                break;
            case 3:
                layoutId = R.layout.library_item_category_selected;
                break;
            default:
                layoutId = R.layout.library_item_category;
                break;
        }

        // attachToRoot is false because RecyclerView adds the row view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        final ICategoryItem item = mFilteredItems.get(position);

        holder.titleView.setText(item.getTitle());

        // One TypedValue serves both the colour lookup and the icon lookup, and each
        // resolveAttribute call overwrites it.
        TypedValue value = new TypedValue();

        if (item.getType() == 1)
        {
            // A header without children gets a fixed translucent grey title (alpha 0x66); the
            // others take the theme's foreground colour.
            if (!((CategoryParent) item).hasChildren())
            {
                holder.titleView.setTextColor(0x66888888);
            }
            else
            {
                holder.itemView.getContext()
                                 .getTheme()
                                 .resolveAttribute(R.attr.otDisplaySettingsForeground, value, true);
                holder.titleView.setTextColor(value.data);
            }

            // String.matches tests the whole title as a regex, so only these exact titles choose
            // an icon; any other title sets no image here.
            if (item.getTitle()
                     .matches("Categories"))
            {
                holder.view.getContext()
                                 .getTheme()
                                 .resolveAttribute(R.attr.otLibraryCategories, value, true);
                holder.imageView.setImageResource(value.resourceId);
            }
            else if (item.getTitle()
                     .matches("Publishers"))
            {
                holder.view.getContext()
                                 .getTheme()
                                 .resolveAttribute(R.attr.otLibraryBooks, value, true);
                holder.imageView.setImageResource(value.resourceId);
            }
            else if (item.getTitle()
                     .matches("Authors"))
            {
                holder.view.getContext()
                                 .getTheme()
                                 .resolveAttribute(R.attr.otLibraryAuthors, value, true);
                holder.imageView.setImageResource(value.resourceId);
            }

            // The new visibility is the inverse of the header's current flag, so each tap toggles
            // the group.
            holder.view.setOnClickListener((v) -> applyClick(item, !item.isVisible()));
        }
        else if (item.getType() == 2)
        {
            // Order matters: clear every selection, mark this child, rebind so the selected layout
            // moves, then run the item's own click handling.
            holder.view.setOnClickListener((v) ->
                                           {
                                               resetSelection();

                                               ((CategoryChild) item).setSelected(true);

                                               notifyDataSetChanged();

                                               item.handleClick();
                                           });
        }
    }

    /**
     * Finds the header in mOrigninal by identity (==, not equals) and gives its flag to the type 2
     * entries that follow it. For example, with [A, a1, a2, B, b1], tapping hidden A makes A, a1
     * and a2 visible, while B and b1 stay as they were.
     */
    private void applyClick(final ICategoryItem item, final boolean isVisible)
    {
        item.setVisible(isVisible);

        int index = 0;
        while (index < mOrigninal.size())
        {
            if (item == mOrigninal.get(index))
            {
                break;
            }

            ++index;
        }

        // item not found: start from the beginning of the list
        if (index >= mOrigninal.size())
        {
            // Setting -1 makes the pre-increment loop below start at index 0.
            index = -1;
        }

        ICategoryItem icategoryitem;
        // The loop stops at the first entry that is not a child, so only this header's own run
        // changes.
        while (++index < mOrigninal.size())
        {
            icategoryitem = mOrigninal.get(index);

            if (icategoryitem.getType() == 2)
            {
                icategoryitem.setVisible(isVisible);
            }
            else
            {
                break;
            }
        }

        // Rebuilds the displayed rows without recomputing hasChildren.
        swapListInternal();
    }

    @Override
    public int getItemCount()
    {
        return mFilteredItems.size();
    }

    @Override
    public int getItemViewType(final int position)
    {
        final ICategoryItem item = mFilteredItems.get(position);

        if (item.getType() == 2)
        {
            // The selected layout (type 3) is used only on tablets; on phones a selected child
            // keeps the ordinary child layout.
            if (item.isSelected() && UIUtils.isTablet())
            {
                return 3;
            }

            return 2;
        }

        return 1;
    }

    /**
     * Headers are always shown and children only when visible. hasChildren is true only when the
     * very next entry is a child, so [P1, c, P2] gives P1 true and P2 false.
     */
    public void swapList(final List<ICategoryItem> items)
    {
        mOrigninal = items;
        mFilteredItems.clear();
        ICategoryItem item;

        for (int index = 0; index < items.size(); ++index)
        {
            item = items.get(index);
            if (item.getType() == 1)
            {
                CategoryParent parent = (CategoryParent) item;
                final int      next   = index + 1;

                if (next < items.size() && items.get(next)
                    .getType() == 2)
                {
                    parent.setHasChildren(true);
                }
                else
                {
                    parent.setHasChildren(false);
                }

                mFilteredItems.add(item);
            }
            else if (item.isVisible())
            {
                mFilteredItems.add(item);
            }
        }

        notifyDataSetChanged();
    }

    private void swapListInternal()
    {
        // Same filtering as swapList, over the list stored by the last swapList call.
        final List<ICategoryItem> items = mOrigninal;
        mFilteredItems.clear();
        ICategoryItem item;

        for (int index = 0; index < items.size(); ++index)
        {
            item = items.get(index);
            if (item.getType() == 1)
            {
                mFilteredItems.add(item);
            }
            else if (item.isVisible())
            {
                mFilteredItems.add(item);
            }
        }

        notifyDataSetChanged();
    }

    private void resetSelection()
    {
        // Clears the flag only on children in the displayed list; hidden children keep theirs.
        for (ICategoryItem item : mFilteredItems)
        {
            if (item instanceof CategoryChild)
            {
                ((CategoryChild) item).setSelected(false);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public View      view;
        public ImageView imageView;
        public TextView  titleView;

        public ViewHolder(final View view)
        {
            super(view);

            this.view = view;

            imageView = view.findViewById(R.id.image_view);
            // The title id comes from the androidx.media R class, so each of the three row layouts
            // must use that id.
            titleView = view.findViewById(androidx.media.R.id.title);
        }
    }

}
