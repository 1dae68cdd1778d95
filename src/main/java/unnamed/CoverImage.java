/*
 * Finds cover images for library books: either a per-book JPEG in the common folder or a generic
 * PNG in the install folder, picked from the book's type or category. getCoverForObject and
 * getCoverForSearchResult try the per-book file first unless setting 1237 is true, then fall back
 * to getCover. getCover builds the generic file name and keeps its results in a static cache keyed
 * by that name, so books sharing a label share one CoverImage. Pixel data is read only when
 * getImage is first called.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.image.otImage;

public class CoverImage extends ComparableObject
{
    public static CoverImage getCover(long bookId, OTString category)
    {
        LibraryDocument document = otLibrary.getInstance().getDocumentCached(bookId);
        // A document_type of 2 sets isAudioBook, which takes priority over any category when the
        // label is picked. A document the cache does not return counts as not audio.
        boolean isAudioBook = document != null && (int)document.getInt64AtColumnNamed("document_type") == 2;
        
        
        MutableString defaultImageName = new MutableString();
        defaultImageName.appendString("Book_Covers/generic_");
        
        MutableString labelPart = null;
        if(isAudioBook){
            labelPart = new MutableString("missing_audio");
        }
        else if(category == null){
            labelPart = new MutableString("ebook");
        }
        else{
            // Spaces become underscores so the label fits a file name; for example, category
            // "cross ref" yields Book_Covers/generic_cross_ref_cover.png.
            labelPart = new MutableString(category);
            labelPart.replaceChar(' ', '_');
        }
        
        defaultImageName.appendMutable(labelPart);
        
        defaultImageName.appendString("_cover");
        
        defaultImageName.appendString(".png");
        
        // The key is the full relative file name. Different books with the same label get the same
        // instance, whose bookId is that of the book that first created it.
        CoverImage image = cache.get(defaultImageName.buffer.toString());
        
        if( image == null)
        {
            FileEntry coverFile = AppFolders.getAppData().GetInstallFolder().getChild(defaultImageName.buffer.toString());
            if(coverFile != null){
                image = new CoverImage(bookId, coverFile, true);
            }
            // The result is stored under the name even when the file was absent and image is still
            // null.
            cache.put2(defaultImageName.buffer.toString(), image);
        }
        
        return image;
    }
    
    public static CoverImage getDefaultCover(long bookId)
    {
        // Per-book covers are named by id alone; for example, bookId 42 looks for 42.jpg.
        String fileName = String.format("%1$d.jpg", bookId);
        FileEntry coverFile = AppFolders.getCommonFolder().getChild(fileName);
        
        return coverFile != null ? new CoverImage(bookId, coverFile, false) : null;
    }
    
    public static CoverImage getCoverForObject(LibraryDocument document)
    {
        SettingsManager settings = SettingsManager.getInstance();
        
        // When setting 1237 is true, the per-book file is skipped and only a generic cover is
        // looked up.
        CoverImage image = settings.getBoolOrDefault(1237, false) == false ? 
            getDefaultCover(document.GetObjectId()) : null;
        
        if(image == null)
            image = getCover(document.GetObjectId(), document.getCategoryLabel(true));
        
        return image;
    }
    
    public static CoverImage getCoverForSearchResult(ProductRecord result)
    {
        SettingsManager settings = SettingsManager.getInstance();
        
        CoverImage image = settings.getBoolOrDefault(1237, false) == false ? 
            getDefaultCover(result.primaryProductId) : null;
        
        if(image == null){
            
            long id = result.primaryProductId;
            
            OTString filename = null;
            if(result.categories != null && result.categories.size() != 0){
                // Sorts the result's own category list in place, so the caller sees the new order
                // afterwards.
                result.categories.sortNatural();
                // After sorting, only the first category chooses the generic cover.
                LibraryCategory2 defaultCategory = ComparableObject.asType(result.categories.getAt(0), LibraryCategory2.class);
                
                // Only a category with a default unique id is mapped. Each id group below picks
                // one generic label, and any other case falls back to ebook.
                if( defaultCategory.hasDefaultUniqueId() ){
                    long uniqueId = (int)defaultCategory.GetObjectId();
                    if(uniqueId == 298 || uniqueId == 300 || uniqueId == 261 ) {
                        filename = OTString.fromString("commentary");
                    }
                    else if(uniqueId == 297) {
                        filename = OTString.fromString("dictionary");
                    }
                    else if (uniqueId == 343) {
                        filename = OTString.fromString("original language");
                    }
                    else if (uniqueId == 262) {
                        filename = OTString.fromString("bible");
                    }
                    else if (uniqueId == 267 || uniqueId == 317) {
                        filename = OTString.fromString("devotional");
                    }
                    else if (uniqueId == 302) {
                        filename = OTString.fromString("cross ref");
                    }
                    else if (uniqueId == 320) {
                        filename = OTString.fromString("image");
                    }
                    else if (uniqueId == 311) {
                        filename = OTString.fromString("map");
                    }
                    else if(uniqueId == 319 ){
                        filename = OTString.fromString("video");
                    }
                }
                
                if( filename == null )
                    filename = OTString.fromString("ebook");
                
                filename = new OTString(filename.ToOTString());
            }
            else
                filename = new OTString("ebook");
            
            // getCover turns a label such as original language into original_language before it
            // looks up the file.
            image = getCover(id, filename);
        }
        
        return image;
    }
    
    static DefaultValueMap<String, CoverImage> cache = new DefaultValueMap<String, CoverImage>(CoverImage.class);
    
    public final otImage getImage()
    {
        // Loads the image on the first call and keeps it; if loading yields null, the next call
        // tries again.
        if(image == null){
            if(coverFile != null)
            {
                image = otImage.ImageFromFile(coverFile, null);
            }
        }
        
        return image;
    }
    
    protected long bookId;
    protected otImage image;
    protected FileEntry coverFile;
    /**
     * Set true only by getCover, for generic covers taken from the install folder.
     */
    protected boolean fromInstallFolder;
    
    private CoverImage(long bookId, FileEntry coverFile, boolean fromInstallFolder)
    {
        this.bookId = bookId;
        this.image = null;
        this.coverFile = coverFile;
        this.fromInstallFolder = fromInstallFolder;
    }
    
    /**
     * Wraps an already loaded image with no backing file, so getImage returns it as given.
     */
    public CoverImage(long bookId, otImage image, boolean fromInstallFolder)
    {
        this.bookId = bookId;
        this.coverFile = null;
        this.image = image;
        this.fromInstallFolder = false;
    }
}
