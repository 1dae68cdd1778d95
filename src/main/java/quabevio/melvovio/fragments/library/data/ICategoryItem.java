package quabevio.melvovio.fragments.library.data;

/**
 * A row of the library's category list: type 1 is a header (CategoryParent), type 2 a category
 * (CategoryChild).
 */
public interface ICategoryItem {
    String getTitle();
    boolean isVisible();
    void setVisible(boolean isVisible);
    boolean isSelected();
    void handleClick();
    int getType();
}
