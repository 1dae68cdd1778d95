/*
 * Keeps one shared annotation store that defines the table schema for annotations, categories,
 * user tags, pens, user devices, GPS points, locations, product timestamps, metadata and audio
 * annotations. It seeds a new database with a root category and five highlighter pens, and it
 * creates, finds and deletes notes, highlights, bookmarks, tags and audio annotations.
 * Scripture-range lookups build UNIONed SQL over the location mapping table, while word-range
 * lookups match the block hashes of one product. Shared state includes the static schema and
 * singleton, a root category cached under mLock, and an AnnotationUpdaterTask queue that takes
 * (kind, id) pairs from library changes, product clears, refresh requests and finished syncs. Sync
 * hooks score conflicting fields by their runs of '?', clear or set local override markers, trim
 * outgoing phrases and park incomplete incoming tag mappings under temporary ids.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.math.otMath;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.tasks.otTask;
import core.otReader.webTextView.otWebTextViewManager;
import core.otRelatedContent.entity.RCEntity;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the locator, callback, listener, evaluator and observer interfaces itself, so one
 * object serves as the store, the library listener, the store-manager evaluator and the sync
 * status callback.
 */
public class AppData extends ManagedDataSet  
    implements VerseLocator, 
    RangeCallback,
    LibraryChangeListener,
    Evaluable, 
    RecordObserver 
{        
    /**
     * Schema shared by every instance. createDataModel builds it once under dataModelLock, and
     * GetDataModel returns the same object on every call.
     */
    static DataModel dataModel;
    static OTString dataModelFactory;
    /**
     * Singleton created by getInstance under instanceLock. checkSyncForChanges and
     * SyncClientDatabaseHandleChanged compare themselves against it, so only the singleton runs
     * the orphan fixup or posts the handle-changed notification.
     */
    static AppData instance;
    
    static OTString dataModelTag;
    
    /**
     * One lock guards creation of the singleton and a separate one guards creation of the schema.
     */
    static Object instanceLock = new Object();
    static Object dataModelLock = new Object();
    
    protected Object annotationLock = new Object();

    /**
     * Root category (object id 1) that getRootCategory caches under mLock. Both database-handle
     * callbacks reset it to null because it refers to a row of the old database.
     */
    protected AnnotationCategory cachedCategory;

    /**
     * Fixup thread that getInstance starts at most once, and only when the settings and sign-in
     * conditions it checks all hold. It stays null otherwise.
     */
    protected AnnotationFixupThread updateService;

    /**
     * Background work queue that takes LongPair items from requestFullRefresh, OnLibraryChange,
     * clearProduct and HandleNotification. It is created in the constructor and started by
     * getInstance.
     */
    protected AnnotationUpdaterTask serviceLoop;
    
    /**
     * Private constructor behind the public no-argument one. The callback argument is not used in
     * this body. It registers the instance with the notification center, the library broadcaster
     * and the store manager, and calls InitContextManager last.
     */
    private AppData(FileEntry callback) {
        super("managed_annotations", "Annotations");
       
        // Cleared before InitContextManager runs at the end of the constructor. Later methods
        // either return early when it is null or dereference it directly.
        this.mManagedDataContext = null;
        this.cachedCategory = null;
        this.updateService = null;
        // Created before any listener registration below, because OnLibraryChange and
        // HandleNotification enqueue work on it as soon as events arrive.
        this.serviceLoop = new AnnotationUpdaterTask(this);
       
        otNotificationCenter notificationCenter = otNotificationCenter.Instance();
        
        // finalize unregisters the same three names. HandleNotification acts on two of them and
        // passes every notification on to the superclass.
        notificationCenter.Register(this, "SyncDidFinishOnOtherThread", 
            "DocumentsDoneDownloading", "SyncManagerFinishedSync");
        
        LibraryChangeBroadcaster.getInstance().addListener(this);
        
        // The cast selects the Evaluable overload. finalize removes the listener through the same
        // cast, so the two calls pair up.
        ManagedDataStoreManager.getInstance().addListener((Evaluable) this);
       
        // Reset before InitContextManager. lastSequenceNumber starting at 0 means the first
        // in-sync check in checkSyncForChanges runs the fixup whenever the database reports any
        // positive sequence.
        syncPending = false;
        lastSequenceNumber = 0;
        tempIdCounter = 0;
        
        InitContextManager(false, null, true);
    }
    
    /**
     * Public entry point used by getInstance. Calling it directly creates a second store that
     * shares the static schema but is never treated as the singleton.
     */
    public AppData() {
        this(null);
    }

    /**
     * Builds the schema once and returns it. Inside dataModelLock, a null static field triggers
     * creation of every table definition, wires their relationships, and adds them to the model.
     * Every later call, from any thread, returns the same object. The field is assigned before the
     * tables are added, but the lock keeps other callers from seeing the half-built model.
     */
    public static DataModel createDataModel() {
        synchronized (dataModelLock) {
            if( AppData.dataModel == null ){
                DataModel dataModel = AppData.dataModel = new DataModel();
                
                TableDefinition tableDefinition = AnnotationCategory.getTableDefinition();
                TableDefinition userTagTableDefinition = UserTag.getTableDefinition();
                TableDefinition userDeviceDefinition = UserDevice.getTableDefinition();
                TableDefinition penDefinition = Pen.getSchema();
                TableDefinition gpsLocationDefinition = GpsLocationTable.getTable();
                TableDefinition rawGpsPointDefinition = RawGpsPointTable.createTableDefinition();
                TableDefinition tableDefinitionAnnotation = Annotation.getTableDefinition();
                TableDefinition tableDefinitionAnnotationLocation = AnnotationLocation.getTable();
                TableDefinition tableDefinitionProductTimestamp = ProductTimestampRecord.getTableInfo();
                TableDefinition metaDataTableDefinition = AnnotationMetaData.getTableDescriptor();
                
                // The annotation table links one way to the category table and both ways to the
                // user tag table. The numeric arguments are passed unchanged to the table
                // definitions.
                tableDefinitionAnnotation.linkTablesOneWay(tableDefinition, 3, 0);
                tableDefinitionAnnotation.linkTable(userTagTableDefinition, 2, 1);
                
                tableDefinitionAnnotationLocation.linkTablesOneWay(tableDefinitionAnnotation, 0, 2);

                // Each relationship is built as two RelationshipEnd objects that point at each
                // other through opposite. Each end's table is set to the other side's table,
                // isParent marks which side owns the link, and each end is added to the table it
                // was constructed with.
                RelationshipEnd dudRel1 = new RelationshipEnd(tableDefinitionAnnotation);
                RelationshipEnd dudRel2 = new RelationshipEnd(userDeviceDefinition);
                dudRel1.isParent = false;
                dudRel2.isParent = true;
                dudRel1.opposite = dudRel2;
                dudRel2.opposite = dudRel1;
                dudRel1.table = userDeviceDefinition;
                dudRel2.table = tableDefinitionAnnotation;
                dudRel1.position = 0;
                dudRel2.position = 3;
                // The two annotation–device relationships differ only in their explicit names,
                // created_user_device_id and modified_user_device_id. Without the names the
                // annotation table would end up with two indistinguishable links to the same
                // device table.
                dudRel2.setExplicitName(new OTString("created_user_device_id"));
                tableDefinitionAnnotation.addRelationship(dudRel1);
                userDeviceDefinition.addRelationship(dudRel2);

                RelationshipEnd dudRel3 = new RelationshipEnd(tableDefinitionAnnotation);
                RelationshipEnd dudRel4 = new RelationshipEnd(userDeviceDefinition);
                dudRel3.isParent = false;
                dudRel4.isParent = true;
                dudRel3.opposite = dudRel4;
                dudRel4.opposite = dudRel3;
                dudRel3.table = userDeviceDefinition;
                dudRel4.table = tableDefinitionAnnotation;
                dudRel3.position = 0;
                dudRel4.position = 3;
                dudRel4.setExplicitName(new OTString("modified_user_device_id"));
                tableDefinitionAnnotation.addRelationship(dudRel3);
                userDeviceDefinition.addRelationship(dudRel4);

                // The pen link follows the same parent/child pattern but gets no explicit name, so
                // the annotation table has a single link to the pen table.
                RelationshipEnd penRel1 = new RelationshipEnd(tableDefinitionAnnotation);
                RelationshipEnd penRel2 = new RelationshipEnd(penDefinition);
                penRel1.isParent = false;
                penRel2.isParent = true;
                penRel1.opposite = penRel2;
                penRel2.opposite = penRel1;
                penRel1.table = penDefinition;
                penRel2.table = tableDefinitionAnnotation;
                penRel1.position = 0;
                penRel2.position = 3;
                tableDefinitionAnnotation.addRelationship(penRel1);
                penDefinition.addRelationship(penRel2);
                
                // Despite the userTag variable names, this pair links the annotation table with
                // the raw GPS point table, and neither end is marked as the parent.
                RelationshipEnd userTagRel1 = new RelationshipEnd(tableDefinitionAnnotation);
                RelationshipEnd userTagRel2 = new RelationshipEnd(rawGpsPointDefinition);
                userTagRel1.isParent = false;
                userTagRel2.isParent = false;
                userTagRel1.opposite = userTagRel2;
                userTagRel2.opposite = userTagRel1;
                userTagRel1.table = rawGpsPointDefinition;
                userTagRel2.table = tableDefinitionAnnotation;
                userTagRel1.position = 2;
                userTagRel2.position = 3;
                tableDefinitionAnnotation.addRelationship(userTagRel1);
                rawGpsPointDefinition.addRelationship(userTagRel2);

                // Chains raw GPS points to GPS locations, with the GPS location end as the parent.
                // This gives annotation → raw point → location.
                RelationshipEnd userTagRel1b = new RelationshipEnd(rawGpsPointDefinition);
                RelationshipEnd userTagRel2b = new RelationshipEnd(gpsLocationDefinition);
                userTagRel1b.isParent = false;
                userTagRel2b.isParent = true;
                userTagRel1b.opposite = userTagRel2b;
                userTagRel2b.opposite = userTagRel1b;
                userTagRel1b.table = gpsLocationDefinition;
                userTagRel2b.table = rawGpsPointDefinition;
                userTagRel1b.position = 0;
                userTagRel2b.position = 3;
                rawGpsPointDefinition.addRelationship(userTagRel1b);
                gpsLocationDefinition.addRelationship(userTagRel2b);

                // Unlike the pairs above, the end held by the location table is the parent side,
                // and the product timestamp table is the child.
                RelationshipEnd annotationLocationRel1 = new RelationshipEnd(tableDefinitionAnnotationLocation);
                RelationshipEnd annotationLocationRel2 = new RelationshipEnd(tableDefinitionProductTimestamp);
                annotationLocationRel1.isParent = true;
                annotationLocationRel2.isParent = false;
                annotationLocationRel1.opposite = annotationLocationRel2;
                annotationLocationRel2.opposite = annotationLocationRel1;
                annotationLocationRel1.table = tableDefinitionProductTimestamp;
                annotationLocationRel2.table = tableDefinitionAnnotationLocation;
                annotationLocationRel1.position = 2;
                annotationLocationRel2.position = 0;
                tableDefinitionAnnotationLocation.addRelationship(annotationLocationRel1);
                tableDefinitionProductTimestamp.addRelationship(annotationLocationRel2);
                
                // Tables are added only after all relationship ends are attached to them. The
                // metadata table has no relationships.
                dataModel.addTable(tableDefinition);
                dataModel.addTable(userTagTableDefinition);
                dataModel.addTable(userDeviceDefinition);
                dataModel.addTable(penDefinition);
                dataModel.addTable(gpsLocationDefinition);
                dataModel.addTable(rawGpsPointDefinition);
                dataModel.addTable(tableDefinitionAnnotation);
                dataModel.addTable(tableDefinitionAnnotationLocation);
                dataModel.addTable(tableDefinitionProductTimestamp);
                dataModel.addTable(metaDataTableDefinition);
                
                // The audio annotation table is added first, then linked from the clip and
                // verse-clip tables and to the category and user tag tables in the same way as
                // plain annotations. The clip tables are added last.
                TableDefinition audioAnnotationTable = AudioAnnotation.getSchema();
                dataModel.addTable(audioAnnotationTable);
                
                AudioClip.getSchema().linkTablesOneWay(audioAnnotationTable, 0, 3);
                
                AudioVerseClips.getTableDefinition().linkTablesOneWay(audioAnnotationTable, 0, 3);
                
                audioAnnotationTable.linkTablesOneWay(tableDefinition, 3, 0);
                audioAnnotationTable.linkTable(userTagTableDefinition, 2, 1);
                
                dataModel.addTable(AudioClip.getSchema());
                dataModel.addTable(AudioVerseClips.getTableDefinition());
            }
            
            // Returned while still holding the lock, so a caller never sees the field between
            // assignment and full construction.
            return AppData.dataModel;
        }
    }
    
    @Override
    public DataModel GetDataModel(){
        // Always delegates to the static builder, so every instance reports the same schema
        // object.
        return AppData.createDataModel();
    }
    
    //
    // Inserts the records a database needs once, before its first use.
    //
    @Override
    public boolean PrepareDatabaseForFirstUse() {
        // Runs with no null check on the context. The table creation and the marker-table
        // statement share one transaction, which ends before the root and pen rows are inserted.
        this.mManagedDataContext.database.beginTransaction();

        // Make sure all tables exist before checking/creating records
        this.mManagedDataContext.createMissingTables();

        // Creates the invalid-product marker table only when it is missing, so repeated calls,
        // including the one after each database-handle change, do nothing here. product_id as
        // INTEGER PRIMARY KEY allows at most one row per product.
        SyncDatabase database = this.mManagedDataContext.database;
        if(database != null && 
                !database.hasTableNamed("__a_annotations_for_productId_invalid__")){
            MutableString expr = new MutableString(256);
            expr.appendString("CREATE TABLE ");
            expr.appendString("__a_annotations_for_productId_invalid__");
            expr.appendString(" (");
            expr.appendString("product_id");
            expr.appendString(" INTEGER PRIMARY KEY)");
            
            database.executeStatement(expr.ToOTString());
        }

        this.mManagedDataContext.database.endTransaction();
        
        // Verify that the ROOT category exists, if not create it
        int status = 0;
            
        // The root category always has object id 1. getRootCategory and the create methods rely on
        // that fixed id.
        if(!this.mManagedDataContext.hasObject(1L,AnnotationCategory.getTableNameValue(), false) ){
            ValueDictionary values = new ValueDictionary();
            values.putText("name", "Annotations");
            
            if(this.mManagedDataContext.insertObject(
                    1L /* Root AnnotationCategory ID */, 
                    AnnotationCategory.getTableNameValue(), values) )
            {
                AnnotationCategory annCat = new AnnotationCategory(1L /* Root AnnotationCategory ID */,this);
                // -1 in parent_category_id marks the root as having no parent.
                annCat.putInt64AtColumnNamed("parent_category_id", -1L);
                annCat.Save();
            }else{
                // A failed insert only records failure; the pen seeding below still runs. The
                // method then returns false.
                status = 1;
            }
        }
        
        // Verify that color styles exists, if not create them
        PcList<Pen> colorStyles = this.getColorStyles();
        
        // Seeds pens only when no pen row exists at all. getColorStyles returns null rather than
        // an empty list when there are none, hence both checks. If even one pen exists, none of
        // the five defaults is added.
        if( colorStyles == null || colorStyles.size() == 0 ){
            ValueDictionary colorValues = new ValueDictionary();
            // Each default pen is inserted with a fixed id (1 to 5) and its name, then reopened as
            // a Pen to set RGB, user_sort_index, highlight type 1 and thickness 1. The sort
            // indexes 0 to 4 fix the order getColorStyles returns.
            colorValues.putText("name", Annotation.highlighterColorYellow);

            if(this.mManagedDataContext.insertObject(1L, Pen.tableName(), colorValues)){
                Pen penObject = new Pen(1L, this); // yellow
                
                penObject.putInt64AtColumnNamed("red", (long)255);
                penObject.putInt64AtColumnNamed("green", (long)255);
                penObject.putInt64AtColumnNamed("blue", (long)0);
                penObject.putInt64AtColumnNamed("user_sort_index", (long)0);
                penObject.setHighlightType(1L);
                penObject.setPenThickness(1L);
                penObject.Save();
            }else{
                status = 1;
            }
            
            ValueDictionary colorValues2 = new ValueDictionary();
            colorValues2.putText("name", Annotation.highlighterColorPink);
            if(this.mManagedDataContext.insertObject(2L, Pen.tableName(), colorValues2)){
                Pen penObject = new Pen(2L, this); // pink
                
                penObject.putInt64AtColumnNamed("red", (long)255);
                penObject.putInt64AtColumnNamed("green", (long)0);
                penObject.putInt64AtColumnNamed("blue", (long)85);
                penObject.putInt64AtColumnNamed("user_sort_index", (long)1);
                penObject.setHighlightType(1L);
                penObject.setPenThickness(1L);
                penObject.Save();
            }else{
                status = 1;
            }
            
            ValueDictionary colorValues3 = new ValueDictionary();
            colorValues3.putText("name", Annotation.highlighterColorPurple);
            if(this.mManagedDataContext.insertObject(3L, Pen.tableName(), colorValues3)){
                Pen penObject = new Pen(3L, this); // purple

                penObject.putInt64AtColumnNamed("red", (long)200);
                penObject.putInt64AtColumnNamed("green", (long)0);
                penObject.putInt64AtColumnNamed("blue", (long)255);
                penObject.putInt64AtColumnNamed("user_sort_index", (long)2);
                penObject.setHighlightType(1L);
                penObject.setPenThickness(1L);
                penObject.Save();
            }else{
                status = 1;
            }
            
            ValueDictionary colorValues4 = new ValueDictionary();
            colorValues4.putText("name", Annotation.highlighterColorGreen);
            if(this.mManagedDataContext.insertObject(4L, Pen.tableName(), colorValues4)){
                Pen penObject = new Pen(4L, this); // green

                penObject.putInt64AtColumnNamed("red", (long)0);
                penObject.putInt64AtColumnNamed("green", (long)255);
                penObject.putInt64AtColumnNamed("blue", (long)0);
                penObject.putInt64AtColumnNamed("user_sort_index", (long)3);
                penObject.setHighlightType(1L);
                penObject.setPenThickness(1L);
                penObject.Save();
            }else{
                status = 1;
            }
            
            ValueDictionary colorValues5 = new ValueDictionary();
            colorValues5.putText("name", Annotation.highlighterColorBlue);
            if(this.mManagedDataContext.insertObject(5L, Pen.tableName(), colorValues5)){
                Pen penObject = new Pen(5L, this); // blue

                // 0x02, 0x44 and 0xFF are 2, 68 and 255 in decimal.
                penObject.putInt64AtColumnNamed("red", (long)0x02);
                penObject.putInt64AtColumnNamed("green", (long)0x44);
                penObject.putInt64AtColumnNamed("blue", (long)0xFF);
                penObject.putInt64AtColumnNamed("user_sort_index", (long)4);
                penObject.setHighlightType(1L);
                penObject.setPenThickness(1L);
                penObject.Save();
            }else{
                status = 1;
            }
        }
         
        // True only when every insert that was attempted succeeded. A database that already had
        // its root and pens returns true without inserting anything.
        return status == 0;
    }
    
       /**  
        * Delete an annotation from the database
        * 
        * @param annotation 
        */
    public final boolean deleteAnnotation(Annotation annotation) {
        // The type id is read before deletion so the notification can still carry it after the row
        // is gone.
        long annotationTypeId = annotation.getInt64AtColumnNamed("annotation_type_id");

        boolean success = false;
        if( this.mManagedDataContext != null ){
            success = this.mManagedDataContext.handleDelete(annotation);
        }
        
        // Posted even when the context is null or the delete fails, so listeners cannot tell
        // success from failure by the notification alone.
        otNotificationCenter.Instance().PostNotification( annotation, 
            "DeletedAnnotationData", LongValue.create(annotationTypeId) );
        
        return success;
    }

    /**
     * Returns a wrapper only when the row exists. Many query loops below call it to filter out ids
     * whose rows are missing.
     */
    public final Annotation getAnnotation(long objectid) {
        if( this.mManagedDataContext != null && 
                this.mManagedDataContext.hasObject(objectid, 
                Annotation.getAnnotationTableName(), false) ){
            return new Annotation(objectid, this);
        }

        return null;
    }
    
    /**
     * -1 serves as the no-pen value and short-circuits to null without touching the database.
     */
    public final Pen getColorStyle(long objectId) {
        if( objectId != -1 && this.mManagedDataContext != null && 
            this.mManagedDataContext.hasObject( objectId, 
                    Pen.tableName(), false) ){
            return new Pen(objectId, this);
        }
        
        return null;
    }
    
    /**
     * Lookup only. Unlike getAnnotationLocation, this never inserts a row when the id is missing.
     */
    public final AnnotationLocation findAnnotationLocation(long objectid) {
        if( objectid != -1 && this.mManagedDataContext != null && 
            this.mManagedDataContext.hasObject(objectid, 
              AnnotationLocation.getDefaultKey(), false) ){
            return new AnnotationLocation(objectid, this);
        }
        
        return null;
    }

    public final AnnotationCategory getCategory(long objectid) {
        if( objectid != -1 && this.mManagedDataContext != null && 
            this.mManagedDataContext.hasObject(objectid, 
                    AnnotationCategory.getTableNameValue(), false) ){
            return new AnnotationCategory(objectid, this);
        }

        return null;
    }
    
    /**
     * Passes name and parent id to createManagedData and wraps the returned id when it is
     * positive. Zero or a negative id, or a null context, gives null.
     */
    public final AnnotationCategory findCategoryInParent(
            OTString name, long parentid){ 
        if( this.mManagedDataContext != null ){
            ValueDictionary nameSearch = new ValueDictionary();
            nameSearch.putManagedString("name", name);
            nameSearch.putLong("parent_category_id", parentid);

            long objid = this.mManagedDataContext.createManagedData(
                    AnnotationCategory.getTableNameValue(), nameSearch);
            if(objid > 0){
                return new AnnotationCategory(objid, this);
            }
        }
        
        return null;
    }

    /**
     * Same as findCategoryInParent but matches on the name alone, so categories with the same name
     * under different parents are not told apart.
     */
    public final AnnotationCategory findCategory(OTString name) {
        if( this.mManagedDataContext != null ){
            ValueDictionary nameSearch = new ValueDictionary();
            nameSearch.putManagedString("name", name);

            long objid = this.mManagedDataContext.createManagedData(
                    AnnotationCategory.getTableNameValue(), nameSearch);
            if(objid > 0){
                return new AnnotationCategory(objid, this);
            }
        }
        
        return null;
    }
    
    /**
     * Creates a note-type annotation; the given kind is not used.
     * 
     * @param kind
     * @param initialsubject
     * @return the new annotation or null in case of an error
     */
    public final Annotation createAnnotation(
            long kind,
            String initialsubject) {
        return this.createAnnotation(1L,
                OTString.fromString(initialsubject));
    }

    /**
     * @param kind
     * @param initialSubject
     * @return the new annotation or null in case of an error
     */
    public final Annotation createAnnotation(
            long kind,
            OTString initialSubject) {
        // Core creator used by the note, highlight and bookmark methods. Inside its own
        // transaction it inserts a row with created and modified dates, the type and the icon,
        // then links the row to the root category, sets the title and saves. It returns null when
        // the context is null or the insert yields no positive id.
        Annotation annotation = null;

        if( this.mManagedDataContext != null ){
            // Always uses the singleton's root category, even when called on another instance.
            AnnotationCategory rootCategory = AppData.getInstance().getRootCategory();

            ValueDictionary initialValues = new ValueDictionary();

            if( initialSubject == null ){
                initialSubject = new OTString("Untitled Note");
            }

            // The device time is a double. The long casts drop its fraction, and both dates get
            // the same value.
            double currentTime = otDevice.getInstance().getCurrentTime();
            
            initialValues.putLong("created_date", (long)currentTime);
            initialValues.putLong("modified_date", (long)currentTime);
            
            initialValues.putLong("annotation_type_id", kind);

            initialValues.putManagedString("icon", OTString.fromLong(113L));
            
            // The callers addHighlight, addBookmark and addNote already hold a transaction, so
            // this begin/end pair runs inside theirs.
            this.mManagedDataContext.database.beginTransaction();
            long objectId = this.mManagedDataContext.createManagedData(
                    Annotation.getAnnotationTableName(), initialValues);
            if (objectId > 0) {
                annotation = new Annotation(objectId, this);

                AppData.getInstance().AssociateManagedDataObjects(annotation,rootCategory);

                annotation.setTitle(initialSubject);
                annotation.Save();
            }
            this.mManagedDataContext.database.endTransaction();
        }

        return annotation;
    }

    /**
     * Creates a type-4096 annotation over a word range. findAnnotationForView searches for the
     * same type value. The range is appended with the true flag before the single Save.
     */
    public final Annotation createLocatedAnnotation(
            Location firstWord,
            Location lastWord,
            OTString initialtitle) {
        Annotation annotation = null;

        if( this.mManagedDataContext != null ){
            AnnotationCategory rootCategory = AppData.getInstance().getRootCategory();
            
            double currentTime = otDevice.getInstance().getCurrentTime();
            ValueDictionary initialValues = new ValueDictionary();
            
            initialValues.putLong("created_date", (long)currentTime);
            initialValues.putLong("modified_date", (long)currentTime);
            initialValues.putLong("annotation_type_id", 4096L);
            this.mManagedDataContext.database.beginTransaction();
            
            long objectId = this.mManagedDataContext.createManagedData(
                    Annotation.getAnnotationTableName(), initialValues);
            
            if (objectId > 0) {
                annotation = new Annotation(objectId, this);
                AppData.getInstance().AssociateManagedDataObjects(annotation,rootCategory);
                annotation.setTitle(initialtitle);
                annotation.appendLocationRange(firstWord, lastWord, true);
                annotation.Save();
            }
            
            this.mManagedDataContext.database.endTransaction();
        }
        return annotation;
    }
    
    /**
     * Cuts names longer than 255 characters to their first 255 before the lookup; for example, a
     * 300-character name uses characters 0 to 254. A null name is passed as a null text value. A
     * non-positive id gives null.
     */
    public final UserTag getNamedItem(OTString name) {
       DataContext dataContext = this.mManagedDataContext;
        
       if( dataContext == null ){
           return null;
       }
       
       OTString processedName = name;
       if( processedName != null && processedName.value.length() > 255){
           processedName = name.substring(0, 255);
       }
       
       ValueDictionary query = ValueDictionary.ofText("name", 
               processedName == null ? null : processedName.value);
       
       long id = dataContext.createManagedData(UserTag.getTableName(), query);
       
       UserTag userTag = 
                id <= 0 
                ? null 
               : new UserTag( id, this );
       
       return userTag;
    }

    /**
     * Find-or-insert by id. If the row is known, the wrapper is returned only when a
     * ManagedDataObject2 for it also exists. If the row is unknown, an empty row with that exact
     * id is inserted and wrapped. Unlike findAnnotationLocation, the lookup passes true as the
     * third argument.
     */
    public final AnnotationLocation getAnnotationLocation(long objectid) {
        DataContext dataContext = this.mManagedDataContext;
        AnnotationLocation annotationLocation = null;
        
        if( dataContext != null ){
            if(dataContext.hasObject(objectid, AnnotationLocation.getDefaultKey(), true) ){
                ManagedDataObject2 managedData = new ManagedDataObject2(
                        objectid, AnnotationLocation.getDefaultKey(), 
                        dataContext );
                
                if( dataContext.exists(managedData) ){
                    annotationLocation = new AnnotationLocation(objectid,this);
                }
            }else if( dataContext.insertObject(objectid, 
                    AnnotationLocation.getDefaultKey(), (ValueDictionary)null) ){
                annotationLocation = new AnnotationLocation(objectid, this);
            }
        }
        
        return annotationLocation;
    }
    
    public final UserTag getItemById(long objectid) {
        if( this.mManagedDataContext != null && 
                this.mManagedDataContext.hasObject(objectid, 
                        UserTag.getTableName(), false) ){
            return new UserTag(objectid, this);
        }
        
        return null;
    }
    
    /**
     * Short-circuits to false for a null context or a null pen, so handleDelete never sees either.
     */
    public final boolean deleteColorStyle(Pen pen) {
        
        return this.mManagedDataContext != null && 
                pen != null && this.mManagedDataContext.handleDelete(pen);
    }

    /**
     * Inserts a named pen and sets only blue to 0, leaving the other colour, sort and highlight
     * columns as the table's defaults. name must be non-null, and the context is used without a
     * null check.
     */
    public final Pen createColorStyle(OTString name) {
        ValueDictionary colorStyleData = new ValueDictionary();
        colorStyleData.putText("name",name.value);
        
        long obj_id = this.mManagedDataContext.createManagedData(
                Pen.tableName(), colorStyleData);
        
        Pen pen = null;
        
        if(obj_id > 0){
            pen = new Pen(obj_id,this);
            pen.putInt64AtColumnNamed("blue", (long)0);
            pen.Save();
        }
        
        return pen;
    }

    /**
     * Creates the singleton on first use. While holding instanceLock it constructs the store,
     * registers it for syncing when setting 1294 (default true) allows, starts the service loop,
     * and starts the fixup thread when setting 1344 is false, setting 1345 is true, the account is
     * signed in and no fixup thread exists yet. Later calls just return the stored instance.
     */
    public static AppData getInstance() {
        synchronized (instanceLock) {
            if( AppData.instance == null ){
                AppData.instance = new AppData();
                
                if( SettingsManager.getInstance().getBoolOrDefault(1294, true) ){
                    AppData.instance.RegisterAsSyncable(10000);
                }
                AppData.instance.serviceLoop.StartServiceLoop();
                
                AppData appData = AppData.instance;
                if( !SettingsManager.getInstance().getBoolOrDefault(1344, false) &&
                    SettingsManager.getInstance().getBoolOrDefault(1345, false) && 
                        MelvoVioAccountManager.getInstance().isSignedIn() && 
                        appData.updateService==null) 
                {
                    appData.updateService = new AnnotationFixupThread(appData);
                    appData.updateService.StartServiceLoop();
                }
            }
            
            return AppData.instance;
        }
    }
    
    /**
     * After the superclass registers the data set, this installs itself as the background sync
     * thread's status callback. Doing so under mLock keeps the thread field from changing between
     * the null check and the call.
     */
    @Override
    public void RegisterAsSyncable(int taskValue){
    	super.RegisterAsSyncable(taskValue);
    	
    	synchronized(mLock){
    		if(mBackgroundSyncThread != null){
    			mBackgroundSyncThread.setStatusCallback(this);
    		}
    	}
    }

    /**
     * Queues kind 0 with id -1 on the service loop. OnLibraryChange and clearProduct use kind 1
     * with an id, and a finished sync queues kind 2.
     */
    public final void requestFullRefresh(){
        LongPair st = new LongPair(0L, -1L);
        
        this.serviceLoop.enqueue(st);
    }
    
    /**
     * Disables the loop without clearing the queue here. clearProduct and rebuildBookmarks use
     * requestStop instead.
     */
    public final void stopService(){
      this.serviceLoop.disable();
    }
    
    /**
     * Reads mapping rows whose target column equals the tag's id, loads each row's annotation id
     * column, and keeps only annotations that still exist. Returns null, not an empty list, when
     * nothing matches or the context is null. loadTypeColumns runs first so the table and column
     * names used below are loaded.
     */
    public final PcList<Annotation> getAnnotationsForUserTag( UserTag userTag ){
        SortableList<Annotation> annotations = null;
        
        RowIdQuery query = new RowIdQuery();
        Annotation.loadTypeColumns();
        
        query.setTableName(Annotation.associationTableName);
        
        MutableString condition = new MutableString(Annotation.targetIdColumn);
        condition.appendString(" = ? ");
        
        ValueList args = new ValueList();
        args.appendLong(userTag.GetObjectId());
        
        FetchPredicate whereClause = new FetchPredicate(condition,args);
        query.setWhereClause(whereClause);
        
        DataContext dataContext = this.GetManagedDataContext();
        
        if( dataContext != null ){
            PcList<LongValue> objects =
                    dataContext.queryRows(query, false);
            
            if( objects != null ){
                int len = objects.size();
                for (int i = 0; i < len; i++) {
                    LongValue id = ComparableObject.asType(objects.getAt(i),LongValue.class);
                    
                    if( id != null ){
                        ManagedDataObject2 data = dataContext.getManagedData(id.getValue(), 
                            Annotation.associationTableName, this); 
                        
                        if( data != null ){
                            long annotationId = data.getInt64AtColumnNamed(Annotation.annotationIdColumn);
                            
                            Annotation annotation = this.getAnnotation(annotationId);
                            
                            if( annotation != null ){
                                if( annotations == null ){
                                    annotations = new SortableList<Annotation>();
                                }
                                
                                annotations.add(annotation);
                            }
                        }
                    }
                }
            }
        }

        return annotations;
    }
    
    /**
     * Builds one SELECT per verse range, joined by UNION, that returns the annotation ids of
     * verse-based locations overlapping the range. The result is meant for a "rowid IN (...)"
     * clause. Ranges whose start has no verse add no SELECT. A null end verse falls back to the
     * start verse, so the range covers a single verse.
     */
    private String buildLocationFilter(TypedArray2<otLocationRange> ranges){
        MutableString expr = MutableString.of("");
        
        for( otLocationRange range : ranges ){
            if( expr.buffer.length() > 0 ){
                expr.appendString(" UNION ");
            }
            
            otVerseLocation firstVerse = range.getStart().getVerseLocation();
            if( firstVerse != null ){
                otVerseLocation lastVerse = range.getEnd().getVerseLocation();
                if( lastVerse == null ){
                    lastVerse = firstVerse;
                }

                int rangeFirstBook = firstVerse.getBook();
                int rangeFirstChapter = firstVerse.getChapter();
                int rangeFirstVerse = firstVerse.getVerseNumber();

                int rangeLastBook = lastVerse.getBook();
                int rangeLastChapter = lastVerse.getChapter();
                int rangeLastVerse = lastVerse.getVerseNumber();

                // Both ends pass through the BookNames normalisers before the comparison, so the
                // SQL compares normalised book and chapter numbers.
                rangeFirstChapter = BookNames.zeroPrologueSection( rangeFirstChapter );
                rangeLastChapter = BookNames.zeroPrologueSection( rangeLastChapter );

                rangeFirstBook = BookNames.zeroIntroSection( rangeFirstBook );
                rangeLastBook = BookNames.zeroIntroSection( rangeLastBook );

                // Books 230-232 take the other end's book and open the range to its start or end
                if( rangeFirstBook == 230 || rangeFirstBook == 232 || rangeFirstBook == 231 ){
                    rangeFirstBook = rangeLastBook;
                    rangeFirstChapter = 0;
                    rangeFirstVerse = 0;
                }

                // For those book numbers at the end, the end takes the start's book and widens to
                // chapter 199, verse 199, so the range runs to the end of that book.
                if( rangeLastBook == 231 || rangeLastBook == 232 || rangeLastBook == 230 ){
                    rangeLastBook = rangeFirstBook;
                    rangeLastChapter = 199;
                    rangeLastVerse = 199;
                }
                
                // Supplies the mapping table name and the column holding the annotation id. The
                // SELECT reads that column from that table.
                TableNames locationTableInfo = this.GetMappingTableStringsForTables( Annotation.getAnnotationTableName(), AnnotationLocation.getDefaultKey() );
                
                // Overlap test on rows with no block_hash and no invalid_recovery: the location
                // must begin at or before the range end and end at or after the range start,
                // comparing book, then chapter, then verse. Example: range book 1, 3:5 to 3:9
                // against a location 3:8 to 4:2. The begin (1,3,8) ≤ (1,3,9) and the end (1,4,2) ≥
                // (1,3,5), so the location matches.
                expr.appendString( String.format( 
                        "             SELECT %1$s             FROM %2$s             WHERE %3$s IS NULL AND %16$s IS NULL AND              (%4$s < %5$d                OR (%4$s = %5$d AND %6$s < %7$d)                OR (%4$s = %5$d AND %6$s = %7$d AND %8$s <= %9$d))               AND               (%10$s > %11$d                OR (%10$s = %11$d AND %12$s > %13$d)                OR (%10$s = %11$d AND %12$s = %13$d AND %14$s >= %15$d))", 
                        locationTableInfo.getLeftTable(), 
                        locationTableInfo.getRightName(), 
                        "block_hash", 
                        "book_begin", 
                        rangeLastBook, 
                        "chapter_begin", 
                        rangeLastChapter, 
                        "verse_begin", 
                        rangeLastVerse, 
                        "book_end", 
                        rangeFirstBook, 
                        "chapter_end", 
                        rangeFirstChapter, 
                        "verse_end", 
                        rangeFirstVerse, 
                        "invalid_recovery" 
                        ) 
                );
            }
        }
        
        // Returns an empty string when no range has a start verse.
        return expr.buffer.toString(); 
    } 
    
    /**
     * Locates an Annotation by id
     */
    public final Annotation locateAnnotation(long objectId){
        return getAnnotation(objectId);
    }
    
    @Override
    public final TypedArray2<Annotation> getAnnotationsInRanges(
            long annotationTypeId, TypedArray2<otLocationRange> ranges) 
    {
        if( ranges == null ){
            throw new otArgumentNullException("ranges");
        }
        
        AppData self = this;
        
        // Keeps annotations whose id is in the overlap union and whose type shares at least one
        // bit with annotationTypeId. Results are ordered newest-modified first, and each id is
        // wrapped without an existence check. Example: mask 272 (256 | 16) matches both bookmarks
        // (256) and highlights (16).
        return this.QueryRows(Annotation.class, Annotation.getAnnotationTableName().value, 
            String.format("rowid IN (%1$s) AND (%2$s & %3$d) != 0", 
                this.buildLocationFilter(ranges), "annotation_type_id", annotationTypeId), 
            String.format("%1$s.%2$s DESC", 
                Annotation.getAnnotationTableName().value, "modified_date"), 
            (Long annotationId) -> {
        	return self.wrapAnnotation(annotationId);
        });
    }
    
    private Annotation wrapAnnotation(Long annotationId)
    {
    	return new Annotation(annotationId,this);
    }
    
    @Override
    public final TypedArray2<UserTag> getUserTags(
            TypedArray2<otLocationRange> ranges) 
    {
        if( ranges == null ){
            throw new otArgumentNullException("ranges");
        }
        
        // Returns every distinct user tag linked to an annotation that overlaps the ranges,
        // ordered by tag name. The location filter is embedded as a subquery on the mapping
        // table's annotation column.
        TypedList<UserTag> userTags = new TypedList<UserTag>(UserTag.class);
        
        String unique_entries = String.format("DISTINCT %1$s.rowid", 
                UserTag.getTableName().value);
        
        TableNames m2tm = GetMappingTableStringsForTables( 
                Annotation.getAnnotationTableName(), UserTag.getTableName() );
        
        String sql = String.format(
                        "        SELECT %7$s         FROM %1$s INNER JOIN %2$s         ON %1$s.rowid = %2$s.%3$s AND %2$s.%4$s IN (%6$s)         ORDER BY %1$s.%5$s", 
                        UserTag.getTableName().value, 
                        m2tm.getMappingTableName(), 
                        m2tm.getRightTable(), 
                        m2tm.getLeftTable(), 
                        "name", 
                        this.buildLocationFilter(ranges), 
                        unique_entries 
                        );
        
        IQueryResult cursor = null;
        
        // With no database the cursor stays null, the loop never runs and an empty array is
        // returned. The finally block disposes the cursor even if wrapping a row throws.
        SyncDatabase db = this.mManagedDataContext.database;
        if( db != null ){
            cursor = db.queryCursorNamed(sql);
        }
        
        try{
            while( cursor != null && cursor.canStep() ){
                UserTag userTag = new UserTag( cursor.getLong(0), this );
                userTags.Append(userTag);
            }
        }finally{
            if( cursor != null ){
                cursor.Dispose();
            }
        }
        
        return userTags.ToArray();
    }
    
    @Override
    public final TypedArray2<Annotation> getAnnotationsForEntity(RCEntity entity) {
        // Returns annotations related to an entity: the title contains the entity title, a note
        // (type 1) whose content contains it, a linked tag whose entity_identifier equals the
        // entity id, or a linked tag without an identifier whose name is LIKE the title. A null
        // entity gives an empty array.
        TypedList<Annotation> annotations = new TypedList<Annotation>(Annotation.class);
        if( entity == null ){
            return annotations.ToArray();
        }
        
        TableNames m2tm = AppData.createDataModel().getAssociation(
                Annotation.getAnnotationTableName(), UserTag.getTableName()
        );
        
        // The FROM list uses comma joins with ON, which SQLite treats as inner joins. Annotations
        // with no tag mapping are therefore never returned, even when their title matches.
        // getAnnotationsForWords uses LEFT OUTER JOIN instead.
        String q = String.format(
                        "        SELECT DISTINCT %1$s.rowid         FROM %1$s,           %2$s ON %1$s.rowid=%3$s,           %5$s ON %5$s.rowid=%4$s         WHERE %6$s LIKE ? OR (%7$s=1 AND %8$s LIKE ?)           OR %9$s=? OR (%9$s IS NULL AND %10$s LIKE ?)     ", 
                        Annotation.getAnnotationTableName().value, 
                        m2tm.getMappingTableName(), 
                        m2tm.getLeftTable(), 
                        m2tm.getRightTable(), 
                        UserTag.getTableName().value, 
                        "title", 
                        "annotation_type_id", 
                        "content", 
                        "entity_identifier", 
                        "name" );
        
        // The title is wrapped in % for substring matching, and any % or _ inside the title acts
        // as a LIKE wildcard too. The four arguments follow the placeholder order: title pattern,
        // content pattern, identifier, then the unwrapped title for the tag name.
        String pattern = String.format("%%%1$s%%", entity.GetTitle());
        ValueList args = ValueList.fromString(pattern);
        args.appendString(pattern);
        args.appendString( entity.GetIdentifier() );
        args.appendString( entity.GetTitle() );
        
        IQueryResult cursor = null;
        
        SyncDatabase db = this.mManagedDataContext.database;
        if( db != null ){
            cursor = db.rawQueryNamed( q, args );
        }
        
        try{
            while( cursor != null && cursor.canStep() ){
                long annotation_id = cursor.getLong(0);
                Annotation annotation = new Annotation( annotation_id, this );
                annotations.Append(annotation);
            }
        }finally{
            if( cursor != null ){
                cursor.Dispose();
            }
        }
        
        return annotations.ToArray();
    }

    /**
     * Tags for an entity: an exact identifier match, or a tag with no identifier whose name is
     * LIKE the entity title. The title is passed without % wrapping, so only a whole-name match
     * (case-insensitive for ASCII in SQLite) succeeds. A null entity gives an empty array.
     */
    public final TypedArray2<UserTag> getUserTagsForEntity(RCEntity entity){
        TypedList<UserTag> items = new TypedList<UserTag>(UserTag.class);
        
        if( entity == null ){
            return items.ToArray();
        }
        
        String sql = String.format(
                        "        SELECT rowid         FROM %1$s         WHERE %2$s=? OR (%2$s IS NULL AND %3$s LIKE ?)     ",
                        UserTag.getTableName().value, "entity_identifier", "name");
        
        ValueList args = ValueList.fromString( entity.GetIdentifier());
        args.appendString(entity.GetTitle());
        
        IQueryResult cursor = null;
        
        SyncDatabase db = this.mManagedDataContext.database;
        if( db != null ){
            cursor = db.rawQueryNamed( sql, args );
        }
        
        try{
            while( cursor != null && cursor.canStep() ){
                long tag_id = cursor.getLong(0);
                UserTag userTag = new UserTag( tag_id, this );
                items.Append(userTag);
            }
        }finally{
            if( cursor != null ){
                cursor.Dispose();
            }
        }
        
        return items.ToArray();
    }
    
    /**
     * Returns annotations matching any of the terms, with a null or empty set giving an empty
     * array. Each term matches on title, note content, or the name of a tag without an identifier.
     * LEFT OUTER JOINs keep annotations that have no tags.
     */
    @Override
    public final TypedArray2<Annotation> getAnnotationsForWords(ObjectSet<String> terms) {
        TypedList<Annotation> annotations = new TypedList<Annotation>(Annotation.class);
        
        if( terms == null || terms.items.size() == 0 ){
            return annotations.ToArray();
        }
        
        TableNames m2tm = AppData.createDataModel().getAssociation(
                Annotation.getAnnotationTableName(), UserTag.getTableName()
        );
        
        // One OR group per term, each with three placeholders. For the term "grace" the arguments
        // appended are "%grace%", "%grace%", "grace", so title and content match substrings while
        // the tag name must match the whole term.
        String singleQ = String.format(
                        "(%1$s LIKE ? OR (%2$s=1 AND %3$s LIKE ?) OR (%4$s IS NULL AND %5$s LIKE ?))", 
                        "title", "annotation_type_id", "content", "entity_identifier", "name");
        
        MutableString qExpr = MutableString.format(
                        "        SELECT DISTINCT %1$s.rowid         FROM %1$s           LEFT OUTER JOIN %2$s ON %1$s.rowid=%3$s           LEFT OUTER JOIN %5$s ON %5$s.rowid=%4$s         WHERE ",
                        Annotation.getAnnotationTableName().value, m2tm.getMappingTableName(), m2tm.getLeftTable(), m2tm.getRightTable(), UserTag.getTableName().value );
        
        ValueList args = new ValueList();
        
        int termIndex = 0;
        
        for( String term : terms ){
            if( termIndex > 0 ){
                qExpr.appendString(" OR ");
            }
            
            qExpr.appendString(singleQ);
            
            String pattern = String.format("%%%1$s%%", term);
            args.appendString(pattern);
            args.appendString(pattern);
            args.appendString(term);
            
            termIndex++;
        }
        
        IQueryResult cursor = null;
        
        SyncDatabase db = this.mManagedDataContext.database;
        if( db != null ){
            cursor = db.rawQueryNamed( qExpr.buffer.toString(), args );
        }
        
        try{
            while( cursor != null && cursor.canStep() ){
                long annotation_id = cursor.getLong(0);
                Annotation annotation = new Annotation( annotation_id, this );
                annotations.Append(annotation);
            }
        }finally{
            if( cursor != null ){
                cursor.Dispose();
            }
        }
        
        return annotations.ToArray();
    }
    
    /**
     * Collects annotations of the given type mask that have a location in the given product whose
     * block hash lies in the blocks between the two words. Each annotation appears once. A null
     * last word means a single-word range. A null first word throws.
     */
    private PcList<Annotation> getAnnotationsForWordRange(long annotationTypes,
            otEPubWordLocation first, otEPubWordLocation last) 
    {
        SortableList<Annotation> annotations = new SortableList<Annotation>();
        
        if( first == null ){
            throw new otArgumentNullException("start");
        }
        
        otEPubWordLocation lastWord;
        if( last != null ){
            lastWord = last;
        } else {
            lastWord = first;
        }

        long firstId = first.getBlockId();
        long lastId = lastWord.getBlockId();
        
        String annotationAssociationId = 
                Annotation.getAnnotationTableName().value;
        
        // The product id comes from the first word alone. The last word is assumed to be in the
        // same product.
        long productid = first.getProductId();
        
        // The unary plus before locs.product_id keeps SQLite from using an index on that column
        // for this term. The statement is left open after "locs.block_hash" so the branches below
        // can append either "== hash" or "IN (...)".
        MutableString queryString = MutableString.format(
                        "SELECT annots.id, locs.id                                                                                      FROM %1$s AS locs JOIN %2$s AS annots ON locs.%3$s_id == annots.id                                                                                      WHERE (annots.%4$s & %5$d) != 0                                                                                          AND +locs.%6$s == %7$d                                                                                          AND locs.%8$s", 
                        AnnotationLocation.getDefaultKey().value, 
                        Annotation.getAnnotationTableName().value, 
                        annotationAssociationId, 
                        "annotation_type_id", 
                        annotationTypes, 
                        "product_id", 
                        productid , 
                        "block_hash");
        
        // Single block: looks up its hash. If the block can't be found, a warning is logged and
        // the query is cleared, so no statement runs and an empty list is returned.
        if( firstId == lastId ){
            Block blockEntry = Block.findBlock(productid, firstId);

            if( blockEntry != null ){
                queryString.appendFormat(" == '%1$s'", blockEntry.GetString("hash"));
            }else{
                otLogger.Instance().LogWarning( 
                        String.format("Could not find block for block id %1$d in product %2$d", 
                        firstId, productid) 
                                      );
                queryString.clear();
            }
        }else
        if( firstId < lastId ){
            // Several blocks: every id from first to last inclusive is looked up, and the hashes
            // of the blocks found go into the IN list, comma-separated. For example, ids 4 to 6
            // with block 5 missing give "IN ('h4','h6')".
            boolean hasPrevious = false;
            
            queryString.appendString(" IN (");
            for( long blockIndex = firstId; blockIndex <= lastId; blockIndex++)
            {
                Block blockEntry = Block.findBlock(productid, blockIndex);
                
                if( blockEntry != null ){
                    if( hasPrevious ){
                        queryString.appendChar(',');
                    }
                    
                    queryString.appendFormat("'%1$s'", blockEntry.GetString("hash"));
                    
                    hasPrevious = true;
                }
            }
            
            queryString.appendString(")");
        }else{
            // A first block id after the last is treated as an empty range.
            queryString.clear();
        }
        
        IQueryResult cursor = null;
        
        // An empty query means no cursor. The loop below then doesn't run, and the empty list is
        // returned.
        if( queryString.buffer.length() > 0 ){
            cursor = this.mManagedDataContext.database.getQueryRunner().queryStatement(queryString.ToOTString(),null);
        }
        
        try{
            DefaultValueMap<Long,Annotation> annotations_map = 
                    new DefaultValueMap<Long,Annotation>(Annotation.class);

            while( cursor != null && cursor.canStep() ){
                long annotationId = cursor.getLong(0);
                
                // One annotation can have several locations in the range, so ids already seen are
                // skipped and each annotation is added once, in first-seen order.
                if( !annotations_map.containsKey(annotationId) ){
                    Annotation annotation = new Annotation(annotationId,this);
                    annotations.add(annotation);
                    
                    annotations_map.put2(annotationId,annotation);
                }
            }
        }finally{
            if( cursor != null ){
                cursor.Dispose();
            }
        }
        
        return annotations;
    }
    
    /**
     * Gathers annotations for one block of an EPUB. The word-range matches come first, then, when
     * the book is in the "bible" category and the first word maps to a verse, the verse-range
     * matches. A product the library doesn't know gives an empty list. Both lists are appended as
     * they are, so one annotation can appear in both.
     */
    public final PcList<Annotation> getAnnotationsInBlock( 
            long annotationMask, 
            long productId, 
            long documentId, 
            long blockId ) 
    {
        SortableList<Annotation> annotations = new SortableList<Annotation>();
        
        Book book = otLibrary.getInstance().getEpubByProductId(productId);
        
        if( book == null ){
            return annotations;
        }

        // The first location is built from documentId at word 0. The last is built from blockId at
        // the block's final word index.
        otEPubWordLocation firstWord = 
                otEPubWordLocation.create(productId,documentId, 0L);
        
        Block bookEntry = book.getSidePart().getById(blockId);
        
        long word_count = 0;
        
        // The last word index is word_count - 1. For example, a block of 12 words ends at index
        // 11. A missing block or a zero count leaves the index at 0.
        if( bookEntry != null && bookEntry.GetInt64("word_count") > 0 ){
            word_count = bookEntry.GetInt64("word_count") - 1;
        }

        otEPubWordLocation lastWord = 
                otEPubWordLocation.create(productId,blockId,word_count);
        
        otVerseLocation firstVerse = firstWord.findVerseLocation();
        otVerseLocation lastVerse = lastWord.findVerseLocation();
        
        PcList<Annotation> newAnnotations = 
                this.getAnnotationsForWordRange(annotationMask, firstWord, lastWord);
        
        annotations.addAll(newAnnotations);
        
        // Non-bible books and words with no verse location stop after the word-range results.
        if( firstVerse == null || !book.hasCategory("bible") ){
            return annotations;
        }
        
        PcList<Annotation> verses = null;
        
        // With both verses known, the range splitting comes from the bible book's header part of
        // the verse's product, or from VerseResolver's default when that product isn't in the
        // library.
        if( lastVerse != null ){
            long verseProductId = firstVerse.getProductId();
            
            BookNames bible = null;
            
            Book item = otLibrary.getInstance().getEpubByProductId(verseProductId);
            
            if( item != null ){
                bible = item.getHeaderPart();
            }
            
            PcList<otLocationRange> verseRanges = 
                (bible == null ? VerseResolver.getDefault() : bible).getRanges(firstVerse,lastVerse);
            
            TypedArray2<Annotation> annotationArray = null;
           
            // No ranges still calls getAnnotationsInRanges with an empty array, so verses is
            // always set before the final addAll.
            if( verseRanges.size() > 0 ){
                TypedArray2<otLocationRange> rr_vrangeArray = 
                    new TypedArray2<otLocationRange>(otLocationRange.class,
                            verseRanges.toArray(),verseRanges.size(),true);
                
                annotationArray = this.getAnnotationsInRanges(
                        annotationMask, rr_vrangeArray
                );
            }else{
                annotationArray = this.getAnnotationsInRanges( 
                        annotationMask, new TypedArray2<otLocationRange>(otLocationRange.class,0) 
                );
            }
            
            verses = new PcList<Annotation>(annotationArray);
        } else {
            // When the last word has no verse, a single range with a null end is queried.
            // buildLocationFilter then treats it as the first verse alone.
            otLocationRange range = new otLocationRange(firstVerse,lastVerse);
            
            TypedArray2<otLocationRange> rangeArray = 
                    new TypedArray2<otLocationRange>(otLocationRange.class,1);
            
            rangeArray.setAt(0L,range);
            TypedArray2<Annotation> array = 
                    this.getAnnotationsInRanges(annotationMask, rangeArray);
            
            verses = new PcList<Annotation>(
                    array);
        }
        
        annotations.addAll(verses);
        
        return annotations;
    }
    
    /**
     * Finds a highlight that covers exactly the given range.
     * 
     * @param firstWord
     * @param lastWord
     * @param baseProduct
     * @param byVerse match by verse rather than by word
     * 
     * @return the matching highlight or null
     */
    public final Annotation findMatchingAnnotation(Location firstWord,
            Location lastWord, LibraryDocument baseProduct, boolean byVerse) 
    {
        // Finds a highlight whose locations cover exactly the given range. By verse, it needs a
        // location that begins at the first verse, a location that ends at the last verse, no
        // location that begins after the last verse, and no location that ends before the first
        // verse. By word, it matches block hashes and word indexes instead. The first id found is
        // wrapped, or null is returned.
        String tableName = Annotation.getAnnotationTableName().value;
        String bcTable = AnnotationLocation.getDefaultKey().value;
        String lhsTable =
                this.GetMappingTableStringsForTables(
                        Annotation.getAnnotationTableName(), 
                        AnnotationLocation.getDefaultKey() 
                ).getLeftTable();
        
        // Only type 16 (highlight) rows are considered, matching the type addHighlight creates.
        Long mask = 16L;
        
        OTString query = null;
        
        // Only this branch replaces a null last word with the first. The word branch expects both
        // words.
        if( byVerse ){
            if( lastWord == null ){
                lastWord = firstWord;
            }
        
            otVerseLocation firstVerse = firstWord.getVerseLocation();
            otVerseLocation lastVerse = lastWord.getVerseLocation();
            
            int fvBeginVerse = firstVerse.getVerseNumber();
            int fvBeginChapter = firstVerse.getChapter();
            int fvBeginBook = firstVerse.getBook();
            
            int lvEndVerse = lastVerse.getVerseNumber();
            int lvEndChapter = lastVerse.getChapter();
            int lvEndBook = lastVerse.getBook();
            
            MutableString queryString = MutableString.format(
                 "SELECT id FROM %1$s WHERE %2$s & %3$d != 0 AND EXISTS (SELECT * FROM %4$s WHERE %5$s = %6$s.id",
                 tableName, "annotation_type_id", mask, bcTable, lhsTable, tableName
            );

            queryString.appendFormat(" AND %1$s = %2$d", 
                "book_begin", fvBeginBook);
            
            queryString.appendFormat(" AND %1$s = %2$d", 
                "chapter_begin", fvBeginChapter);
            
            queryString.appendFormat(" AND %1$s = %2$d)", 
                "verse_begin", fvBeginVerse);
            
            queryString.appendFormat(" AND EXISTS (SELECT * FROM %1$s WHERE %2$s = %3$s.id AND %4$s = %5$d", 
                bcTable, lhsTable, tableName, "book_end", lvEndBook);
            
            queryString.appendFormat(" AND %1$s = %2$d", "chapter_end", lvEndChapter);
            
            queryString.appendFormat(" AND %1$s = %2$d)", "verse_end", lvEndVerse);
            
            // The two NOT EXISTS clauses reject highlights with any location beyond either end. A
            // highlight covering 3:1 to 3:9 is therefore not an exact match for 3:1 to 3:5, even
            // though it has a location beginning at 3:1.
            queryString.appendFormat(" AND NOT EXISTS (SELECT * FROM %1$s WHERE %2$s = %3$s.id", 
                bcTable, lhsTable, tableName);
            
            queryString.appendFormat(" AND (%1$s > %2$d OR (%3$s = %4$d AND %5$s > %6$d) OR (%7$s = %8$d AND %9$s = %10$d AND %11$s > %12$d)))", 
                "book_begin", 
                lvEndBook, "book_begin", lvEndBook, "chapter_begin", 
                lvEndChapter, "book_begin", 
                lvEndBook, "chapter_begin", lvEndChapter, 
                "verse_begin", lvEndVerse
            );
            
            // Same shape as the check above but on the lower side: any location ending before the
            // first verse's book, chapter and verse disqualifies the highlight.
            queryString.appendFormat(" AND NOT EXISTS (SELECT * FROM %1$s WHERE %2$s = %3$s.id", 
                bcTable, lhsTable, tableName);
            
            queryString.appendFormat(" AND (%1$s < %2$d OR (%3$s = %4$d AND %5$s < %6$d) OR (%7$s = %8$d AND %9$s = %10$d AND %11$s < %12$d)))", 
                "book_end", 
                fvBeginBook, "book_end", fvBeginBook, "chapter_end", 
                fvBeginChapter, "book_end", fvBeginBook, 
                "chapter_end", fvBeginChapter, "verse_end", fvBeginVerse
            );
            
            query = queryString.ToOTString(); 
        }else{
            // Word matching needs both words to resolve to EPUB word locations, since their block
            // ids, indexes and hashes are read directly.
            otEPubWordLocation firstWordDocument = firstWord.findWordLocation();
            otEPubWordLocation lastWordDocument = lastWord.findWordLocation();

            long firstId2 = firstWordDocument.getBlockId();
            long firstIndex = firstWordDocument.wordIndex;

            long lastId2 = lastWordDocument.getBlockId();
            long lastIndex = lastWordDocument.wordIndex;

            String firstHash = firstWordDocument.getHashValue().value;

            // Both words in one block: a single location must carry that block hash with exactly
            // these begin and end word indexes.
            if(firstId2 == lastId2){
                query = OTString.format(
                    "SELECT id FROM %1$s WHERE %2$s & %3$d != 0 AND EXISTS (SELECT * FROM %4$s WHERE %5$s = %6$s.id AND %7$s = '%8$s' AND %9$s = %10$d AND %11$s = %12$d)",
                    tableName, "annotation_type_id", 
                    mask, bcTable, lhsTable, tableName, 
                    "block_hash", firstHash, 
                    "word_index_begin", firstIndex, 
                    "word_index_end", lastIndex
                );
            }else{
                // Spanning blocks: one location must begin at firstIndex in the first block and
                // one must end at lastIndex in the last block. No location may sit in the block
                // just before the first, or in the block just after the last.
                BlockRepository section = baseProduct.getBookInfo().getSidePart();
                
                Block firstNode = section.getByHash(firstWordDocument.getHashValue().value);
                // findNext gives the block after the last word's block. That block, not the last
                // one itself, is the one excluded below.
                Block lastNode = section.getByHash(lastWordDocument.getHashValue().value).findNext();
                Block previousNode = firstNode.findPrevious();
                
                String secondHash = lastWordDocument.getHashValue().value;
                
                MutableString queryString =
                        MutableString.format("SELECT id FROM %1$s WHERE %2$s & %3$d != 0",
                    tableName, "annotation_type_id", mask
                );
                
                queryString.appendFormat(" AND EXISTS (SELECT * FROM %1$s WHERE %2$s = %3$s.id AND %4$s = '%5$s' AND %6$s = %7$d)", 
                    bcTable, lhsTable, tableName, "block_hash", 
                    firstHash, "word_index_begin", firstIndex
                );
                
                queryString.appendFormat(" AND EXISTS (SELECT * FROM %1$s WHERE %2$s = %3$s.id AND %4$s = '%5$s' AND %6$s = %7$d)", 
                    bcTable, lhsTable, tableName, "block_hash", 
                    secondHash, "word_index_end", lastIndex
                );

                // At a product's first or last block there is no neighbour, so that exclusion is
                // left out.
                if( previousNode != null ){
                    queryString.appendFormat(" AND NOT EXISTS (SELECT * FROM %1$s WHERE %2$s = %3$s.id AND %4$s = '%5$s')",
                        bcTable, lhsTable, tableName, "block_hash", previousNode.GetString("hash"));
                }

                if( lastNode != null ){
                    queryString.appendFormat(
                        " AND NOT EXISTS (SELECT * FROM %1$s WHERE %2$s = %3$s.id AND %4$s = '%5$s')",
                        bcTable, lhsTable, tableName,
                        "block_hash", lastNode.GetString("hash")
                    );
                }
                
                query = queryString.ToOTString();
            }
        }
        
        IQueryResult cursor = this.GetManagedDataContext().database.queryCursor(query);
        Annotation annotation = null;
        
        try{
            // The loop stops at the first id for which hasRecord is false and wraps that one. Ids
            // for which hasRecord is true are skipped.
            while( cursor != null && cursor.canStep() && annotation == null ){
                long annotationId = cursor.getLong(0);
                
                if( !this.GetManagedDataContext().hasRecord(
                    annotationId, Annotation.getAnnotationTableName()) ){
                    annotation = new Annotation(annotationId, this);
                }
            }
        }finally{
            if( cursor != null ){
                cursor.Dispose();
            }
        }
        
        return annotation;
    }

    /**
     * Creates a highlight (type 16) over a word range inside one transaction. The flow is: fill
     * baseProduct from the library cache when it's missing, derive an empty title from the first
     * verse's display string or the document title or "Highlight", create the annotation, append
     * the range, set the pen and save. "AddedAnnotationData" is posted in every case, with null on
     * failure.
     */
    public final Annotation addHighlight(Location firstWord, Location lastWord, 
            OTString title, 
            Pen colorStyle, 
            LibraryDocument baseProduct) 
    {
        Annotation highlight = null;
        
        // The early exit still posts the notification, with a null object, so listeners hear about
        // every attempt.
        if( this.mManagedDataContext == null || 
            firstWord == null || lastWord == null ){
            otNotificationCenter.Instance().PostNotification(
                this, "AddedAnnotationData",highlight
            );
            
            return null;
        }
        
        this.mManagedDataContext.database.beginTransaction();
        
        otLibrary library = otLibrary.getInstance();
        if( library != null && baseProduct == null ){
            baseProduct = library.getDocumentCached(firstWord.getProductId());
        }

        // title must be non-null. Only an empty title is replaced, and a non-empty one is kept as
        // given.
        boolean needsTitle = title.value.length() == 0;
        
        if( needsTitle ){
            otVerseLocation firstVerseLocation = firstWord.findVerseLocation();
            
            if( firstVerseLocation != null ){
                title = firstVerseLocation.toDisplayString().ToOTString();
            }
            
            if( title == null ){
                title = OTString.fromString(
                    baseProduct != null ? baseProduct.GetTitle() : "Highlight");
            }
        }

        // createAnnotation opens a nested begin/end pair inside the transaction begun above.
        highlight = this.createAnnotation(16L,title);
        
        if( highlight != null ){
            highlight.appendLocationRange(firstWord,lastWord, true);
            highlight.setHighlighter(colorStyle);
            highlight.Save();
        }
        
        this.mManagedDataContext.database.endTransaction();

        otNotificationCenter.Instance().PostNotification(
            this, "AddedAnnotationData",highlight
        );
        
        return highlight;
    }

    /**
     * Verse-based variant: the location is added with addVerseLocation instead of a word range. A
     * null start creates nothing but still ends the transaction and posts the notification with
     * null. A null context skips the transaction and also posts null.
     */
    public final Annotation addHighlight(
            otVerseLocation startLocation,
            otVerseLocation endLocation,
            OTString title,
            Pen overlayStyle,
            LibraryDocument baseProduct) 
    {
        Annotation highlight = null;
        
        if(this.mManagedDataContext != null){
            this.mManagedDataContext.database.beginTransaction();
            
            if( startLocation != null ){
                otLibrary library = otLibrary.getInstance();
                if( library != null && baseProduct == null ){
                    long itemId = startLocation.getProductId();
                    baseProduct = library.getDocumentCached(itemId);
                }

                boolean needsTitle = title.value.length() == 0;
                
                if( needsTitle ){
                    title = startLocation.toDisplayString().ToOTString();
                    
                    if( title == null ){
                        title = OTString.fromString(
                            baseProduct != null ? baseProduct.GetTitle() : "Highlight");
                    }
                }

                highlight = this.createAnnotation(16L, title);

                if( highlight != null ){
                    highlight.addVerseLocation(startLocation,endLocation);
                    highlight.setHighlighter(overlayStyle);
                    highlight.Save();
                }
            }
            
            this.mManagedDataContext.database.endTransaction();
        }

        otNotificationCenter.Instance().PostNotification(
            this, "AddedAnnotationData", highlight);
        
        return highlight;
    }

    /**
     * @param firstWord
     * @param lastWord
     * @param title
     * @param category
     * @param baseDocument
     * @return the new bookmark or null in case of an error
     */
    public final Annotation addBookmark(
        Location firstWord, Location lastWord, 
        OTString title, 
        AnnotationCategory category, 
        LibraryDocument baseDocument) 
    {
        // Creates a bookmark (type 256), links it to the given category when there is one, and
        // appends the word range. A null first word returns null before any transaction starts.
        // Unlike the highlight and note creators, it posts no notification.
        Annotation bookmark = null;
        
        if( firstWord == null ){
            return null;
        }
        
        if(this.mManagedDataContext != null){
            this.mManagedDataContext.database.beginTransaction();
            
            otLibrary library = otLibrary.getInstance();
            if( library != null && baseDocument == null ){
                baseDocument = library.getDocumentCached(firstWord.getProductId());
            }

            boolean needsTitle = title.value.length() == 0;

            if (needsTitle) {
                otVerseLocation firstVerseLocation = firstWord.findVerseLocation();
                
                if( firstVerseLocation != null ){
                    title = firstVerseLocation.toDisplayString().ToOTString();
                }
                
                if( title == null ){
                    title = OTString.fromString(
                        baseDocument != null ? baseDocument.GetTitle() : "Bookmark");
                }
            }

            // The bookmark is still linked to the root category by createAnnotation. associateWith
            // adds the extra category link on top of that.
            bookmark = this.createAnnotation(256L,title);
            
            if( bookmark != null ){
                if( category != null ){
                    category.associateWith(bookmark);
                }
                
                bookmark.appendLocationRange(firstWord,lastWord, true);
            }
            
            this.mManagedDataContext.database.endTransaction();
        }

        return bookmark;
    }

    /**
     * Creates a note (type 1) over the range between the two locations, with the title rules used
     * by addHighlight and "Note" as the last fallback. Null inputs or a null context post
     * "AddedAnnotationData" with null and return null.
     */
    public final Annotation addNote(
        Location currentVerse, Location NoteVerse, 
            OTString title, LibraryDocument baseProduct)
    {
        Annotation annotation = null;
        
        if( this.mManagedDataContext == null || currentVerse == null || NoteVerse == null){
            otNotificationCenter.Instance().PostNotification(
                this, "AddedAnnotationData", annotation);
            
            return null;
        }
        
        this.mManagedDataContext.database.beginTransaction();

        otLibrary library = otLibrary.getInstance();
        if( library != null && baseProduct == null ){
            baseProduct = library.getDocumentCached(currentVerse.getProductId());
        }
        
        boolean needsTitle = title.value.length() == 0;

        if (needsTitle) {
            otVerseLocation firstVerseLocation = currentVerse.findVerseLocation();
            
            if( firstVerseLocation != null ){
                title = firstVerseLocation.toDisplayString().ToOTString();
            }
            
            if( title == null ){
                title = OTString.fromString(
                    baseProduct != null ? baseProduct.GetTitle() : "Note");
            }
        }

        annotation = this.createAnnotation(1L,title);
        
        if( annotation != null ){
            annotation.appendLocationRange(currentVerse, NoteVerse, true);
        }
        
        this.mManagedDataContext.database.endTransaction();

        otNotificationCenter.Instance().PostNotification(
            this, "AddedAnnotationData",annotation);
        
        return annotation;
    }
    
    /**
     * @param startLocation
     * @param endLocation
     * 
     * @return the new note or null in case of an error
     */
    public final Annotation addNewNote(
            otVerseLocation startLocation, otVerseLocation endLocation) 
    {
        // Creates a note at a verse range. The title comes from the start verse's display string,
        // and when that is null it comes from the localized "annotations_new_note" text. Failure
        // paths post the notification with null.
        Annotation annotation = null;
        
        if( startLocation == null || this.mManagedDataContext == null ){
            otNotificationCenter.Instance().PostNotification(
                this, "AddedAnnotationData",annotation);
            return null;
        }
        
        this.mManagedDataContext.database.beginTransaction();
        
        OTString title = startLocation.toDisplayString().ToOTString();
        
        if( title == null ){
            title = new OTString(Localizer.localize("annotations_new_note"));
        }
        
        annotation = this.createAnnotation(1L,title);
        
        if( annotation != null ){
            annotation.addVerseLocation(startLocation,endLocation);
        }
        
        this.mManagedDataContext.database.endTransaction();
        
        otNotificationCenter.Instance().PostNotification(
            this, "AddedAnnotationData",annotation
        );
        
        return annotation;
    }
    
    /**
     * Returns the cached root category, loading it on first use. The database lookup runs outside
     * mLock, so two threads may both look it up. The second lock block keeps whichever value was
     * cached first, and every caller gets that same object. A missing root row caches null, so the
     * lookup repeats on the next call.
     */
    public final AnnotationCategory getRootCategory() {
        AnnotationCategory rootCategory = null;
        
        DataContext dataContext = null;
        
        synchronized( this.mLock ){
            rootCategory = this.cachedCategory;
            dataContext = this.mManagedDataContext;
        }
        
        if( rootCategory == null && dataContext != null ){
            if( dataContext.hasObject(1L, 
                    AnnotationCategory.getTableNameValue(), false)) {
                rootCategory = new AnnotationCategory(1L, this);
            }
            
            synchronized( this.mLock ){
                if( this.cachedCategory == null ){
                    this.cachedCategory = rootCategory;
                }else{
                    rootCategory = this.cachedCategory;
                }
            }
        }
        
        return rootCategory;
    }
    
    /**
     * Returns pens ordered by user_sort_index that still exist, or null when there are none.
     * PrepareDatabaseForFirstUse depends on that null. The query and existence checks share one
     * transaction, and the context is used without a null check.
     */
    public final PcList<Pen> getColorStyles() {
        RowIdQuery query = new RowIdQuery( Pen.tableName() );
        String[] sort_columns = { "user_sort_index" };
        query.setOrderColumns( sort_columns );
        
        this.mManagedDataContext.database.beginTransaction();
        
        PcList<LongValue> rows = 
                this.mManagedDataContext.queryRows( query, false );
        
        SortableList<Pen> colorStyles = null;
        
        if( rows != null )
        for( int i = 0 ; i < rows.size() ; ++i ){
            LongValue objRef = 
                    ComparableObject.asType(rows.getAt(i),LongValue.class );
            
            if( objRef != null ){
                boolean hasObject = this.mManagedDataContext.hasObject( 
                        objRef.getValue(), Pen.tableName(),false);
                
                if( hasObject ){
                    Pen style = new Pen(objRef.getValue(),this);
                    
                    if( colorStyles == null ){
                        colorStyles = new SortableList<Pen>();
                    }
                    
                    colorStyles.add(style);
                }
            }
        }
        
        this.mManagedDataContext.database.endTransaction();
        
        return colorStyles;
    }
    
    /**
     * Returns all user tags sorted by name case-insensitively, as an empty list when there are
     * none. The query result is read section by section, and each section row by row.
     */
    public final PcList<UserTag> getAllUserTags() {
        SortableList<UserTag> result = new SortableList<UserTag>();
        
        ManagedDataQuery query = new ManagedDataQuery(
            this, 
            UserTag.getTableName()
        );
        
        String orderBy_string = String.format("%1$s COLLATE NOCASE","name");
        
        // The ordering expression is passed through addFilterColumns. onQueryChanged must run
        // after it so the counts below reflect the query.
        query.addFilterColumns(new String[]{orderBy_string});
        query.onQueryChanged();
        
        int count = query.getCount();
        
        for (int i = 0; i < count; i++) {
            long actual_i = (long) i;

            int subCount = query.getCountAt(actual_i);
            for (int j = 0; j < subCount; j++) {
                LongValue ref = query.getRow(actual_i, j);
                if( ref != null ){
                    result.add(new UserTag(ref.getValue(), this));
                }
            }
        }
        
        return result;
    }

    /**
     * Deletes a category together with its subtree. Child categories go first, recursively through
     * their parent_category_id, then annotations linked to the category, then the category itself.
     * Returns false if any child is missing or fails to delete, an annotation row is missing, or
     * the final delete fails. A null category returns true.
     */
    public final boolean deleteCategory(AnnotationCategory category) {
        boolean ok = true;
        
        if( category != null ){
            RowIdQuery query = new RowIdQuery();
            query.setTableName(AnnotationCategory.getTableNameValue());

            MutableString categoryColumnExpression = 
                    new MutableString("parent_category_id");
            categoryColumnExpression.appendString(" = ?");

            ValueList queryArguments = new ValueList();
            queryArguments.appendLong(category.GetObjectId());

            FetchPredicate whereClause = new FetchPredicate(categoryColumnExpression, queryArguments);

            query.setWhereClause(whereClause);

            PcList<LongValue> rows = 
                    this.mManagedDataContext.queryRows(query,false);
            
            if (rows != null) {
                int rowCount = rows.size();
                
                for( int i = 0 ; i < rowCount ; i++ ){
                    LongValue objectIdRef =
                            ComparableObject.asType(rows.getAt(i),LongValue.class);
                    
                    if( objectIdRef != null ){
                        AnnotationCategory rowCategory = 
                                this.getCategory(objectIdRef.getValue());
                        
                        // A failed child clears ok but doesn't stop the other children. However,
                        // the annotation loop below checks ok and then deletes none of this
                        // category's annotations.
                        if( rowCategory == null || !this.deleteCategory(rowCategory)){
                            ok = false;
                        }
                    }
                }
            }

            query = new RowIdQuery();
            query.setTableName(Annotation.getAnnotationTableName());

            MutableString annotationColumnExpression =
                    new MutableString(Annotation.getDocumentLinkColumn());
            annotationColumnExpression.appendString(" = ?");

            queryArguments = new ValueList();
            queryArguments.appendLong(category.GetObjectId());

            whereClause = new FetchPredicate(annotationColumnExpression, queryArguments);

            query.setWhereClause(whereClause);

            rows = this.mManagedDataContext.queryRows(query,false);
            
            if( rows != null ){
                int rowCount = rows.size();
                
                // deleteAnnotation's result is ignored. Only an id whose annotation can't be
                // loaded clears ok, and that ends the loop.
                for( int i = 0 ; ok && i < rowCount ; i++ ){
                    LongValue objectIdRef = 
                            ComparableObject.asType(rows.getAt(i),LongValue.class);
                    
                    if( objectIdRef != null ){
                        Annotation annotationRow = 
                                this.getAnnotation(objectIdRef.getValue());

                        if( annotationRow != null ){
                            this.deleteAnnotation(annotationRow);
                        }else{
                            ok = false;
                        }
                    }
                }
            }

            // The category itself is still deleted after earlier failures. ok only records that
            // something went wrong.
            if( this.mManagedDataContext == null ||
                !this.mManagedDataContext.handleDelete(category)){
                ok = false;
            }
        }
        
        return ok;
    }
    
    @Override
    public void SyncClientDatabaseHandleWillChange() {
        super.SyncClientDatabaseHandleWillChange();
        // Drops the cached root category before the old database goes away, so getRootCategory
        // doesn't return a row object from it.
        this.cachedCategory = null;
    }
    
    @Override
    public void SyncClientDatabaseHandleChanged() {
        this.cachedCategory = null;
        
        // The new database may be empty, so the root category and pens are seeded again. On an
        // existing database this only inserts whatever is missing.
        this.PrepareDatabaseForFirstUse();
        
        // Only the singleton posts the handle-changed notification, and the superclass callback
        // runs after it.
        if (this == AppData.getInstance()) {
            otNotificationCenter.Instance().PostNotification(this, "AnnotationContextManagerChangedDatabaseHandle");
        }
        super.SyncClientDatabaseHandleChanged();
    }

    /**
     * Set in the constructor. lastSequenceNumber remembers the last sequence for which
     * checkSyncForChanges queued a fixup. tempIdCounter feeds the temporary ids that attach gives
     * to incomplete incoming mappings.
     */
    protected boolean syncPending;
    protected long lastSequenceNumber;
    protected short tempIdCounter;

    /**
     * Thin wrappers over the database transaction calls. The context must already be set.
     */
    public final boolean beginTransaction() {
        return this.mManagedDataContext.database.beginTransaction();
    }
    
    public final boolean endTransaction() {
        return this.mManagedDataContext.database.endTransaction();
    }
    
    /**
     * Range callback: appends without the flag that the create methods pass as true. A null item
     * is ignored.
     */
    @Override
    public final void apply(Annotation item, Location firstWord, Location lastWord) {
        if( item != null ){
            item.appendLocationRange(firstWord, lastWord, false);
        }
    }
    
    public final void deleteTag(UserTag tag) {
        if( tag != null ){
            this.mManagedDataContext.handleDelete(tag);
        }
    }
    
    /**
     * Resolves the reader view for the id through the web text view manager and looks for a
     * located annotation in its visible range. An unknown view yields null.
     */
    public final Annotation getAnnotationForWebView(long webTextViewId){
        ReaderWindow view = otWebTextViewManager.Instance().GetWebTextViewForID(webTextViewId);
        
        Annotation annotation = this.findAnnotationForView(view);
        
        return annotation;
    }
    
    /**
     * Finds the first existing type-4096 annotation that has a location, in the view's product, on
     * one of the blocks from the view's start block to its end block. A missing view, missing word
     * locations or a start without a block node all return null.
     */
    private Annotation findAnnotationForView(ReaderWindow view) {
        Annotation annotationRoot = null;
        
        Location firstWord = 
                view == null ? null : view.GetCurrentStartLocation();
        
        Location lastWord = 
                view == null ? null : view.GetCurrentEndLocation();
        
        otEPubWordLocation firstWordDocument = 
                firstWord == null ? null : firstWord.findWordLocation();
        
        otEPubWordLocation lastWordDocument = 
                lastWord == null ? null : lastWord.findWordLocation();
        
        // -1 stands for "unknown". With an unknown end, the block loop below doesn't run, and the
        // hash list stays empty.
        long start = -1;
        long end = -1;
        
        if( firstWordDocument != null ){
            start = firstWordDocument.getBlockId();
        }
        
        if( lastWordDocument != null ){
            end = lastWordDocument.getBlockId();
        }
        
        Block block = 
                firstWordDocument == null ? null : firstWordDocument.getNode();
        
        if( block != null ){
            long productid = block.getLocation().getProductId();
            
            MutableString range_hashes = new MutableString();
            
            // Hashes of the blocks found are quoted and collected. A separator follows every id
            // below the end, whether or not the next block is found.
            for( long blockIndex = start ; blockIndex <= end ; blockIndex++ ){
                Block block_entry = Block.findBlock(productid,blockIndex);
                
                if( block_entry != null ){
                    range_hashes.appendFormat("'%1$s'",block_entry.GetString("hash"));
                    if( blockIndex < end ){
                        range_hashes.appendString(", ");
                    }
                }
            }
            
            String bcTable = AnnotationLocation.getDefaultKey().value;
            String annotationTable = Annotation.getAnnotationTableName().value;
            
            // Selects annotation ids joined to their locations on the "<annotations table>_id"
            // column. The product, the type 4096 and the block hash list are all written into the
            // SQL text.
            OTString join_query = OTString.format(
            "SELECT %1$s.id FROM %2$s                                                                     JOIN %3$s ON %4$s.id == %5$s.%6$s                                                                     WHERE %7$s.%8$s == %9$d AND                                                                     %10$s.%11$s == %12$d AND                                                                     %13$s.%14$s IN (%15$s)", 
                annotationTable, 
                annotationTable, 
                bcTable, 
                annotationTable, 
                bcTable, 
                String.format("%1$s_id",Annotation.getAnnotationTableName().value), 
                bcTable, "product_id", 
                productid, 
                annotationTable, 
                "annotation_type_id", 
                4096, 
                bcTable, 
                "block_hash", 
                range_hashes.buffer.toString() );
            
            RowIdQuery query = new RowIdQuery(Annotation.getAnnotationTableName());
            query.setSourceAndDefault(join_query, null);

            this.mManagedDataContext.database.beginTransaction();

            PcList<LongValue> references =
                    this.mManagedDataContext.queryRows(query, false);

            if (references != null) {
                int id_count = references.size();
                
                // Stops at the first id that still exists, so at most one annotation is wrapped.
                for (int i = 0; annotationRoot == null && i < id_count; i++) {
                    LongValue ref = ComparableObject.asType(references.getAt(i),LongValue.class);
                    if (ref != null && this.mManagedDataContext.hasObject(
                            ref.getValue(), Annotation.getAnnotationTableName(),
                            false)) 
                    {
                        annotationRoot = 
                                new Annotation(ref.getValue(),this);
                    }
                }
            }
            this.mManagedDataContext.database.endTransaction();
        }
        
        return annotationRoot;
    }
    
    //
    // LibraryChangeListener
    //
    @Override
    public void OnLibraryChange(LibraryChangeEvent event) {
    	// Only non-empty events with id 23 or 27 are handled. Each affected id is queued as kind
    	// 1, the same kind clearProduct queues for a product.
    	if ( !event.isEmpty() && (event.getId() == 23 || event.getId() == 27) ) {
    		for (Long id : event.getIds())
            {
                long objectId = id;
                
                LongPair st = new LongPair(1L, objectId);
                
                this.serviceLoop.enqueue(st);
            }
    	}
    }
    
    @Override
    public void HandleNotification(
            ComparableObject sender, 
            String name, 
            ComparableObject data) 
    {
        // Each name is compared by reference first and then by content, so both interned and built
        // strings match.
        if(name == "SyncDidFinishOnOtherThread" ||
                StringUtils.equals(name, "SyncDidFinishOnOtherThread")){
        	// For a finished sync, data is expected to be a map keyed by data set name, whose
        	// value lists this data set's sync descriptors. Other payload types cast to null and
        	// are ignored.
        	DefaultValueMap info = 
        	        ComparableObject.asType(data,DefaultValueMap.class);
        	
            if( info != null && info.map.size() != 0){
                TypedList syncDescriptors = 
                        (TypedList) info.get(GetManagedDataSetName().value);
                
                if( syncDescriptors != null ){
                	SyncClient syncClient = this.GetSyncClient();
                	// Computed once per notification. When the sync client has no overrides for
                	// the annotations table, the marker cleanup below is skipped for every
                	// descriptor.
                	boolean usesLocalOverrides = syncClient != null 
                	?  syncClient.hasOverrides(Annotation.getAnnotationTableName().value) : false;
                    for (SyncTaskDescriptor one : (TypedList<SyncTaskDescriptor>) syncDescriptors)
                    {
                    	DataSetDescriptor target = one.getTarget();
                    	
                    	if( target == null ){
                    		continue;
                    	}
                    	
                        String tableTarget = target.getTableName();
                        
                        if( tableTarget == null ){
                        	continue;
                        }
                        
                        if( tableTarget == Annotation.getAnnotationTableName().value ||
                            StringUtils.equals(tableTarget, Annotation.getAnnotationTableName().value)){
                            // For priorities 101 to 103 the annotation is looked up by id, and the
                            // result is not used. Other priorities do nothing here.
                            switch (one.getPriority()) 
                            {
                                case 101:
                                case 102:
                                case 103:
                                	getAnnotation(target.getId());
                                    break;
                                    
                                default:
                                    break;
                            }
                            
                            // Local override markers are cleared whatever the kind of change.
                            if( usesLocalOverrides && syncClient != null ){
                            	long iuid = target.getId();
                            	String targetTable = target.getTableName();
                            	boolean clearedFlag = false;
                            	
                            	SqliteDatabase queryRunner = 
                            		syncClient.databaseHolder.getValue();
                            	
                            	if( queryRunner != null ){
                            		// Deletes this annotation's row from the override marker
                            		// table, matching on the id and the referring table. Both
                            		// values are written into the SQL text.
                            		OTString sql_clear_flag = OTString.format(
                                            "DELETE FROM %1$s WHERE %2$s == %3$d AND %4$s == '%5$s'", 
                                            "__8_overrides__", 
                                            "iuid_pk", 
                                            iuid, 
                                            "referring_table", 
                                            targetTable
                                            );
                            		
                            		if( queryRunner.isOpen() ){
	                            		clearedFlag = 
	                            			queryRunner.executeStatementByRef(sql_clear_flag);
                            		}
		                        	// The WAL checkpoint runs whenever the database holder has a
		                        	// database, even when it is closed and the delete was skipped.
		                        	queryRunner.checkpointWal();
                            	}
                            	
                            	// A closed or missing database leaves clearedFlag false, so those
                            	// cases log the same error as a failed delete.
                            	if( !clearedFlag ){
                            		otLogger logger = otLogger.Instance();
                            		logger.LogError(String.format(
                                            "Failed to clear local override marker for annotation %1$d"
                                            ,target.getId()));
                            	}
                            }
                        }else if( tableTarget == AnnotationCategory.getTableNameValue().value ||
                            StringUtils.equals(tableTarget,AnnotationCategory.getTableNameValue().value) )
                        {
                        	// Category changes need no handling here.
                        }
                    }
                }
            }
        }else if( name == "SyncManagerFinishedSync" || 
                  StringUtils.equals(name,"SyncManagerFinishedSync") ) 
        {
            // The change check runs on a background task so the notifying thread isn't blocked by
            // its database reads. Kind 2 is queued right after, without waiting for that check.
            AppData that = this;
            otTask.Run( () -> that.checkSyncForChanges() );
        	
        	LongPair st = new LongPair(2L, -1L);
        	
            this.serviceLoop.enqueue(st);
        }
        
        // Every notification, handled or not, reaches the superclass, including
        // "DocumentsDoneDownloading", which is registered for but not handled here.
        super.HandleNotification(sender, name, data);
    }

    /**
     * Deletes annotation location rows for one product, or for all products, then queues kind 1
     * with that id on the service loop. A positive id selects that product. -1 selects rows with
     * any product id. Zero and other negatives return before the service loop is stopped.
     */
    public final void clearProduct(long productId) {
        RowIdQuery invalidProductRecordsQuery = new RowIdQuery(AnnotationLocation.getDefaultKey());

        FetchPredicate productRecordQueryClause = new FetchPredicate();

        if( productId > 0 ){
            productRecordQueryClause.whereEquals("product_id", productId);
        }else{
            // -1 selects every location that has a product id
            if( productId != -1 ){
                return;
            }
            productRecordQueryClause.addCondition("product_id", " IS NOT null", false);
        }

        invalidProductRecordsQuery.setWhereClause(productRecordQueryClause);

        // The service loop is asked to stop before rows are deleted, so the loop isn't working on
        // locations while they are removed.
        this.serviceLoop.requestStop(true);

        this.mManagedDataContext.database.beginTransaction();
        
        PcList<LongValue> references = 
                this.mManagedDataContext.queryRows(invalidProductRecordsQuery,false);
        
        if( references != null )
        for( int i = 0 ; i < references.size() ; ++i ){
            LongValue objectIdRef = references.getAt(i);
            if( objectIdRef != null ){
                ManagedDataObject2 locationData = new ManagedDataObject2(
                        objectIdRef.getValue(), 
                        AnnotationLocation.getDefaultKey(),this.mManagedDataContext);
                // Each row is deleted through a plain ManagedDataObject2 rather than an
                // AnnotationLocation wrapper.
                this.mManagedDataContext.handleDelete(locationData);
            }
        }
        
        this.mManagedDataContext.database.endTransaction();
        
        // For the -1 case this queues kind 1 with id -1.
        LongPair st = new LongPair(1L, productId);

        this.serviceLoop.enqueue(st);
    }
    
    /**
     * Trims locations of annotations that have many of them. The cursor gives annotation ids with
     * their location counts, largest first. Because of that order, the first count of 5 or less
     * ends the scan: every row after it is no larger.
     */
    public final void rebuildBookmarks(){
        this.serviceLoop.requestStop(true);
        
        OTString single_query =
        OTString.fromString(
            "SELECT annotation_id,COUNT(annotation_id) as annotation_count "+
            "FROM annotation_locations GROUP BY annotation_id ORDER BY annotation_count DESC"
        );
        
        this.mManagedDataContext.database.beginTransaction();
        
        IQueryResult cursor = this.mManagedDataContext.database.queryCursor(single_query);
        
        try{
            while( cursor != null && cursor.canStep() ){
                long count_column = cursor.getLong(1);
                // Only annotations with more than five locations are cleaned up
                if( count_column <= 5 ){
                    break;
                }

                long annotationId = cursor.getLong(0);
                
                RowIdQuery query = new RowIdQuery(AnnotationLocation.getDefaultKey());

                FetchPredicate whereClause = new FetchPredicate();

                whereClause.whereEquals("annotation_id", annotationId);

                query.setWhereClause(whereClause);

                PcList<LongValue> annotationLocations = this.mManagedDataContext.queryRows(query,false);
                
                for( int i = 0 ; annotationLocations != null && i < annotationLocations.size() ; ++i ){
                    LongValue objectIdRef = annotationLocations.getAt(i);
                    
                    if( objectIdRef != null ){
                        // Only locations for which hasRecord returns false are deleted. The others
                        // of the same annotation are kept.
                        if( !this.mManagedDataContext.hasRecord(objectIdRef.getValue(), AnnotationLocation.getDefaultKey()) ){
                            AnnotationLocation location = new AnnotationLocation(objectIdRef.getValue(), this);
                            this.mManagedDataContext.handleDelete(location);
                        }
                    }
                }
            }
        }finally{
            if( cursor != null ){
                cursor.Dispose();
            }
        }

        this.mManagedDataContext.database.endTransaction();
    }
    
    /**
     * Counts, and unless dryRun is set deletes, highlights (type 16) whose record_end exceeds
     * record_begin by more than minimumLength. Example: minimumLength 100 with begin 10 and end
     * 200 gives 200 > 110, so the row is counted. With dryRun the count is the same and nothing is
     * deleted.
     */
    public final int removeOverlappingAnnotations(int minimumLength, boolean dryRun) {
        int annotationsChangedCount = 0;
        
        AnnotationsTable table_schema = new AnnotationsTable(this);
        
        FetchPredicate filter = new FetchPredicate();
        
        MutableString column_expression = new MutableString();
        column_expression.appendString("record_end");
        column_expression.appendString(" > (");
        column_expression.appendString("record_begin");
        column_expression.appendString(" + ? ) AND ");
        column_expression.appendString("annotation_type_id");
        column_expression.appendString(" == ?");
        
        ValueList query_args = new ValueList();
        query_args.appendLong(minimumLength);
        query_args.appendLong(16L);
        
        filter.setSqlAndArgs(column_expression, query_args);
        table_schema.addWhereClause(filter);
        
        // loadObjects receives 0 and the where clause built above. A null result counts as zero.
        PcList<Annotation> overlapping_records = table_schema.loadObjects(0L);
        
        if( overlapping_records != null ){
            for( int i = 0 ; i < overlapping_records.size() ; ++i ){
                Annotation annotation = overlapping_records.getAt(i);
                if( !dryRun ){
                    this.deleteAnnotation(annotation);
                }
                annotationsChangedCount++;
            }
        }
        
        return annotationsChangedCount;
    }

    /**
     * Stores the database's latest sequence number in the "annotations_updated_sequence_number"
     * metadata row, creating that row from fetchCurrent when it doesn't exist. When the row can't
     * be created, an error is logged and nothing is saved. Without a database the row is still
     * saved, with its value unchanged.
     */
    public final void updateSequenceNumber() {
        String name = "annotations_updated_sequence_number";
        
        AnnotationMetaData metaData = AnnotationMetaData.findByTitle(name);
        
        if( metaData == null ){
            metaData = AnnotationMetaData.fetchCurrent();
            
            if( metaData == null ){
               otLogger.Instance().LogError( 
                    "Annotation Updater failed to create new metadata item for tracking sequence number" 
               );
               return;
            }else{
               metaData.setTitle(name);
            }
        }
        
        if( this.mManagedDataContext  != null && 
                this.mManagedDataContext.database != null )
        {
            metaData.putInt64AtColumnNamed(
                "meta_data_value", 
                    this.mManagedDataContext.database.getLatestSequence()
            );
        }
        
        metaData.Save();
    }
    
    /**
     * Compares the stored sequence with the database's latest. A missing row reads as -1 and a
     * missing database as 0, so the two defaults never match each other. Without metadata the
     * result is false unless the database itself reports -1.
     */
    public final boolean isSequenceNumberCurrent() {
        AnnotationMetaData metaData = AnnotationMetaData.findByTitle("annotations_updated_sequence_number");
       
        long value = -1;
        
        if(metaData != null){
            value = 
                metaData.getInt64AtColumnNamed("meta_data_value");
        }
        
        long databaseValue = 0;
        
        if( this.mManagedDataContext  != null && 
                this.mManagedDataContext.database != null )
        {
            databaseValue = this.mManagedDataContext.database.getLatestSequence();
        }
        
        return value == databaseValue;
    }
   
    /**
     * The fixup counts as done only when its metadata row exists and holds a value above 0.
     * markBcvFixupDone writes 1.
     */
    public static boolean isBcvFixupDone() {
        AnnotationMetaData metaData = AnnotationMetaData.findByTitle("ANNOTATIONS_MISSING_BCV_FIXUP_DONE");
        
        return metaData != null && 
            metaData.getInt64AtColumnNamed("meta_data_value") > 0;
    }
    
    /**
     * Reuses fetchCurrent for the first marking, like updateSequenceNumber. When no metadata row
     * can be obtained, the call does nothing and logs nothing.
     */
    public static void markBcvFixupDone() {
        String key_a = "ANNOTATIONS_MISSING_BCV_FIXUP_DONE";
        AnnotationMetaData metaData = AnnotationMetaData.findByTitle(key_a);
        
        if( metaData == null ){
            metaData = AnnotationMetaData.fetchCurrent();
            
            if( metaData != null ){
                metaData.setTitle(key_a);
            }
        }
        
        if( metaData != null ){
            metaData.putInt64AtColumnNamed("meta_data_value", 1L);
            metaData.Save();
        }
        
    }
   
    /**
     * Reads the field once into a local, so the null check and the call use the same task.
     */
    public final boolean isServicing() {
        AnnotationUpdaterTask serviceLoop = this.serviceLoop;
        return serviceLoop != null && serviceLoop.IsServicing();
    }
    
    /**
     * Unlike isSequenceNumberCurrent, a missing row reads as 0 here.
     */
    public static long getSequenceNumber() {
        AnnotationMetaData metaData = AnnotationMetaData.findByTitle("annotations_updated_sequence_number");
       
        long value = 0;
        
        if(metaData != null){
            value = 
                metaData.getInt64AtColumnNamed("meta_data_value");
        }
        
        return value;
    }

    /**
     * Decides a sync conflict on one field. It returns true to accept the server value and false
     * when the local value wins. The local value wins when the server value scores higher on runs
     * of '?'. The object's modified date is then touched and saved, and a "LOCAL_WINS" override
     * marker is set, whose failure is only logged. A missing remote or local value, or a local
     * value that containsOption accepts, keeps the default true.
     */
    public final boolean resolveFieldConflict(String field, JsonObjectValue jobject, 
        Annotation localObject) 
    {
        String remoteValue = jobject.getString(field);
        
        DataContext dataContext = this.GetManagedDataContext();
        
        if( dataContext != null ){
            OTString localValue = dataContext.getColumnNameByString(localObject, field);
            if( remoteValue != null && localValue != null && !localValue.containsOption(remoteValue,true) ){
                float localScore = AppData.scoreValue(localValue);
                float serverScore = this.scoreString(remoteValue);
                
                otLogger.Instance().LogInfo( 
                    String.format("\n****************************************\nServer value:\n%1$s\nScored: %2$f\nLocal value:\n%3$s\n Scored: %4$f\n----------------------------------------\n", 
                    remoteValue,
                    serverScore,
                    localValue.value,
                    localScore
                    ));
                
                // Example: local "hello world" scores 0, and server "hello ??? world" has a run of
                // 3 followed by a space, so it scores 8 / 15 ≈ 0.53. 0 < 0.53, so the local value
                // wins and false is returned. A NaN score, from an empty value, fails this
                // comparison, so true is returned.
                if( localScore < serverScore ){
                	localObject.touchModifiedDate();
                	localObject.Save();
                	
                	SyncClient syncClient = this.GetSyncClient();
                	
                	if( syncClient != null && 
                			!syncClient.markLocalOverride(
                				localObject.GetObjectId(), 
                				localObject.GetTableName().value, 
                				"LOCAL_WINS") ){
                		otLogger logger = otLogger.Instance();
                		logger.LogError(String.format(
                            "Failed to set local override marker for annotation %1$d"
                            ,localObject.GetObjectId()));
                	}
                	
                	return false;
                }
            }
        }
        
        return true;
    }

    /**
     * Sends one HTTP request built from postBody, with basic auth from the account manager's email
     * and password, and parses the response body as JSON. The response is disposed in a finally
     * block even if parsing throws. No response gives null.
     */
    public static JsonValue createAccountOperation(OTString postBody) {
        JsonValue json = null;
        
        OTString username = MelvoVioAccountManager.getInstance().getEmail();
        OTString password = MelvoVioAccountManager.getInstance().getPassword();
        
        HttpSession http_lib = new HttpSession();

        HttpRequest request = new HttpRequest(postBody.value);
        request.setBasicAuth(username.value,password.value);
        
        HttpResponse response = http_lib.request(request);
        
        if( response != null ){
            try{
               json = response.parseBody();
            }finally{
               response.Dispose();
            }
        }
        
        return json;
    }

    /**
     * Wraps the server string so both sides are scored by the same routine.
     */
    private float scoreString(String a) {
        return scoreValue(new OTString(a));
    }
    
    // Scores runs of two or more '?' characters, relative to the value's length.
    private static float scoreValue(OTString prefs) {
        int q_count = 0;
        
        float q_score = 0.0f;
        
        // A run of two or more '?' ended by another character adds 2 to the power of its length.
        // Single '?' add nothing. Example: "a???b" gets 2^3 = 8 from its run of 3.
        for( int i = 0 ; i < prefs.value.length() ; ++i ){
            char c = prefs.charAt(i);
            if( c == '?' ){
                ++q_count;
            }else{
                if( q_count > 1 ){
                    q_score += (float) otMath.pow(2, q_count);
                }
                q_count = 0;
            }
        }
        
        // Trailing
        if( q_count > 1 ){
            // A run at the very end is scored as its length squared instead of 2^n. For example,
            // "ab??" adds 2 * 2 = 4, where the same run ended by a character would add 2^2 = 4 as
            // well; for a run of 3 the results differ, 9 against 8.
            q_score += q_count * q_count;
        }
        
        // Dividing by length makes the score a density. "a???b" gives 8 / 5 = 1.6 and "ab??" gives
        // 4 / 4 = 1.0. For an empty value this is 0 / 0, which in float is NaN.
        return q_score / prefs.value.length();
    }
    
    // Outgoing items: phrases are cut to the length the location columns hold before they are
    // sent.
    @Override
    public final void detach(DataSetDescriptor target) {
        // Only location rows are touched. Both phrase fields go through the same truncation.
        if (target.getTableName() == AnnotationLocation.getDefaultKey().value ||
            StringUtils.equals(target.getTableName(),AnnotationLocation.getDefaultKey().value)) 
        {
            fixPhraseField(target,"start_phrase");
            fixPhraseField(target,"end_phrase");
        }
    }

    // Incoming items: mapping rows without both ids are parked under a temporary id.
    @Override
    public final void attach(DataSetDescriptor target) {
        // Only annotation_user_tags rows are checked. Both id fields must be present before
        // anything is changed.
        if (target.getTableName() == "annotation_user_tags" ||
            StringUtils.equals(target.getTableName(),"annotation_user_tags")) 
        {
            CopyableSyncRecord annotation_id_column = target.findField("annotation_id");
            CopyableSyncRecord tag_id_column = target.findField("user_tag_id");

            if( annotation_id_column != null && tag_id_column != null ){
                // Either id being null or -1 counts as incomplete. annotation_id is then set to
                // null, and user_tag_id is replaced by a temporary object id that no real tag row
                // carries.
                if( annotation_id_column.isNull() || annotation_id_column.getLong() == -1 ||
                    tag_id_column.isNull() || tag_id_column.getLong() == -1)
                {
                    annotation_id_column.setNull();
                    
                    // The temporary id is the fixed constant ORed with the counter, which is
                    // incremented after use. For example, counter 0 then 1 gives constant|0 then
                    // constant|1. tempIdCounter is a short, so after 32767 it wraps to -32768, and
                    // the negative value sign-extends and sets the high bits of the OR.
                    long id_value = LongValue.toObjectId(0xBAD0000 | (tempIdCounter++));
                    
                    tag_id_column.setLong(id_value);
                    
                    otLogger.Instance().LogInfo( 
                        String.format("Marked incoming item for table 'annotation_user_tags' having id: %d with mapping column values {NULL, %d}",
                        target.getId(),id_value) );
                }
            }
        }
    }

    /**
     * Reads the field as text, truncates it with AnnotationLocation.truncatePhrase, and writes it
     * back only when the result differs, so phrases already within limits are left untouched.
     */
    private static void fixPhraseField(DataSetDescriptor target, String fieldName) {
        CopyableSyncRecord tableRecord = target.findField(fieldName);
        if( tableRecord != null ){
            OTString tableName = OTString.fromString(tableRecord.getValue());
            OTString correctedName = AnnotationLocation.truncatePhrase(tableName);
            
            if( !tableName.equalsOther( (TextSequence)correctedName) ){
                tableRecord.setString(correctedName.value);
            }
        }
    }
    
    /**
     * Both ends are required and checked before any transaction starts. The annotation gets the
     * start's product and an empty title, and a clip over the range is created through the
     * callback while the creation transaction is still open.
     */
    public final AudioAnnotation addAudioAnnotation(
            int annotationType, AudioLocation firstWord, AudioLocation lastWord) 
    {
        if( firstWord == null ){
            throw new otArgumentNullException("start");
        }
        
        if( lastWord == null ){
            throw new otArgumentNullException("end");
        }
        
        return this.createAudioAnnotation(firstWord.getProductId(), "", annotationType, (AudioAnnotation annotation) -> {
            AppData.applyAudioRange(firstWord,lastWord,annotation);
        });
    }
    
    private static void applyAudioRange(AudioLocation firstWord, AudioLocation lastWord, AudioAnnotation annotation){
    	annotation.createClip(firstWord, lastWord);
    }
    
    /**
     * Inserts an audio annotation row with product, title, type and creation time, links it to the
     * root category when that exists, and calls onCreated with the new object, all inside one
     * transaction. A null context gives null, and an insert without a positive id skips both the
     * link and the callback.
     */
    private AudioAnnotation createAudioAnnotation(long productId, String namePrefix, int annotationType,
        Action1<AudioAnnotation> onCreated) {
        AudioAnnotation audio = null;
       
        if( this.mManagedDataContext == null ){
            return null;
        }
        
        this.mManagedDataContext.database.beginTransaction();
        
        ValueDictionary initialValues = new ValueDictionary();
        initialValues.putLong("product_id", productId);
        initialValues.putText("title", namePrefix);
        
        initialValues.putLong("annotation_type", annotationType);
        
        initialValues.putLong("created_date", otDevice.getInstance().getCurrentTime());
        
        long audio_id = this.mManagedDataContext.createManagedData(
                AudioAnnotation.tableName(), initialValues);
        
        if( audio_id > 0 ){
        	audio = new AudioAnnotation(audio_id, this);
        	
            AnnotationCategory rootCategory = this.getRootCategory();
            
            if( rootCategory != null ){
            	this.AssociateManagedDataObjects(audio,rootCategory);
            }
        	
        	onCreated.invoke(audio);
        }
                    
        this.mManagedDataContext.database.endTransaction();
        
        return audio;
    }

    /**
     * Lists a product's audio annotations in one of six orders. Sort 1 and 2 order by title
     * ascending and descending, 3 and 4 by modified date ascending and descending, and 5 and 6 by
     * clip start time ascending and descending. Any other sort value builds no query and returns
     * null rather than an empty array.
     */
    public final TypedArray2<AudioAnnotation> getAudioAnnotations(long productId,
        int sort) 
    {
        String orderClause = null;
        String queryString = null;

        switch (sort) {
        default: {
            break;
        }

        case 1: {
            orderClause = String.format("%1$s ASC", "title");
            break;
        }

        case 2: {
            orderClause = String.format("%1$s DESC", "title");
            break;
        }

        case 3:
        {
            orderClause = String.format( "%1$s ASC", "modified_date");
            break;
        }

        case 4: {
            orderClause = String.format("%1$s DESC", "modified_date");
            break;
        }

        case 5: 
        case 6: {
            // Orders by the start time of the clips joined through the mapping column, leaving out
            // clips whose syncable item is marked deleted. Because each clip yields a row, an
            // annotation appears once for each of its matching clips.
            TableNames mappingTable = 
                AppData.createDataModel().getAssociation(AudioAnnotation.tableName(), AudioClip.tableName());

            String dir = sort == 5 ? "ASC" : "DESC";
            
            queryString = String.format(
                "                SELECT %1$s.rowid                 FROM %1$s,                   %3$s ON %4$s = %1$s.rowid                   LEFT JOIN %6$s ON %6$s.rowid = %3$s.%8$s                 WHERE (%7$s IS NULL OR %7$s <= 0) AND %9$s = ?                 ORDER BY %2$s %5$s             ", 
                AudioAnnotation.tableName().value, 
                "start_time", 
                AudioClip.tableName().value, 
                mappingTable.getLeftTable(), 
                dir, 
                "__0_syncable_items__", 
                "deleted", 
                "syncable_item_id", 
                "product_id");
            break;
        }
        }

        // The simple orders share one query. product_id is the only bound argument in both query
        // forms.
        if (queryString == null && orderClause != null) {
            queryString = String.format(
                    "SELECT id FROM %1$s WHERE %3$s = ? ORDER BY %2$s",
                    AudioAnnotation.tableName().value, orderClause, "product_id");
        }

        TypedArray2<AudioAnnotation> items = null;

        if (queryString != null) {
            ValueList productIdArg = ValueList.fromLong(productId);

            AppData that = this;
            
            // mapAudioRow turns each row into an id, or 0 for rows where hasRecord is true, and
            // the loop below drops those zeros.
            TypedArray2<Long> audioIdArray = this.mManagedDataContext.database
                    .queryList(Long.class, queryString, productIdArg,
                            (IQueryResult c) -> that.mapAudioRow(c));
            
            TypedList<AudioAnnotation> tmpList = new TypedList<AudioAnnotation>(AudioAnnotation.class);

            for( Long objectId : audioIdArray ){
                long value = objectId;
                if( value > 0 ){
                    AudioAnnotation audio = new AudioAnnotation(value,this);
                    tmpList.Append(audio);
                }
            }

            items = tmpList.ToArray();
        }

        return items;
    }
    
    /**
     * Returns 0L for an id where hasRecord is true so getAudioAnnotations can skip it, and the id
     * itself otherwise.
     */
    private Long mapAudioRow(IQueryResult cursor){
        long audio_id = cursor.getLong(0);

        return this.mManagedDataContext.hasRecord(audio_id,
                AudioAnnotation.tableName()) ? 0L : audio_id;
    }

    /**
     * Wraps the id only when the row exists. The context must be set.
     */
    public final AudioAnnotation getAudioAnnotation(long objectId) {
        return this.mManagedDataContext.hasObject(
            objectId, AudioAnnotation.tableName(),false ) 
            ? new AudioAnnotation(objectId, this) : null;
    }
    
    /**
     * Cleanup when the object is finalized. It undoes the notification and store-manager
     * registrations, removes this store from the sync manager's client list under its state lock,
     * resets its update count, and detaches the sync client's item listener.
     */
    @Override
    public void finalize(){
        otNotificationCenter notifier = otNotificationCenter.Instance();
        notifier.Unregister(this, "SyncDidFinishOnOtherThread", "DocumentsDoneDownloading","SyncManagerFinishedSync");
        
        ManagedDataStoreManager.getInstance().removeListener((Evaluable) this);
       
        SyncManager scheduler = SyncManager.getInstance();
        
        synchronized( scheduler.stateLock ){
            scheduler.syncClients.remove(this);
            
            if( scheduler.dataSetUpdater != null ){
                scheduler.dataSetUpdater.clearUpdateCount(this.GetManagedDataSetName());
            }
        }
        
        SyncClient client = this.GetSyncClient();
        
        if( client != null ){
            client.itemListener = null;
        }
    }

    /**
     * Queues the orphan fixup once per database sequence advance. It runs only for the singleton,
     * with a context, while the sync client reports being in sync. The latest sequence is read
     * inside a transaction, and when it is above lastSequenceNumber the fixup task starts on a
     * background task and the new value is stored right away. Example: stored 40, database 42 runs
     * the fixup and stores 42. A second call at 42 does nothing.
     */
    private void checkSyncForChanges(){
        if( this.mManagedDataContext == null ){
            return;
        }

        AppData current = AppData.instance;
        
        if( this != current ){
            return;
        }
        
        SyncClient syncClient = current.GetSyncClient();
        
        boolean isInSync = syncClient != null && syncClient.isInSync();

        if( !isInSync ){
            return;
        }
        
        SyncDatabase db = this.mManagedDataContext.database;
        
        if( db != null ){
            db.beginTransaction();
            long sequence_number = db.getLatestSequence();
            db.endTransaction();
            
            // lastSequenceNumber is updated without waiting for the task, so a fixup that fails is
            // not retried until the sequence grows again.
            if( this.lastSequenceNumber < sequence_number ){
                final FixOrphanedAnnotationsTask task = new FixOrphanedAnnotationsTask();
                
                otTask.Run( () -> AppData.runFixupTask(task) );
                
                this.lastSequenceNumber = sequence_number;
            }
        }
    }

    /**
     * Runs the fixup with the shared CancelToken instance.
     */
    private static void runFixupTask(FixOrphanedAnnotationsTask task) {
        task.doTask(CancelToken.instance);
    }
    
    @Override
    public int GetExpectedVersion() {
        // Fixed value returned to the superclass for every database.
        return 2;
    }

    @Override
    public final boolean evaluate() {
        // Both evaluate overloads accept everything: the store and every folder pass
        // unconditionally.
        return true;
    }

    @Override
    public final boolean evaluate(FolderEntry folder) {
        return true;
    }
}
