/*
 * Fills the toolbar with one slot per item of a popup-menu resource. On each layout pass it
 * rebuilds the PopupMenu, gives the slots the menu ids in menu order, and turns the slots that
 * don't fit into overflow: the last slot becomes the overflow button and earlier items shift
 * toward the end behind leading empty slots. Ids that land in a slot are removed from the popup,
 * so the popup holds only the items that didn't fit. updateIcons draws each slot from theme
 * attributes. Slot taps and popup item taps both go through handleClick, which posts a
 * MainMenuClick and opens the popup for the overflow slot.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.BadgeEvent;
import quabevio.melvovio.UXControl.events.MainMenuClick;
import quabevio.melvovio.UXControl.events.ToolbarResizeEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.util.ActivityManager;

public class ExtendedToolbarLandscape extends ExtendedToolbar implements View.OnClickListener
{

    private static final String TAG = "ExtendedToolbarLandscape";

    /**
     * Set in init and again on every layout pass, both times from min_touchable_size.
     */
    private int mIconWidth;

    /**
     * Comes from attribute index 0 of the toolbar styleable, with nux_main_toolbar_menu as the
     * default. onLayout inflates it again, so mSlots.length always equals its item count.
     */
    private int         mMenuResId;
    private PopupMenu   mPopupMenu;
    private Menu        mMenu;

    public ExtendedToolbarLandscape(Context context)
    {
        super(context);
        init(context, null);
    }

    public ExtendedToolbarLandscape(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public ExtendedToolbarLandscape(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ExtendedToolbarLandscape(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        mIconWidth = (int)context.getResources().getDimension(R.dimen.min_touchable_size);
        LayoutInflater inflater = LayoutInflater.from(context);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.toolbar);
        try
        {
            mMenuResId = a.getResourceId(0, R.menu.nux_main_toolbar_menu);
            // This first popup only supplies the item count and ids for building slots; onLayout
            // replaces it and also attaches the item click listener.
            mPopupMenu = new PopupMenu(getContext(), this);
            mPopupMenu.inflate(mMenuResId);
            mMenu = mPopupMenu.getMenu();

            int menuSize = mMenu.size();
            mSlots = new Slot[menuSize];

            // initialize slots
            for (int i = 0; i < menuSize; i++)
                mSlots[i] = new Slot();

            // initialize slot layouts
            for (int i = 0; i < menuSize; i++)
            {
                FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.nux_toolbar_menu_item, this, false);
                // The tag is the slot index, which onClick uses to read whatever id that slot
                // holds at the time of the tap.
                layout.setTag(i);
                layout.setOnClickListener(this);
                addView(layout);

                mSlots[i].container = layout;
                mSlots[i].icon = (ImageView)layout.findViewById(R.id.image_view);
                mSlots[i].id = mMenu.getItem(i).getItemId();
            }

            // Until the first layout pass, the last slot counts as the ribbon slot.
            mRibbonSlot = mSlots[mSlots.length - 1];
        }
        finally
        {
            a.recycle();
        }
    }

    /***
     * Overriding the onLayout method is specifically for slot calculation.
     *
     * In terms of slots, Slot.id will take on a resource id or a constant.  If the icons don't fit, the last slot
     * becomes the overflow button, the first slot is left empty and the remaining items are shifted towards the end
     * until they fit.  Items that end up in a slot are removed from the overflow menu.
     *
     * Slots hold their respective icons and listen and handle onClick events.  If an overflow menu slot is tapped, the
     * toolbar will allow the overflow menu to be displayed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int width = getMeasuredWidth();
        // Rebuilding the popup on each pass restores items that the previous pass removed, so the
        // overflow always reflects the current width.
        mPopupMenu = new PopupMenu(getContext(), this);
        mPopupMenu.setOnMenuItemClickListener(mItemClickListener);
        mPopupMenu.inflate(mMenuResId);
        mMenu = mPopupMenu.getMenu();

        int numberOfItems = mMenu.size();
        for (int i = 0; i < numberOfItems; i++)
        {
            // Makes every slot visible again and restores the unshifted ids; updateIcons later
            // hides the empty and toolbar_lock slots again.
            mSlots[i].container.setVisibility(VISIBLE);
            mSlots[i].id = mMenu.getItem(i).getItemId();

            // mLibrarySlot starts from the unshifted order and is updated after any overflow shifting below.
            if(mSlots[i].id == R.id.library)
                mLibrarySlot = mSlots[i];
        }

        int iconWidth = (int)getContext().getResources()
                .getDimension(R.dimen.min_touchable_size);
        mIconWidth = iconWidth;

        // Every child is assumed to be a fixed-width icon slot, so the needed width is the child
        // count times the icon width.
        int minimumSlotWidth = getChildCount() * iconWidth;

        int overflowButtonIndex = numberOfItems - 1;
        //should always have 3 items
        int libraryButtonIndex  = numberOfItems - 3;

        int offset = 0;
        // Example with five items a b c d e: the overflow branch gives EMPTY a b e OVERFLOW,
        // leaving c and d in the popup. If it is still too wide, the loop below gives EMPTY EMPTY
        // a e OVERFLOW and sends b to the popup as well.
        if (minimumSlotWidth > width)
        {
            // The last item moves into the second-to-last slot, which becomes the ribbon slot,
            // because the last slot is taken by the overflow button.
            mSlots[overflowButtonIndex - 1].id = mSlots[overflowButtonIndex].id;
            mRibbonSlot = mSlots[overflowButtonIndex - 1];
            mSlots[overflowButtonIndex].id = MENU_OVERFLOW; // always set the overflow button
            for (int i = libraryButtonIndex; i > 0; i--)
                mSlots[i].id = mSlots[i - 1].id;
            mSlots[0].id = MENU_EMPTY; // slot should be empty

            // Each slot turned empty is treated as freeing one icon width in the fit test.
            minimumSlotWidth -= iconWidth;
            offset = 1;
        }
        else
        {
            mRibbonSlot = mSlots[overflowButtonIndex];

        }

        // Each round shifts the items at libraryButtonIndex and below one slot further toward the
        // end, adding one more leading empty slot. offset is at least 1 here, so i - 1 never drops
        // below 0.
        while (minimumSlotWidth > width && offset < libraryButtonIndex)
        {
            for (int i = libraryButtonIndex; i >= offset; i--)
                mSlots[i].id = mSlots[i - 1].id;

            minimumSlotWidth -= iconWidth;
            offset++;
        }

        // Fixes every slot at the icon width and removes each real id still in a slot from the
        // popup; the sentinels are skipped because they are not menu ids.
        for (int i = 0; i < numberOfItems; i++)
        {
            mSlots[i].container.getLayoutParams().width = iconWidth;
            if (mSlots[i].id == R.id.library)
                mLibrarySlot = mSlots[i];
            if (mSlots[i].id != MENU_EMPTY && mSlots[i].id != MENU_OVERFLOW)
                mMenu.removeItem(mSlots[i].id);
        }

        updateIcons();
        // Other listeners learn the slot width chosen by this pass.
        UXEventBus.getDefault().post(new ToolbarResizeEvent(iconWidth));

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void updateIcons()
    {
        TypedValue value = new TypedValue();
        // Reset before the scan, so it is true only if some slot currently holds the store id.
        isStoreIconVisible = false;
        for (int i = 0; i < mSlots.length; i++)
        {
            switch (mSlots[i].id)
            {
                case MENU_OVERFLOW:
                    getContext().getTheme().resolveAttribute(R.attr.otPrimaryOverflowIcon, value, true);
                    mSlots[i].icon.setImageResource(value.resourceId);
                    mSlots[i].icon.invalidate();
                    break;
                // INVISIBLE still takes up space, so the empty slot keeps its width and the items
                // stay shifted.
                case MENU_EMPTY:
                    mSlots[i].container.setVisibility(INVISIBLE);
                    mSlots[i].container.invalidate();
                    break;
                case R.id.library:
                    getContext().getTheme().resolveAttribute(R.attr.otToolbarLibrary, value, true);
                    mSlots[i].icon.setImageResource(value.resourceId);
                    mSlots[i].icon.invalidate();
                    break;
                // The lock item's slot is removed from the row entirely with GONE.
                case R.id.toolbar_lock:
                    mSlots[i].container.setVisibility(GONE);
                    mSlots[i].container.invalidate();
                    break;
                case R.id.daily_reading:
                    getContext().getTheme().resolveAttribute(R.attr.otToolbarDailyReading, value, true);
                    mSlots[i].icon.setImageResource(value.resourceId);
                    mSlots[i].icon.invalidate();
                    break;
                case R.id.search:
                    getContext().getTheme().resolveAttribute(R.attr.otToolbarSearch, value, true);
                    mSlots[i].icon.setImageResource(value.resourceId);
                    mSlots[i].icon.invalidate();
                    break;
                case R.id.display_settings:
                    getContext().getTheme().resolveAttribute(R.attr.otToolbarDisplaySettings, value, true);
                    mSlots[i].icon.setImageResource(value.resourceId);
                    mSlots[i].icon.invalidate();
                    break;
                // The ribbon icon follows isRibbonVisible, so the state set by toggleRibbon
                // survives a layout pass.
                case R.id.book_ribbon:
                    if (isRibbonVisible)
                    {
                        getContext().getTheme().resolveAttribute(R.attr.otToolbarRibbonActive, value, true);
                    }
                    else
                    {
                        getContext().getTheme().resolveAttribute(R.attr.otToolbarRibbon, value, true);
                    }
                    mSlots[i].icon.setImageResource(value.resourceId);
                    mSlots[i].icon.invalidate();
                    break;
                case R.id.store:
                    isStoreIconVisible = true;
                    getContext().getTheme().resolveAttribute(R.attr.otToolbarStore, value, true);
                    mSlots[i].icon.setImageResource(value.resourceId);
                    mSlots[i].icon.invalidate();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Because the tag holds the slot index, the same container can post different ids after a
        // layout pass shifts them.
        int index = (Integer)v.getTag();
        handleClick(v, mSlots[index].id);
    }

    /**
     * Posts the click for any id; only the overflow id also shows the popup, which holds the items
     * that did not fit.
     */
    public void handleClick(View v, int id)
    {
        UXEventBus.getDefault().post(new MainMenuClick(v, id));
        if(id == MENU_OVERFLOW)
            mPopupMenu.show();
    }

    /**
     * Popup clicks go through handleClick with a null view; returning false reports the click as
     * not consumed.
     */
    private PopupMenu.OnMenuItemClickListener mItemClickListener = item ->
    {
        handleClick(null, item.getItemId());
        return false;
    };

    public void onEvent(BadgeEvent badgeEvent)
    {
        int visibility = badgeEvent.visible ? VISIBLE : GONE;

        // The badge view is looked up once through the main activity's toolbar fragment and then
        // cached for later events.
        if(mMenuBadge == null)
            mMenuBadge = ActivityManager.Instance()
                    .GetAsQuabeVioMainActivity()
                    .getToolbarFragment()
                    .getLandscapeBadge();

        mMenuBadge.setVisibility(visibility);
        mMenuBadge.setText(badgeEvent.unread);
    }

    /**
     * Uses the same lazy badge lookup as onEvent, so it works before any BadgeEvent has arrived.
     */
    @Override
    public boolean isBadgeVisible()
    {
        if (mMenuBadge == null)
            mMenuBadge = ActivityManager.Instance()
                    .GetAsQuabeVioMainActivity()
                    .getToolbarFragment()
                    .getLandscapeBadge();

        return mMenuBadge.getVisibility() == View.VISIBLE;
    }
}
