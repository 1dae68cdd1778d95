/*
 * Wraps a row of "dict_locations" and turns its stored spine item id and offset into a book
 * location and a short preview of the text there. GetLocation reads the row, asks Metadata2 for
 * the product id and builds an EPUB location anchored on the element that carries this row's id.
 * The preview is built from that location on the first GetHtmlFragment call and kept for the life
 * of the instance.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubLocation;
import core.otRelatedContent.items.IRCBookContent;

public class DictLocation extends DataObject implements IRCBookContent {
	
	public static Lazy2<TableDefinition> schema;
	static {
		schema = new Lazy2<TableDefinition>(() -> buildSchema());
	}
	private static TableDefinition buildSchema() {
		TableDefinition tableDefinition = new TableDefinition("dict_locations");
		tableDefinition.createColumn("spine_item_id", 2, 0);
		tableDefinition.createColumn("spine_item_offset", 2, 0);
		return tableDefinition;
	}

	public DictLocation(long mObjectId, EntityDatabase db) {
		super(mObjectId, db);
		DictLocation self = this;
		// The fragment is built through GetLocation only when first requested, so constructing
		// many locations runs no preview queries.
		htmlFragment = new Lazy2<String>(() -> self.buildHtmlFragment());
	}

	private Lazy2<String> htmlFragment;

	private String buildHtmlFragment() {
		return PreviewBuilder.fromLocation(ComparableObject.asType(GetLocation(), Location.class), 30).text();
	}

	public static TableDefinition getSchema() {
		return schema.get();
	}

	@Override
	public IdentifiedLocation GetLocation() {
		long spineItemId = GetInt64("spine_item_id");
		// A stored spine item id of -1 means the row has no location; the offset is not read and
		// null is returned.
		if (spineItemId == -1L) return null;
		long spineItemOffset = GetInt64("spine_item_offset");
		long productId = Metadata2.getProductId(mContext);
		// The stored spine item id is one-based and is passed on less one, so a stored 5 becomes
		// 4.
		otEPubLocation location = otEPubLocation.create(productId, spineItemId - 1L, spineItemOffset);
		// The anchor selects the element tagged with this row's id; for object id 42 it is
		// [data-dict-loc-id='42'].
		location.setAnchor(OTString.format("[data-dict-loc-id='%1$d']", Long.valueOf(GetObjectId())));
		return location;
	}

	@Override
	public String GetHtmlFragment() {
		return htmlFragment.get();
	}

	@Override
	public HistoryRecord GetDocument() {
		long productId = Metadata2.getProductId(mContext);
		// The document is looked up in the library cache by the product id read from the metadata
		// table.
		return otLibrary.getInstance().getDocumentCached(productId);
	}

	public static String tableName() {
		return "dict_locations";
	}

	@Override
	public String GetSubtitle() {
		return null;
	}

	@Override
	public String GetTableName() {
		return "dict_locations";
	}

	@Override
	public String GetTitle() {
		return null;
	}

}
