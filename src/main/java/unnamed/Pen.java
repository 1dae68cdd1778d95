/*
 * Highlighter row in the "highlighters" table, read and written through the inherited column
 * accessors. Loading an existing row runs migrateLegacyBrush, which fills pen_thickness and
 * highlight_type from the older brush_id, while the two setters keep brush_id in step through
 * syncBrushId. getSchema must run before GetTableName, which reads the static schema field
 * directly.
 */
package unnamed;

public class Pen extends ManagedDataObject2 implements JsonConvertible
{
	public static TableDefinition schema;
	
	public Pen()
	{
		this.colorCache = null;
		this.colorCached = false;
		this.cachedPenThickness = -1;
		this.cachedHighlightType = -1;
		this.migrateLegacyBrush();
	}
	
	/**
	 * Calling getSchema() here builds the static schema on first use.
	 */
	public Pen(long objectId, AppData dataContext)
	{
		super(objectId, getSchema().getFullName(), dataContext.GetManagedDataContext());
		this.dataContext = dataContext;
		this.colorCache = null;
		this.colorCached = false;
		this.cachedPenThickness = -1;
		this.cachedHighlightType = -1;
		this.migrateLegacyBrush();
	}

	/**
	 * Runs only for ids above 0, and only when pen_thickness or highlight_type is 0 or below; it
	 * then derives both from brush_id and saves. Example: brush_id 0x66 (102) gives thickness 2
	 * and, being at most 104, type 1; brush_id 0xcb (203) gives thickness 3 and type 2, which
	 * isUnderline reports as an underline.
	 */
	private void migrateLegacyBrush()
	{
		if (this.mObjectId <= 0)
			return;

		if (this.getInt64AtColumnNamed("pen_thickness") > 0
				&& this.getInt64AtColumnNamed("highlight_type") > 0)
			return;

		long legacyBrushId = this.getInt64AtColumnNamed("brush_id");
		this.putInt64AtColumnNamed("pen_thickness", penThicknessForBrush(legacyBrushId));
		if (legacyBrushId <= 104)
			this.putInt64AtColumnNamed("highlight_type", 1);
		else
			this.putInt64AtColumnNamed("highlight_type", 2);
		this.Save();
	}
	
	@Override
	public OTString GetTableName()
	{
		return Pen.schema.getFullName();
	}
	
	public static OTString tableName()
	{
		return Pen.getSchema().getFullName();
	}
	
	
	/**
	 * Builds the definition once and caches it in the static field. The base columns are name, the
	 * three colour channels, intensity, brush_id and user_sort_index, each given a setLongValue
	 * value (0xff per channel, 0x0a, 0x01, 99999); version 2 adds the thickness and type columns
	 * through defineSchema.
	 */
	public static TableDefinition getSchema()
	{
		if (Pen.schema == null)
		{
			Pen.schema = new TableDefinition("highlighters");
			
			ColumnDefinition nameColumn = new ColumnDefinition();
			nameColumn.name = "name";
			nameColumn.type = 1;
			nameColumn.nullable = true;
			nameColumn.unique = false;
			Pen.schema.addColumn(nameColumn);
			
			ColumnDefinition redColumn = new ColumnDefinition();
			redColumn.name = "red";
			redColumn.type = 2;
			redColumn.nullable = true;
			redColumn.setLongValue(0xff);
			redColumn.unique = false;
			Pen.schema.addColumn(redColumn);
			
			ColumnDefinition greenColumn = new ColumnDefinition();
			greenColumn.name = "green";
			greenColumn.type = 2;
			greenColumn.nullable = true;
			greenColumn.setLongValue(0xff);
			greenColumn.unique = false;
			Pen.schema.addColumn(greenColumn);
			
			ColumnDefinition blueColumn = new ColumnDefinition();
			blueColumn.name = "blue";
			blueColumn.type = 2;
			blueColumn.nullable = true;
			blueColumn.setLongValue(0xff);
			blueColumn.unique = false;
			Pen.schema.addColumn(blueColumn);
			
			ColumnDefinition intensityColumn = new ColumnDefinition();
			intensityColumn.name = "intensity";
			intensityColumn.type = 2;
			intensityColumn.nullable = true;
			intensityColumn.setLongValue(0x0a);
			intensityColumn.unique = false;
			Pen.schema.addColumn(intensityColumn);
			
			ColumnDefinition brushIdColumn = new ColumnDefinition();
			brushIdColumn.name = "brush_id";
			brushIdColumn.type = 2;
			brushIdColumn.nullable = true;
			brushIdColumn.setLongValue(0x01);
			brushIdColumn.unique = false;
			Pen.schema.addColumn(brushIdColumn);
			
			ColumnDefinition userSortIndexColumn = new ColumnDefinition();
			userSortIndexColumn.name = "user_sort_index";
			userSortIndexColumn.type = 2;
			userSortIndexColumn.nullable = true;
			userSortIndexColumn.setLongValue(99999);
			userSortIndexColumn.unique = false;
			Pen.schema.addColumn(userSortIndexColumn);

			schema.defineVersion(2, (table) -> {
				defineSchema(table);
			});
		}
		return Pen.schema;
	}
	
	private static void defineSchema(TableDefinition table) {
		table.addIntegerColumn("pen_thickness", 2, 0, 1L);
		table.addIntegerColumn("highlight_type", 2, 0, 0L);
	}

	/**
	 * Writing thickness or type also rewrites brush_id through syncBrushId, so readers of that
	 * column see a matching value.
	 */
	public final void setPenThickness(long value) {
		this.putInt64AtColumnNamed("pen_thickness", value);
		this.syncBrushId();
	}

