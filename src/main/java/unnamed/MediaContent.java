/*
 * Extends the related-content item with the "rc_content_media" table, whose media_id and
 * thumbnail_id columns point at manifest rows. Each public getter formats an SQL join of this
 * table with the manifest table, runs it through the context with this object's id bound, and
 * passes the row reader to a reader method that turns the first row into the result: a media type
 * code, a DRM content source, a manifest item or an EPUB location. The title is the caption column
 * with entities unescaped.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otRelatedContent.items.IMediaItem;

public class MediaContent extends ContentItem implements IMediaItem {

	public static Lazy2<TableDefinition> schema3;
	static {
		schema3 = new Lazy2<TableDefinition>(() -> buildSchema());
	}
	private static TableDefinition buildSchema() {
		TableDefinition tableDefinition = new TableDefinition("rc_content_media");
		tableDefinition.createColumn("caption", 1, 0);
		tableDefinition.createColumn("media_id", 2, 0);
		tableDefinition.createColumn("thumbnail_id", 2, 0);
		tableDefinition.createColumn("spine_item_id", 2, 0);
		tableDefinition.createColumn("spine_item_offset", 2, 0);
		return tableDefinition;
	}

	public MediaContent(long mObjectId, EntityDatabase db) {
		super(mObjectId, db);
	}

	public static TableDefinition getSchema() {
		return schema3.get();
	}

	@Override
	public int GetMediaType() {
		// Joins this media row to the manifest row named by media_id and selects that row's
		// media_type text.
		String sql = java.lang.String.format("        SELECT %4$s         FROM %1$s,%2$s ON %2$s.rowid=%3$s         WHERE %1$s.rowid=?     ", 
				MediaContent.getStaticTableName()
				, ManifestItem.tableName()
				, "media_id"
				, "media_type");

		// The cast is to Integer because readMediaType returns 0 rather than null when nothing
		// matches.
		return (Integer) mContext.Query(sql, BindArguments.of(GetObjectId()),
				(db, reader) -> { return readMediaType(db, reader); });
	}
	
	private static Integer readMediaType(EntityDatabase db, RowReader reader) {
		Integer result = Integer.valueOf(0);
		// The code follows the MIME prefix: image/ gives 1, video/ 2, audio/ 3; no row, a null
		// type or any other prefix gives 0. For example "video/mp4" gives 2.
		if (reader != null && reader.step()) {
			String contentType = reader.getColumnText(0);
			if (contentType != null) {
				if (RegexMatcher.matches(contentType, "^image/")) {
					return 1;
				}
				else if (RegexMatcher.matches(contentType, "^video/")) {
					return 2;
				}
				else if (RegexMatcher.matches(contentType, "^audio/")) {
					return 3;
				}
			}
		}
		return result;
	}

	@Override
	public ContentSource GetSource() {
		return loadMedia("media_id");
	}

	@Override
	public ContentSource GetThumbnail() {
		return loadMedia("thumbnail_id");
	}
	
	private ContentSource loadMedia(String fieldName) {
		// Column 0 is the product id from the metadata subquery and column 1 the identifier of the
		// manifest row named by fieldName, so source and thumbnail share this path and differ only
		// in the column passed in.
		String sql = java.lang.String.format("        SELECT (SELECT %7$s FROM %5$s WHERE %6$s=?), %4$s         FROM %1$s,%2$s ON %2$s.rowid=%3$s         WHERE %1$s.rowid=?     ", 
				MediaContent.getStaticTableName()
				, ManifestItem.tableName()
				, fieldName
				, "identifier"
				, Metadata2.tableName()
				, "key"
				, "value"
				);
		// The binding order follows the placeholders: "product_id" fills the subquery key first,
		// then the object id fills the rowid filter.
		BindArguments args = BindArguments.of("product_id", GetObjectId());

		return mContext.Query(sql, args, (db, reader) -> { return readMedia(db, reader); });
	}
	
	private static ContentSource readMedia(EntityDatabase db, RowReader reader) {
		ContentSource result = null;
		if (reader != null && reader.step()) {
			String str = reader.getColumnText(1);
			// A row without a manifest identifier gives null instead of a content source.
			if (str == null) return null;
			result = new DrmContentSource(reader.getInt64(0), str);
		}
		return result;
	}

	public final ManifestItem getMediaItem() {
		return findMediaItem("media_id");
	}

	private ManifestItem findMediaItem(String fieldName) {
		// Selects only the manifest rowid, which readMediaItem wraps as a ManifestItem on the
		// database the reader supplies.
		String sql = java.lang.String.format("        SELECT %2$s.rowid         FROM %1$s,%2$s ON %2$s.rowid=%3$s         WHERE %1$s.rowid=?     ", 
				MediaContent.getStaticTableName()
				, ManifestItem.tableName()
				, fieldName
				);
		return mContext.Query(sql, BindArguments.of(GetObjectId()), (db, reader) -> { return readMediaItem(db, reader); });
	}
	
	private static ManifestItem readMediaItem(EntityDatabase db, RowReader reader) {
		if (reader != null && reader.step()) {
			long id = reader.getInt64(0);
			return new ManifestItem(id, db);
		}
		return null;
	}

	@Override
	public otEPubLocation GetLocation() {
		// Selects, in order, spine_item_id, spine_item_offset and the product_id value from the
		// metadata table, for the single row whose rowid is bound below.
		String blockIdPath = java.lang.String.format(
				"%1$s, %2$s, (SELECT %5$s FROM %3$s WHERE %4$s='%6$s')"
				, "spine_item_id"
				, "spine_item_offset"
				, Metadata2.tableName()
				, "key"
				, "value"
				, "product_id"
				);
		MediaContent self = this;
		return mContext.Query(blockIdPath, MediaContent.getStaticTableName()
			, "rowid = ?"
			, BindArguments.of(self.GetObjectId())
			, (db, reader) -> { return self.readLocation(db, reader); });
	}
	
	private otEPubLocation readLocation(EntityDatabase db, RowReader reader) {
		otEPubLocation result = null;
		if (reader != null && reader.step()) {
			long spineId = reader.getInt64(2);
			// Column 2, the metadata subquery, must be positive and so must column 0,
			// spine_item_id, or the result is null; the location is built from column 2, column 0
			// less one and column 1.
			if (spineId <= 0) return null;
			long rcContentId = reader.getInt64(0);
			if (rcContentId > 0) {
				result = otEPubLocation.create(spineId, rcContentId - 1, reader.getInt64(1));
				// The anchor uses the object id less one; object id 8 gives [data-rgloc='7'].
				result.setAnchor(OTString.format("[%1$s='%2$d']", "data-rgloc", Long.valueOf(GetObjectId() - 1)));
			}
		}
		return result;
	}
	
	@Override
	public String GetIdref() {
		// Returns the manifest identifier of the media item, or null when the media_id join finds
		// no manifest row.
		ManifestItem item = findMediaItem("media_id");
		if (item == null)
			return null;
		return item.GetString("identifier");
	}

	public static String tableName() {
		return getStaticTableName();
	}

	public static String getStaticTableName() {
		return "rc_content_media";
	}

	@Override
	public String GetSubtitle() {
		return null;
	}

	@Override
	public String GetTableName() {
		return "rc_content_media";
	}

	@Override
	public String GetTitle() {
		return EntityUnescaper.unescapeString(GetString("caption"), null);
	}
}
