/*
 * A header row in the category list with type code 1 that holds a title, a visibility flag and a
 * has-children flag. It never reports itself selected, and it does nothing when clicked.
 */
package quabevio.melvovio.fragments.library.data;

public class CategoryParent implements ICategoryItem {

    private String mTitle;
    private boolean isVisible;
    /**
     * This is set only through setHasChildren and defaults to false, so a new parent reports no
     * children until it is told otherwise.
     */
    private boolean children;

    public CategoryParent(String title) {
        this.mTitle = title;
    }

    public void setHasChildren(boolean hasChildren) {
        this.children = hasChildren;
    }

    public boolean hasChildren() {
        return this.children;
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
        return false;
    }

    @Override
    public void handleClick() {

    }

    @Override
    public int getType() {
        return 1;
    }
}
