/*
 * Pairs a display title with a product collection for the category list; the list sets the
 * visibility and selection flags from outside and reads them back through ICategoryItem, while a
 * click only posts an event and changes neither flag.
 */
package quabevio.melvovio.fragments.library.data;

import quabevio.melvovio.fragments.library.LibraryCategoriesFragment;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;

import unnamed.ProductListSource;

/**
 * A selectable category row; every instance reports type 2. A click announces its collection on
 * the library bus.
 */
public class CategoryChild implements ICategoryItem {

    private String mTitle;
    private ProductListSource mCollection;
    /**
     * Both flags start false, so a new row is hidden and unselected until they are set.
     */
    private boolean isVisible;
    private boolean isSelected;

    public CategoryChild(String title, ProductListSource collection) {
        this.mTitle = title;
        this.mCollection = collection;
    }

    public ProductListSource getCollection() {
        return mCollection;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void handleClick() {
        // A fresh event is posted on each click, carrying the collection as it was given, even
        // null.
        EventBusLibrary.getDefault().post(new LibraryCategoriesFragment.CategoryClicked(mCollection));
    }

    @Override
    public int getType() {
        return 2;
    }
}
