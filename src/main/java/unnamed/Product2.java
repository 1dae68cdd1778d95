/*
 * Opens a book file as a SQLite data context and presents it as an Audiobook. One DataModel is
 * built from the Author, Metadata, Narrator, TocEntry, BookRow, Chapter, Verse and Track schemas
 * and shared by every instance. Title, product id, total length, file size, timing calculator and
 * root contents node are each held in a Lazy2 set up in the constructor. Tracks, authors and
 * narrators are queried again on every call.
 */
package unnamed;

import core.otFoundation.image.otImage;

public class Product2 extends SqliteDataContext implements Audiobook {
	private String loadTitle() {
		return Metadata.getString(this, "Title");
	}
	
	private Long loadProductId() {
		return Metadata.getInt64(this, "ProductId");
	}
	
	private Long loadLength() {
		// Sums the Length column over all rows of Tracks; loadFileSize does the same for FileSize.
		return Query(String.format("SUM(%1$s)", "Length"), Track.tableName(), SqliteDataContext.ScalarInt64).longValue();
	}
	
	private Long loadFileSize() {
		return Query(String.format("SUM(%1$s)", "FileSize"), Track.tableName(), SqliteDataContext.ScalarInt64).longValue();
	}
	
	static Lazy2<DataModel> sharedModel = new Lazy2<DataModel>(() -> createDataModel());
	
	private static DataModel createDataModel() {
		DataModel model = new DataModel();
		
		model.addTable(Author.getSchema());
		model.addTable(Metadata.getSchema());
		model.addTable(Narrator.getSchema());
		model.addTable(TocEntry.getSchema());
		
		// BookRow, Chapter and Verse form a chain in which each table links one way to the table
		// above it, and each parent is added to the model before the child that links to it.
		TableDefinition subject = BookRow.getTableDefinition();
		TableDefinition series = Chapter.getTableDefinition();
		TableDefinition language = Verse.getTableDefinition();
		
		model.addTable(subject);
		series.linkTablesOneWay(subject, 0, 3);
		
		model.addTable(series);
		language.linkTablesOneWay(series, 0, 3);
		model.addTable(language);
		
		TableDefinition tracks = Track.getSchema();
		// Tracks link both ways to authors and narrators through linkTable, while contents entries
		// and verses link one way to tracks; the tracks table is added last, after these links are
		// set.
		tracks.linkTable(Author.getSchema(), 0, 0);
		tracks.linkTable(Narrator.getSchema(), 0, 0);
		
		TocEntry.getSchema().linkTablesOneWay(tracks, 0, 3);
		language.linkTablesOneWay(tracks, 0, 3);
		model.addTable(tracks);
		
		return model;
	}
	
	@Override
	public DataModel GetDataModel() {
		return Product2.dataModel();
	}
	
	public static DataModel dataModel() {
		return sharedModel.get();
	}
	
	@Override
	public boolean Equals(Object other) {
		// Equal only when the other object is a Product2 with the same product id, so comparing
		// forces both lazy product-id loads.
		Product2 otherProduct = other instanceof AudioBook ? ComparableObject.asType((AudioBook) other, Product2.class) : null;
		return otherProduct != null && otherProduct.getProductId() == getProductId();
	}

	private Lazy2<String> title;	
	private Lazy2<Long> productId;
	private Lazy2<Long> length;
	public Lazy2<Long> fileSize;
	private Lazy2<AudioTimingCalculator> toc;
	private Lazy2<RootToc> rootToc;
	
	public Product2(FileEntry ferd) {
		super(ferd);
		title = new Lazy2<String>(() -> loadTitle());
		productId = new Lazy2<Long>(() -> loadProductId());
		length = new Lazy2<Long>(() -> loadLength());
		fileSize = new Lazy2<>(() -> loadFileSize());
		toc = new Lazy2<>(() -> new AudioTimingCalculator(this));
		rootToc = new Lazy2<>(() -> new RootToc(this));
	}
	
	public final long getProductId() {
		return productId.get();
	}
	
	@Override
	public final String getTitle() {
		return title.get();
	}

	@Override
	public final long getLength() {
		return length.get();
	}	
	
