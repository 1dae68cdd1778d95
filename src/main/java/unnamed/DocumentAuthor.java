/*
 * Stores one row per author and document pair in the document_authors table, keyed by a 64-bit
 * hash of the two object ids. create inserts the row if it is not there yet and links it to both
 * the author and the document. find only wraps an existing row. Both return null when either
 * argument is null or the hash is zero or below, and create also returns null when the insert
 * fails.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.logging.otLogger;

public final class DocumentAuthor extends ManagedDataObject2 {
    /**
     * Built lazily by getTable. GetTableName reads the field directly, so it is set only after
     * getTable has run, which the id constructor ensures.
     */
    public static TableDefinition documentAuthorsTable = null;

    public DocumentAuthor() {
    }

    private DocumentAuthor(long id) {
        super(id, getTable().getFullName(), otLibrary.getInstance().GetManagedDataContext());
    }

    /**
     * Create a new author product relationship.
     */
    public static DocumentAuthor create(LibraryAuthor anAuthor, LibraryDocument product) {
        long relationId = computeRelationId(anAuthor, product);
        if (relationId <= 0L) {
            return null;
        }

        // Stays false when the row already exists, so a repeated create for the same pair returns
        // a wrapper without linking again.
        boolean doLinking = false;
        if (!otLibrary.getInstance().GetManagedDataContext().hasObject(relationId, getTable().getFullName(), false)) {
            doLinking = otLibrary.getInstance().GetManagedDataContext().insertObject(relationId, getTable().getFullName(), null);
            if (!doLinking) {
                otLogger.Instance().LogWarning(String.format("Failed to create document author for author %1$d product %2$d with ID %3$d", anAuthor.GetObjectId(), product.GetObjectId(), relationId));
                return null;
            }
        }

        DocumentAuthor newAuthor = new DocumentAuthor(relationId);
        if (doLinking) {
            otLibrary.getInstance().GetManagedDataContext().linkObjects(newAuthor, anAuthor);
            otLibrary.getInstance().GetManagedDataContext().linkObjects(newAuthor, product);
        }
        return newAuthor;
    }

    public static DocumentAuthor find(LibraryAuthor anAuthor, LibraryDocument product) {
        long relationId = computeRelationId(anAuthor, product);
        if (relationId <= 0L) {
            return null;
        }

        if (otLibrary.getInstance().GetManagedDataContext().hasObject(relationId, getTable().getFullName(), false)) {
            return new DocumentAuthor(relationId);
        }

        return null;
    }

    private static long computeRelationId(LibraryAuthor anAuthor, LibraryDocument product) {
        if (anAuthor == null || product == null) {
            return -1;
        }

        // The same author and product ids always give the same id, which lets create and find
        // locate the row without a separate lookup.
        return Hash64.hash(anAuthor.GetObjectId(), product.GetObjectId());
    }

    @Override
    public final OTString GetTableName() {
        return documentAuthorsTable.getFullName();
    }

    public static OTString tableName() {
        return getTable().getFullName();
    }

    public static TableDefinition getTable() {
        if (documentAuthorsTable == null) {
            documentAuthorsTable = new TableDefinition("document_authors", false);
            documentAuthorsTable.createColumn("role_code", 1, 0);
            documentAuthorsTable.createColumn("sort_order", 2, 0);
            documentAuthorsTable.createColumn("file_as", 1, 0);
            documentAuthorsTable.createColumn("display_name", 1, 0);
        }
        return documentAuthorsTable;
    }
}
