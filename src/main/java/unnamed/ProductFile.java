/*
 * A managed-data row describing one library file, with typed accessors over named columns of a
 * product_files table whose schema is built on first use. create inserts a new row through the
 * library's managed data context and wraps its id, and the constructor binds an existing id to the
 * same table. openFile resolves the stored url as a path under the common folder. deleteFile
 * removes that item together with a companion .mod file next to it.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.logging.otLogger;

public class ProductFile extends ManagedDataObject2
{
    public final void setUrl(String value)
    {
        putStringAtColumnNamed("url", new OTString(value));
    }

    public final void setFileType(int value)
    {
        putInt64AtColumnNamed("file_type", value);
    }

    public final long getServerTimestamp()
    {
        return getInt64AtColumnNamed("server_timestamp");
    }

    public final long getBuildTimestamp()
    {
        return getInt64AtColumnNamed("build_timestamp");
    }

    public static ProductFile create()
    {
        otLibrary library = otLibrary.getInstance();
        DataContext context = library.GetManagedDataContext();
        ProductFile file = null;

        // Returns null when the library has no managed data context or when the insert gives an id
        // of zero or less; only positive ids produce a ProductFile.
        if (context != null)
        {
            long id = context.createManagedData(ProductFile.buildSchema().getFullName(), null);
            if (id > 0L)
            {
                file = new ProductFile(id, library);
            }
        }
        return file;
    }

    public ProductFile(long id, otLibrary library)
    {
        // A null library passes a null data context to the base class.
        super(id, ProductFile.buildSchema().getFullName(), library != null ? library.GetManagedDataContext() : null);
    }

    @Override
    public OTString GetTableName()
    {
        // Every instance has already built the schema in its constructor, so the static field is
        // set by the time this runs.
        return schema.getFullName();
    }

    public static OTString tableName()
    {
        return buildSchema().getFullName();
    }

    public static TableDefinition buildSchema()
    {
        // The schema is built once, on first use, and later calls return the same definition, so
        // columns are never added twice.
        if (schema == null)
        {
            schema = new TableDefinition("product_files", false);

            // The column read with the string accessor (url) uses type 1, and the columns read
            // with the int64 accessors use type 2. Every column is nullable and not unique.
            ColumnDefinition columnDef = new ColumnDefinition();

            columnDef.name = "url";
            columnDef.type = 1;
            columnDef.nullable = true;
            columnDef.unique = false;
            schema.addColumn(columnDef);

            columnDef = new ColumnDefinition();
            columnDef.name = "file_type";
            columnDef.type = 2;
            columnDef.nullable = true;
            columnDef.unique = false;
            schema.addColumn(columnDef);

            columnDef = new ColumnDefinition();
            columnDef.name = "product_id";
            columnDef.type = 2;
            columnDef.nullable = true;
            columnDef.unique = false;
            schema.addColumn(columnDef);

            columnDef = new ColumnDefinition();
            columnDef.name = "server_timestamp";
            columnDef.type = 2;
            columnDef.nullable = true;
            columnDef.unique = false;
            schema.addColumn(columnDef);

            columnDef = new ColumnDefinition();
            columnDef.name = "file_hash";
            columnDef.type = 2;
            columnDef.nullable = true;
            columnDef.unique = false;
            schema.addColumn(columnDef);

            columnDef = new ColumnDefinition();
            columnDef.name = "update_info";
            columnDef.type = 1;
            columnDef.nullable = true;
            columnDef.unique = false;
            schema.addColumn(columnDef);

            columnDef = new ColumnDefinition();
            columnDef.name = "build_timestamp";
            columnDef.type = 2;
            columnDef.nullable = true;
            columnDef.unique = false;
            schema.addColumn(columnDef);
        }

        return schema;
    }

    /**
     * Cache for buildSchema; it stays null until the first call.
     */
    public static TableDefinition schema;

    public final void deleteFile()
    {
        // Nothing is deleted when the url column is empty, because openFile then logs and returns
        // null.
        StorageItem2 item = this.openFile();
        if (item != null)
        {
            FolderEntry parent = item.getParentFolder();
            MutableString fileName = new MutableString(item.getName8());

            // Delete the companion .mod file, then the file itself
            if (fileName.endsWithDefault("_otPub"))
            {
                // A file named "book_otPub" becomes "book.otpub.mod" after the replace and the
                // append. Other names only get ".mod" appended, so "book.epub" becomes
                // "book.epub.mod".
                fileName.replaceRegex("_otPub", ".otpub", false);
            }
            fileName.appendString(".mod");
            // When no companion handle comes back, the item itself is still deleted.
            FileEntry modFile = parent.createFile(fileName.buffer.toString());
            if (modFile != null)
                modFile.delete();

            item.delete();
        }
    }

    public final StorageItem2 openFile()
    {
        OTString urlString = getStringAtColumnNamed("url");
        String relPath = urlString == null ? null : urlString.value;

        if (relPath == null)
        {
            otLogger.Instance().LogError(String.format("Unable to get URL for library file %d", GetObjectId()));
            return null;
        }

        // The url is resolved as a path relative to the common folder.
        return AppFolders.getCommonFolder().getItem(relPath);
    }
}
