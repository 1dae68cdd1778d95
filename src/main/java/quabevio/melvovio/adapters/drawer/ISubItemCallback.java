package quabevio.melvovio.adapters.drawer;

import quabevio.melvovio.views.MainDrawerLayout;

/**
 * What a drawer row asks of the adapter that holds it: the drawer's state and size, the selected
 * row, and refreshes of a row once its data has loaded.
 */
public interface ISubItemCallback {
    boolean isDrawerOpen();

    void setSelectedIndex(int index);

    int getSelectedIndex();

    int getDrawerWidth();

    MainDrawerLayout getDrawerLayout();

    void refreshListItem(DrawerListItem activeItem);

    void notifyItemChanged(DrawerExpandedItem item);
}
