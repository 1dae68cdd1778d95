/*
 * Maps a row of the Tracks table to an AudioTrack and reads its title, length and location path
 * straight from its columns. The product id is not stored on the row: it comes from the owning
 * Product2 when the context is one, otherwise from the ProductId metadata entry. Two tracks are
 * equal only with the same product id and the same object id.
 */
package unnamed;

public class Track extends DataObject implements AudioTrack {
	public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(Track::createSchema);
	
	private static TableDefinition createSchema() {
		TableDefinition table = new TableDefinition("Tracks");
		table.createColumn("Title", 1, 0);
		table.createColumn("Length", 4, 0);
		table.createColumn("Location", 1, 0);
		return table;
	}
	
	public static TableDefinition getSchema() {
		return schema.get();
	}
	
	private Lazy2<String> location;	

	@Override
	public boolean Equals(Object obj) {
		Track other = obj instanceof AudioTrack ? ComparableObject.asType((AudioTrack) obj, Track.class) : null;
		return other != null && other.getProductId() == getProductId() && other.GetObjectId() == GetObjectId();
	}

	public Track(long objectId, EntityDatabase context) {
		super(objectId, context);
		location = new Lazy2<>(this::loadLocation);
	}
	
	public static Track newTrack(long oid, EntityDatabase context) {
		return new Track(oid, context);
	}
	
	@Override
	public String GetTableName() { return tableName(); }

	@Override
	public final String getTitle() {
		return GetString("Title");
	}	

	@Override
	public final long getLength() {
		return GetInt64("Length");
	}

	@Override
	public final String getLocationPath() {
		return GetString("Location");
	}

	@Override
	public final long getId() {
		return GetObjectId();
	}

	@Override
	public final long getProductId() {
		// A Product2 context reuses its lazily loaded product id; other contexts read the metadata
		// on every call.
		Product2 product = ComparableObject.asType(mContext, Product2.class);
		if (product != null) {
			return product.getProductId();
		}
		
		return Metadata.getInt64(mContext, "ProductId");
	}
	
	private String loadLocation() {
		return GetString("Location");
	}

	public static String tableName() { return "Tracks"; }
}
