/*
 * Persists one content class id for a study guide section as a row with a single class_id column,
 * using the inherited column accessors. RCSectionConfig reads this table's class ids directly by
 * SQL in GetContentClasses and matches them against library documents in CheckDocument.
 */
package core.otRelatedContent.config;

import unnamed.ManagedDataObject2;
import unnamed.TableDefinition;
import unnamed.Lazy2;
import unnamed.OTString;

/**
 * Related Content section content type. Stores a content class id belonging to a Study Guide section.
 */
public class RCSectionContentType extends ManagedDataObject2 {

    // ****************************************************************************************
    // Constants

    // Table columns
    public static final String CONTENT_SECTION_CLASS_TABLE_NAME_WCHAR = "study_guide_section_class";
    public static final String CONTENT_SECTION_CLASS_ID_WCHAR = "class_id";

    /**
     * Schema for the class table; its table and column names are also used in RCSectionConfig's
     * class query.
     */
    public static Lazy2<TableDefinition> sTableModel = new Lazy2<>(() -> {
        TableDefinition table = new TableDefinition(CONTENT_SECTION_CLASS_TABLE_NAME_WCHAR);
        table.column(CONTENT_SECTION_CLASS_ID_WCHAR, 2);
        return table;
    });

    // ****************************************************************************************
    // Public properties
    public long Get_ClassId() {return getInt64AtColumnNamed(CONTENT_SECTION_CLASS_ID_WCHAR); }
    public void Set_ClassId(long id) {putInt64AtColumnNamed(CONTENT_SECTION_CLASS_ID_WCHAR, id);}

    // ****************************************************************************************
    // Constructor

    public RCSectionContentType(long objectId, RCUserQueryProvider manager) {
        // A null manager passes a null data context to the base object.
        super(objectId, TableName(), manager != null ? manager.GetManagedDataContext(): null);
    }

    // ****************************************************************************************
    // Protected overrides

    @Override
    public OTString GetTableName() { return TableName(); }

    public static OTString TableName() {
        return TableModel().getFullName();
    }

    public static TableDefinition TableModel() {return sTableModel.get();}

    // ****************************************************************************************
    // Public overrides

    public void SetClassId(int classId) {Set_ClassId(classId);}
    /**
     * Narrows the stored 64-bit value to int; SetClassId widens an int for storage.
     */
    public int GetClassId() {return (int)Get_ClassId();}
}
