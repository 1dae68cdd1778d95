/*
 * Keeps a list of bookmarks for one related item, guarded by one lock. Any change to the list
 * clears the sorted flag and the cached text. Readers then sort the list in place the first time
 * they ask for sorted items. The lexicon key is a snippet built from the sorted list and cached
 * until the next change.
 */
package unnamed;

public class ContentItemList extends ComparableObject implements LocatedRelatedItem {
    protected String cachedText;
    protected TypedList<Bookmark> items;
    protected long relatedId;
    protected boolean sorted;

    /**
     * Guards items, sorted and cachedText; every accessor below synchronizes on it.
     */
    protected Object lock = new Object();

    // Section: Lifetime

    public ContentItemList(long relatedId) {
        this.relatedId = relatedId;
        this.cachedText = null;
        this.sorted = false;
        this.items = new TypedList<>(Bookmark.class);
    }

    // Section: Access

    public final Bookmark getFirstItem() {
        synchronized (this.lock) {
            return this.items.Length() > 0 ? this.items.GetAt(0) : null;
        }
    }

    public final void setItems(TypedList<Bookmark> items) {
        synchronized (this.lock) {
            this.items.Clear();
            this.addItems(items);
        }
    }

    public final void addItems(TypedList<Bookmark> items) {
        synchronized (this.lock) {
            // Clearing these forces the next sorted read to re-sort and the next lexicon key to
            // rebuild its snippet.
            this.sorted = false;
            this.cachedText = null;
            for (Bookmark el : items) {
                this.items.Append(el);
            }

        }
    }

    public final TypedList<Bookmark> getItems(boolean sort) {
        synchronized (this.lock) {
            if (sort && !this.sorted) {
                // Sorting copies the items through a sorted collection, then refills the same
                // list, so references held to it see the new order.
                SortedSetCollection<Bookmark> temp = new SortedSetCollection<>();
                for (Bookmark el : this.items) {
                    temp. sorted. add(el);
                }

                this.items.Clear();

                for (Bookmark el : temp) {
                    this.items.Append(el);
                }

                this.sorted = true;
            }

            return this.items;
        }
    }

    @Override
    public final String getLexiconKey() {
        return buildText(new CancelToken());
    }

    // Section: Querying

    private String buildText(CancelToken cancel) {
        synchronized (this.lock) {
            // An empty cached string counts as missing, so an empty snippet is rebuilt on every
            // call.
            if (this.cachedText == null || this.cachedText.length() == 0) {
                {
                    // getItems(true) takes the same lock again, which Java allows, and sorts
                    // before the snippet is built.
                    this.cachedText = PassageSnippet.buildSnippet(this.getItems(true), cancel);
                }

            }

            return this.cachedText;
        }
    }

    @Override
    public final Location getLocation() {
        // Before any sorted read, this is the first bookmark in insertion order, not in sorted
        // order.
        Bookmark first = this.getFirstItem();
        if (first == null) {
            return null;
        }

        return first.findWordLocation();
    }

    @Override
    public String GetTitle() {
        return null;
    }

    @Override
    public String GetSubtitle() {
        return null;
    }
}
