/*
 * Supplies a title and a list of library documents to its callers.
 */
package unnamed;

public interface ProductListSource extends Listener
{
  OTString getTitle();
  
  PcList<LibraryDocument> getDocuments();
}
