/*
 * Holds one titled section with a url and an ordered list of DaySegment items filled through
 * addItem; getItems returns the list itself, so segments appended later are visible to earlier
 * callers.
 */
package unnamed;

public final class Section extends ComparableObject implements DailyBreakdown {
	private AudioBook owner;
	private String title;
	private String url;	
	private Category2 kind;
	private TypedList<DaySegment> items;
	
	public Section(AudioBook owner, String title, String url, Category2 kind) {
		this.owner = owner;
		this.title = title;
		this.url = url;
		this.kind = kind;
		this.items = new TypedList<DaySegment>(DaySegment.class);
	}

	@Override
	public final String getTitle() {
		return title;
	}

	@Override
	public final String getUrl() {
		return url;
	}
	
	@Override
	public final IndexedIterable<DaySegment> getItems() {
		return items;
	}
	
	public final void addItem(DaySegment newItem) {
		items.Append(newItem);
	}	
}