	@Override
	public final TypedArray2<AudioTrack> getTracks() {		
		// A null filter and null arguments select every row of Tracks.
		return GetEntities(AudioTrack.class, Query(Track.tableName(), (String) null, (TypedArray2) null), Product2::newTrack);
	}
	
	private static AudioTrack newTrack(EntityDatabase context, Long oid) {
		return new Track(oid, context);
	}
	
	@Override
	public final AudioTrack getTrack(long id) {
		return GetEntity(Track.tableName(), id, Product2::trackFromRow);
	}
	
	private static Track trackFromRow(Long oid, EntityDatabase context) {
		return new Track(oid, context);
	}

	@Override
	public final TypedArray2<Named> getAuthors() {
		return GetEntities(Named.class, Query(Author.tableName(), "Name"), Product2::newAuthor);
	}
	
	private static Named newAuthor(EntityDatabase context, Long oid) {
		return new Author(oid, context);		
	}

	@Override
	public final TypedArray2<Named> getNarrators() {
		return GetEntities(Named.class, Query(Narrator.tableName(), "Name"), Product2::newNarrator);
	}
	
	private static Named newNarrator(EntityDatabase context, Long oid) {
		return new Narrator(oid, context);
	}

	@Override
	public final CoverImage getCoverImage(boolean useDefault) {
		// With useDefault, a default cover for this product id wins; otherwise, or when none
		// exists, the CoverImage metadata value is decoded as a data URI, and null is returned if
		// that fails.
		long id = getProductId();
		if (useDefault) {
			CoverImage def = CoverImage.getDefaultCover(id);
			if (def != null) {
				return def;
			}
		}
		
		otImage image = otImage.ImageFromDataUri(Metadata.getString(this, "CoverImage"));
		if (image == null) {
			return null;
		}		
		return new CoverImage(id, image, false);
	}	
	
	public final LongBlockData getTextProductIds() {
		// TextProductIds is one comma-separated string, so "12,34" becomes the ids 12 and 34.
		PcList<LongValue> rawIds = new OTString(Metadata.getString(this, "TextProductIds")).explodeToLongs(',');
		TypedList<Long> longIds = new TypedList<>(Long.class);
		for (LongValue id : rawIds) {
			longIds.Append(id.getValue());			
		}
		
		return new LongBlock(longIds);
	}
		
	@Override
	public final AudioTimingCalculator getCalculator() {
		return toc.get();
	}
	
	@Override
	public final boolean isBible() {
		return hasResourceType("bible");
	}

	// Splits the pipe-separated ResourceTypeFlags metadata value and looks for a matching flag
	@SuppressWarnings("null")
	private boolean hasResourceType(String type) {
		// The recursive CTE moves the text before the first pipe into word and keeps the rest in
		// remain, stopping once no pipe is left. For "audio|bible" it yields audio and bible, so a
		// LIKE match on "bible" finds a row.
		return Query(String.format(
				"        WITH split(hasPipe, remain, word) AS (           " +
				"SELECT 1, %3$s, NULL FROM %1$s WHERE %2$s = 'ResourceTypeFlags'           " + 
				"UNION ALL           " +
				"SELECT instr(remain, '|'), substr(remain, instr(remain, '|') + 1), CASE WHEN instr(remain, '|') THEN substr(remain, 0, instr(remain, '|')) ELSE remain END           " +
				"FROM split           " +
				"WHERE hasPipe         )         " +
				"SELECT word FROM split WHERE word LIKE ?     ",
				Metadata.tableName(), "Key", "Value"), 
				BindArguments.of(type),
				Product2::readBoolean)
				.booleanValue();
	}
	
	private static Boolean readBoolean(final EntityDatabase context, final RowReader row) {
		// True when the query yields at least one row; a null reader counts as no match.
		return row != null && row.step();
	}

	@Override
	public final ContentsEntry getRootToc() {
		return rootToc.get();
	}

	@Override
	public final Audiobook getAudiobook() {
		if (hasResourceType("bible")) {
			return this;
		}
		
		return null;
	}

	@Override
	public int GetExpectedVersion() {
		return 1;
	}
}
