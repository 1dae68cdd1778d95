/*
 * Wraps a row of the favorites table, whose definition has product_id and sort_order columns and
 * is built once, on first use, through a Lazy2 holder shared by every record.
 */
package unnamed;

import core.otBook.library.otLibrary;

public class FavoriteRecord extends ManagedDataObject2 {
    public static Lazy2<TableDefinition> favoritesTableHolder =
        new Lazy2<TableDefinition>(() -> createFavoritesTable());

    private static TableDefinition createFavoritesTable() {
        TableDefinition result = new TableDefinition("favorites");
        result.createColumn("product_id", 2, 2);
        result.createColumn("sort_order", 2, 2);
        return result;
    }

    public FavoriteRecord(long id, otLibrary library) {
        // The library must be non-null, since its managed data context backs the record.
        super(id, getFavoritesTable().getFullName(), library.GetManagedDataContext());
    }

    public static OTString favoritesTableName() {
        return getFavoritesTable().getFullName();
    }

    public static TableDefinition getFavoritesTable() {
        return favoritesTableHolder.get();
    }

    @Override
    public OTString GetTableName() {
        return getFavoritesTable().getFullName();
    }
}
