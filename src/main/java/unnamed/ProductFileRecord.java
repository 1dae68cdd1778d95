/*
 * Final ProductFile subtype whose constructor just forwards the id and library.
 */
package unnamed;

import core.otBook.library.otLibrary;

public final class ProductFileRecord extends ProductFile
{
    public ProductFileRecord(long id, otLibrary library)
    {
        super(id, library);
    }
}
