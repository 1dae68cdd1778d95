package quabevio.melvovio.adapters;

/**
 * Told which item of an ArrayLoaderAdapter was tapped.
 */
public interface ItemClickHandler<TItem> {
    void onItemClicked(TItem item);
}
