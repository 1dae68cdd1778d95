/*
 * Builds a horizontal row of tappable toolbar slots from a menu resource and sends taps onto the
 * UX event bus. init inflates the menu named by the first toolbar styleable attribute, falling
 * back to R.menu.nux_main_toolbar_menu. It fills mSlots with one leading main-menu slot and then
 * one slot per menu item, and tags each slot view with its array index. onLayout calls updateIcons
 * before every layout pass, so each slot image follows the current theme, lock state and ribbon
 * flag. onClick turns the tag back into a slot id, and handleClick posts either a drawer toggle or
 * a MainMenuClick.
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
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.BadgeEvent;
import quabevio.melvovio.UXControl.events.MainMenuClick;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.events.UXToggleDrawerEvent;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.fragments.ToolbarFragment;

public class ExtendedToolbarPortrait extends ExtendedToolbar implements View.OnClickListener {
    /**
     * Logging Tag
     */
    private static final String TAG = "ExtendedToolbarPortrait";

    /**
     * Horizontal SOT ViewGroup
     * @param context
     */

    public ExtendedToolbarPortrait(Context context) {
        super(context);
        // Each constructor ends with init, so mSlots and the slot views exist before the first
        // onLayout calls updateIcons.
        init(context, null);
    }

    public ExtendedToolbarPortrait(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExtendedToolbarPortrait(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ExtendedToolbarPortrait(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Builds one slot for the main menu plus one slot per item of the toolbar menu.
     *
     * @param context
     */
    private void init(Context context, AttributeSet attrs) {
        // Both flags start true; updateIcons later recomputes isStoreIconVisible from whether a
        // slot with the store id exists.
        isRibbonVisible = true;
        isStoreIconVisible = true;

        setOrientation(LinearLayout.HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(context);

        int menuId;
        // Index 0 of this styleable is read below as the menu resource, and the finally block
        // recycles the TypedArray even if inflation throws.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.toolbar);
        try {
            menuId = a.getResourceId(0, R.menu.nux_main_toolbar_menu);
            // The PopupMenu serves here only to inflate the menu resource into a Menu; this method
            // never shows it.
            PopupMenu menu = new PopupMenu(getContext(), this);
            menu.inflate(menuId);

            // Add a menu slot for the main menu also
            Menu menuItemList = menu.getMenu();
            // One extra slot goes to the main menu: a menu with 6 items gives 7 slots, index 0 for
            // the main menu and 1 to 6 for the items.
            final int totalSlots = menuItemList.size() + 1;
            mSlots = new Slot[totalSlots];
            for (int i = 0; i < totalSlots; i++) {
                mSlots[i] = new Slot();
            }

            // main menu
            int index = 0;
            // Inflated with attachToRoot false so the slot can be tagged and wired before addView;
            // the badge view lives inside this main-menu layout.
            FrameLayout slot = (FrameLayout) inflater.inflate(R.layout.nux_toolbar_menu_icon_item, this, false);
            mMenuBadge = slot.findViewById(R.id.menu_badge_portrait);

            // The tag holds the slot index, and onClick casts it back to int to find the Slot, so
            // tags and array positions must stay aligned.
            slot.setTag(index);
            slot.setOnClickListener(this);
            addView(slot);
            mSlots[index].container = slot;
            mSlots[index].icon = slot.findViewById(R.id.image_view);
            mSlots[index++].id = R.id.menu;

            for( ;index < totalSlots; index++) {
                // Menu item positions are one less than slot indices because slot 0 is the main
                // menu.
                int id = menuItemList.getItem(index - 1).getItemId();
                // The lock item gets its own layout; every other item shares the portrait item
                // layout.
                if (id == R.id.toolbar_lock) {
                    slot = (FrameLayout) inflater.inflate(R.layout.nux_toolbar_menu_item_portrait_lock, this, false);
                } else {
                    slot = (FrameLayout) inflater.inflate(R.layout.nux_toolbar_menu_item_portrait, this, false);
                }

                slot.setTag(index);
                slot.setOnClickListener(this);
                addView(slot);
                mSlots[index].container = slot;
                mSlots[index].icon = slot.findViewById(R.id.image_view);
                mSlots[index].id = id;
            }

            // These fixed positions assume the menu resource order, and the menu must have at
            // least six items or mSlots[6] throws ArrayIndexOutOfBoundsException.
            mLibrarySlot = mSlots[1]; // please be careful if you ever change the layout
            mRibbonSlot = mSlots[6]; // please be careful if you ever change the layout
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Icons are refreshed before the superclass lays out, so a changed lock or ribbon state
        // shows on the next layout pass.
        updateIcons();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void updateIcons() {
        TypedValue outValue = new TypedValue();
        // Reset on each pass, so the flag ends true only if some slot has the store id.
        isStoreIconVisible = false;
        for (int i = 0; i < mSlots.length; i++) {
            switch (mSlots[i].id) {
                case R.id.menu:
                    getContext().getTheme().resolveAttribute(R.attr.otToolbarMenu, outValue, true);
                    break;
                case R.id.library:
                    getContext().getTheme().resolveAttribute(R.attr.otToolbarLibrary, outValue, true);
                    break;
                case R.id.daily_reading:
                    getContext().getTheme().resolveAttribute(R.attr.otToolbarDailyReading, outValue, true);
                    break;
                case R.id.search:
                    getContext().getTheme().resolveAttribute(R.attr.otToolbarSearch, outValue, true);
                    break;
                case R.id.store:
                    isStoreIconVisible = true;
                    getContext().getTheme().resolveAttribute(R.attr.otToolbarStore, outValue, true);
                    break;
                case R.id.display_settings:
                    getContext().getTheme().resolveAttribute(R.attr.otToolbarDisplaySettings, outValue, true);
                    break;
                case R.id.toolbar_lock:
                    // The lock icon follows the state read from ToolbarFragment.isToolbarLocked at
                    // layout time.
                    if (ToolbarFragment.isToolbarLocked(getContext())) {
                        getContext().getTheme().resolveAttribute(R.attr.otLockedIcon, outValue, true);
                    }
                    else {
                        getContext().getTheme().resolveAttribute(R.attr.otUnlockedIcon, outValue, true);
                    }
                    break;
                case R.id.book_ribbon:
                    if (isRibbonVisible) {
                        getContext().getTheme().resolveAttribute(R.attr.otToolbarRibbonActive, outValue, true);
                    }
                    else {
                        getContext().getTheme().resolveAttribute(R.attr.otToolbarRibbon, outValue, true);
                    }
                    break;
                default:
                    // continue skips setImageResource below, so slots with other ids keep whatever
                    // image their layout gave them.
                    continue;
            }

            // With resolveRefs true, resolveAttribute leaves the drawable id in resourceId.
            mSlots[i].icon.setImageResource(outValue.resourceId);
            mSlots[i].icon.invalidate();
        }
    }

    @Override
    public void onClick(View pressedSlot) {
        // The tag set in init is a boxed Integer index into mSlots.
        final int index = (int) pressedSlot.getTag();

        handleClick(pressedSlot, mSlots[index].id);
    }

    /**
     * pressedSlot is null when the call comes from mItemClickListener; only the MainMenuClick
     * branch passes it on.
     */
    public void handleClick(View pressedSlot, int id) {
        // the main menu is special -- it opens the drawer
        if (id == R.id.menu) {
            FlurryDelegate.Companion.logEvent("MainToolbar - Open Main Menu");
            UXEventBus.getDefault().post(new UXToggleDrawerEvent());
        } else {
            UXEventBus.getDefault().post(new MainMenuClick(pressedSlot, id));
        }
    }

    private PopupMenu.OnMenuItemClickListener mItemClickListener = item -> {
        int id = item.getItemId();
        handleClick(null, id);
        // Returning false reports the item click to PopupMenu as not consumed.
        return false;
    };


    /**
     *
     * When the BadgeEvent is received, we just toggle the visibility of the notification TextView
     */
    public void onEvent(BadgeEvent badge) {
        // GONE rather than INVISIBLE, so a hidden badge takes no space.
        int viz = badge.visible ? View.VISIBLE : View.GONE;
        mMenuBadge.setVisibility(viz);
        mMenuBadge.setText(badge.unread);
    }

    @Override
    public boolean isBadgeVisible() {
        // True only for VISIBLE; both INVISIBLE and GONE count as hidden.
        return mMenuBadge.getVisibility() == View.VISIBLE;
    }
}