	public final void setHighlightType(long value) {
		this.putInt64AtColumnNamed("highlight_type", value);
		this.syncBrushId();
	}

	public final boolean isUnderline() {
		return this.getHighlightType() == 2;
	}
	
	/**
	 * Returns one shared RgbColor per pen. The channels are re-read from the columns and alpha is
	 * set to 255 unless colorCached is set and alpha is still 255.
	 */
	public final RgbColor getColor()
	{
		if (this.colorCache == null)
			this.colorCache = new RgbColor();
		if (!this.colorCached || this.colorCache.alpha < 255)
		{
			this.colorCache.setRgb((int)this.getInt64AtColumnNamed("red"), (int)this.getInt64AtColumnNamed("green"), (int)this.getInt64AtColumnNamed("blue"));
			this.colorCache.alpha = 255;
		}
		return this.colorCache;
	}
	
	/**
	 * Finds annotations whose highlighter column equals this pen's object id, loading each
	 * returned id through AppData and skipping null ids and annotations that fail to load. Returns
	 * null, not an empty list, when there is no AppData or managed context or when no row matches.
	 */
	public final PcList<Annotation> queryRelatedHighlights()
	{
		if (this.dataContext == null)
			return null;
		
		RowIdQuery rowIdQuery = new RowIdQuery();
		rowIdQuery.setTableName(Annotation.getAnnotationTableName());
		MutableString mutableWhereClause = new MutableString();
		mutableWhereClause.appendOtString(Annotation.getHighlighterColumn());
		mutableWhereClause.appendString(" = ?");
		ValueList whereValues = new ValueList();
		whereValues.appendLong(this.GetObjectId());
		FetchPredicate whereClause = new FetchPredicate(mutableWhereClause, whereValues);
		rowIdQuery.setWhereClause(whereClause);
		
		DataContext dataContext = this.dataContext.GetManagedDataContext();
		AppData annotationDataCtx = this.dataContext;
		if (dataContext == null || annotationDataCtx == null)
			return null;
		PcList<LongValue> annotationIds = dataContext.queryRows(rowIdQuery, false);
		if (annotationIds != null && annotationIds.size() > 0)
		{
			SortableList<Annotation> annotations = new SortableList<Annotation>();
			int size = annotationIds.size();
			for (int idx = 0; idx < size; idx++)
			{
				LongValue annotationId = annotationIds.getAt(idx);
				if (annotationId != null)
				{
					Annotation annotation = annotationDataCtx.getAnnotation(annotationId.getValue());
					if (annotation != null)
						annotations.add(annotation);
				}
			}
			return (PcList<Annotation>)annotations;
		}
		return null;
	}
	
	/**
	 * Exports the id as a string, RGB from getColor, intensity, lineWidth from pen_thickness, and
	 * type "UNDERLINE" for highlight type 2, else "BRUSH".
	 */
	@Override
	public JsonValue ToJsonValue()
	{
		JsonObjectValue json = new JsonObjectValue();
		json.putLongAsString("id", this.GetObjectId());
		RgbColor color = this.getColor();
		json.putInt("r", color.red);
		json.putInt("g", color.green);
		json.putInt("b", color.blue);
		json.putInt("intensity", (int)this.getInt64AtColumnNamed("intensity"));
		json.putInt("lineWidth", (int)this.getPenThickness());
		json.putString("type", this.isUnderline() ? "UNDERLINE" : "BRUSH");
		return json;
	}
	
	/**
	 * Highlight type 1 gives 0x01; otherwise thickness 1 to 4 gives 0xc9 to 0xcc, e.g. type 2 with
	 * thickness 3 gives 0xcb, which penThicknessForBrush maps back to 3. Any other thickness
	 * leaves brush_id unchanged.
	 */
	private void syncBrushId() {
		long penThickness = this.getInt64AtColumnNamed("pen_thickness");
		long highlightType = this.getInt64AtColumnNamed("highlight_type");
		if (highlightType == 1) {
			this.putInt64AtColumnNamed("brush_id", 0x01);
			return;
		}
		if (penThickness == 1) {
			this.putInt64AtColumnNamed("brush_id", 0xc9);
			return;
		}
		if (penThickness == 2) {
			this.putInt64AtColumnNamed("brush_id", 0xca);
			return;
		}
		if (penThickness == 3) {
			this.putInt64AtColumnNamed("brush_id", 0xcb);
			return;
		}
		if (penThickness == 4) {
			this.putInt64AtColumnNamed("brush_id", 0xcc);
		}
	}

	public final long getPenThickness() {
		return this.getInt64AtColumnNamed("pen_thickness");
	}

	public final long getHighlightType() {
		return this.getInt64AtColumnNamed("highlight_type");
	}

	/**
	 * Each thickness 1 to 4 matches three ids, one from each run 0x65-0x68, 0xc9-0xcc and
	 * 0x12d-0x130; any other id, including 0x01, gives 1.
	 */
	private static int penThicknessForBrush(long brushId) {
		if (brushId == 0x012d || brushId == 0x65 || brushId == 0xc9) {
			return 1;
		}
		if (brushId == 0x012e || brushId == 0x66 || brushId == 0xca) {
			return 2;
		}
		if (brushId == 0x012f || brushId == 0x67 || brushId == 0xcb) {
			return 3;
		}
		if (brushId == 0x0130 || brushId == 0x68 || brushId == 0xcc) {
			return 4;
		}
		return 1;
	}

	public long cachedHighlightType;
	public long cachedPenThickness;
	public boolean colorCached;
	private RgbColor colorCache;
	/**
	 * Set only by the id constructor; when it is null, queryRelatedHighlights returns null.
	 */
	private AppData dataContext;
}
