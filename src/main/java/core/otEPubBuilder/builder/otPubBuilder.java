/*
 * Converts an EPUB file into an .otpub package. The input is unzipped into a temporary folder.
 * Each xhtml spine page then runs through DOM transforms, is written back, and feeds a set of
 * SQLite index builders and per-spine search index files. After the pages, the builder adds the
 * TOC index, encrypted images, the word dictionary and a cover image, rewrites the OPF manifest
 * and metadata, and writes a SQLite copy of the OPF before zipping the folder. Helpers register
 * each new file in mNewItemsToAddToManifest, which is only written out when the manifest is
 * rewritten. Static helpers build test EPUBs from HTML strings and classify XHTML elements as
 * block, word-break or left-justified points.
 */
package core.otEPubBuilder.builder;

import core.otEPubBuilder.builder.domTransforms.otDomAssignBlockIds;
import core.otEPubBuilder.builder.domTransforms.otDomCombineVerseBlocks;
import core.otEPubBuilder.builder.domTransforms.otDomEncryptWords;
import core.otEPubBuilder.builder.domTransforms.otDomOTPubForm;
import core.otEPubBuilder.builder.util.otPubDomNode;
import core.otEPubBuilder.builder.workers.otPubAnchorBuilder;
import core.otEPubBuilder.builder.workers.otPubDictionaryBuilder;
import core.otEPubBuilder.builder.workers.otPubDomWriter;
import core.otEPubBuilder.builder.workers.otPubRCContentBuilder;
import core.otEPubBuilder.builder.workers.otPubSearchIndexBuilder;
import core.otEPubBuilder.builder.workers.otPubVerseIndexBuilder;
import core.otEPubBuilder.docBuilder.BuildMessageLog;
import core.otEPubBuilder.docBuilder.InvertedIndexSearchFileBuilder;
import core.otEPubBuilder.toc.otTOCBuilder;
import core.otFoundation.application.android.IoC;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otException;
import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;
import core.otFoundation.xml.sax2.otCoreSaxReader;
import core.otFoundation.zip.otZipArchive;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

import unnamed.AppFolders;
import unnamed.AttributeMap;
import unnamed.LibraryAuthor;
import unnamed.BookSettings;
import unnamed.Book;
import unnamed.EpubPublication;
import unnamed.BuildInfo;
import unnamed.ByteBuf;
import unnamed.CryptoWriteStream;
import unnamed.DefaultValueMap;
import unnamed.ComparableObject;
import unnamed.EpubPackageReader;
import unnamed.FileBase;
import unnamed.FileEntry;
import unnamed.FolderEntry;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpSession;
import unnamed.IndexedIterable;
import unnamed.ItemInfo;
import unnamed.LibraryCategory2;
import unnamed.LongValue;
import unnamed.ManifestItem2;
import unnamed.MutableString;
import unnamed.NodeRef;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.Publisher;
import unnamed.ProductRecord;
import unnamed.RandomAccessStream;
import unnamed.RegexMatcher;
import unnamed.ResourceMap;
import unnamed.SortableList;
import unnamed.SqliteDatabase;
import unnamed.StorageItem2;
import unnamed.TextSource;
import unnamed.TypedArray2;
import unnamed.ValueDictionary;
import unnamed.ValueList;
import unnamed.VerseRange;
import unnamed.ZipBookSource;

/**
 * Holds per-build state (current file name, encryption flag, pending manifest items, message log),
 * so one instance runs one build at a time; BuildMelvoVioEPubFile resets the manifest map and API
 * level at its start.
 */
public class otPubBuilder extends ComparableObject
{
    /**
     * Set to the input file name while BuildMelvoVioEPubFile runs and reset to null when it
     * returns, so it is only meaningful during a build.
     */
    private OTString mCurrentEpubName;
    /**
     * Created lazily on the first build and then kept, so later builds on the same instance share
     * one log; it is passed to the search index files and to the word encryption transform.
     */
    private BuildMessageLog mDocBuilderBuildMessageLog = null;

    /**
     * The delegate is optional: every message, error and HasErrors call in this class checks it
     * for null first, and without one the build still zips its output.
     */
    public void SetDelegate(final otEPubBuilderDelegate delegate)
    {
        this.mDelegate = delegate;
    }
    private otEPubBuilderDelegate mDelegate = null;

    public OTString GetCurrentEpubName(){
        return this.mCurrentEpubName;
    }

    /**
     * Copied from the build argument so AddNewManifestDataForEPubToDOM can decide whether to write
     * the record's DRM values or zeros.
     */
    private boolean mEncryptFile;
    /**
     * Reset to 1 at the start of each build and written into the OPF metadata as
     * otdc:min_api_level.
     */
    private int mMinOtPubApiVersion;
    /**
     * Items to append to the OPF manifest, keyed by manifest id; the index, search, dictionary and
     * cover helpers fill it, and CreateNewManifestForEPubFileInDirectory writes it out and then
     * clears it.
     */
    private DefaultValueMap<String, TextSource> mNewItemsToAddToManifest = new DefaultValueMap<>(TextSource.class);

    /**
     * Runs the whole conversion: validate the name, unzip, transform and index every xhtml page,
     * add the extra files, rewrite the manifest, close the databases, then zip. An otException
     * inside the try is reported to the delegate rather than rethrown, and the total time is
     * reported in both cases.
     */
    public void BuildMelvoVioEPubFile(FileEntry epubFile, FolderEntry outputDir, String outputFileName, boolean encryptFile, boolean encryptImagesInEBook, ByteBuf encryptKey)
    {
        this.mEncryptFile = encryptFile;
        this.mCurrentEpubName = new OTString(epubFile.getName8());
        otDevice dev = otDevice.getInstance();
        // Taken before any work so the final timing message covers unzipping, page processing and
        // zipping.
        long startTime = dev.getCurrentTimeMillis();
        otDevice.getInstance().getCurrentTimeMillis();
        otDomAssignBlockIds domBlocksBuilder = null;
        otPubVerseIndexBuilder verseIndexBldr = null;
        otPubDictionaryBuilder dictionaryBldr = null;
        otPubAnchorBuilder anchorBldr = null;
        otPubRCContentBuilder contentBld = null;
        // Lets the catch block skip closing databases that the normal path has already closed, so
        // no CloseDatabase call runs twice.
        boolean indexDatabasesClosed = false;
        try
        {
            // Clears items left over from an earlier build so only files created by this run are
            // added to the manifest.
            this.mNewItemsToAddToManifest.map.clear();
            this.mMinOtPubApiVersion = 1;
            // The output must end in .otpub; the temporary folder name derived below depends on
            // that extension.
            if (!OTString.fromString(outputFileName).endsWithWithCase(".otpub",false))
            {
               throw new otEPubBuilderException("The output ePub file does not end in .otpub");
            }
            // The last dot becomes an underscore, so "Book.otpub" unzips into "Book_otpub";
            // BuildOTPub rebuilds this same name to reopen the result.
            MutableString s = new MutableString(outputFileName);
            s.setCharAt('_',s.lastIndexOf('.'));
            FolderEntry epubTempDir = outputDir.getFolder(s.buffer.toString(), 2);
            otZipArchive zip = otZipArchive.CreateInstance(epubFile);
            // Everything below works on this unzipped copy; the input EPUB itself is never
            // modified.
            zip.UnzipContentsToFolder(epubTempDir);
            // Nav pages are moved into this folder during the page loop, and it is zipped into
            // OEBPS/zz_Text.zip and deleted near the end.
            FolderEntry textDirectory = epubTempDir.getFolder("OEBPS/zz_Text");
            Book book = Book.open(epubTempDir);
            // Emits a warning; the check below then stops the build for the same condition.
            if(book.getBookId()  <= 0){
                if(mDelegate != null){
                    mDelegate.EPubBuilderMessage(OTString.fromString("Warning: this document has no doc id!"));
                }
            }
            // A positive book id is required, because it keys the product record lookup, the cover
            // image and the ot_productid identifier written to the OPF.
            if (book.getBookId() <= 0){
                    MutableString message =  new MutableString("ERROR: This document has no product id! \"");
                    message.appendString(outputFileName);
                    message.appendString("\"");
                    throw new otEPubBuilderException(message.buffer.toString());
            }
            long docId = book.getBookId();
            // The product record supplies categories, publishers, authors, resource types, names
            // and DRM values for the OPF metadata, and it drives IsBible; it may be null.
            ProductRecord productRecord = IoC.Graph().BuilderDefinitionFetcher().GetFromStore(epubFile.getPath(),docId);

            // The log must exist before SearchIndexFileForSpine runs below, because each search
            // file builder is given this log when it is created.
            if(mDocBuilderBuildMessageLog == null){
                mDocBuilderBuildMessageLog = new BuildMessageLog();
            }

            // Create otPubDomBlocksFile builder. It assigns a unique block id to each content block in
            // the document. Returns blocks database that contains information about all content blocks in the document.
            domBlocksBuilder = otDomAssignBlockIds.CreateBuilder(IndexDatabaseWithName(epubTempDir, "BlocksIndex.sqlite"));

            // Create verse index database
            verseIndexBldr = otPubVerseIndexBuilder.CreateBuilder(IndexDatabaseWithName(epubTempDir, "VerseIndex.sqlite"), book);

            // Create dictionary database
            dictionaryBldr = otPubDictionaryBuilder.CreateBuilder(IndexDatabaseWithName(epubTempDir, "DictionaryIndex.sqlite"));

            // Create anchors database
            anchorBldr = otPubAnchorBuilder.CreateBuilder(IndexDatabaseWithName(epubTempDir, "AnchorIndex.sqlite"));

            // Create content database
            contentBld = otPubRCContentBuilder.CreateBuilder(IndexDatabaseWithName(epubTempDir, "Content.sqlite"), book.getTitle(), book.getFeatureFlags()) ;

            // The document is treated as searchable when it has a library book id.
            boolean isSearchable = book.getLibraryBookId() > 0;

            // Create search building classes, one for each spine index
            AttributeMap searchBuilders = new AttributeMap();

            // Create each individual search index for each spine index
            TypedArray2<String> arrIndexes = book.listIndexNames();
            // One inverted-index search file is created per index name the book reports, and each
            // is registered in the manifest as a side effect.
            for (int i = 0; i < arrIndexes.Length(); i++)
            {
                OTString indexName = OTString.fromString(arrIndexes.GetAt(i));
                InvertedIndexSearchFileBuilder searchBuilder = SearchIndexFileForSpine(epubTempDir,indexName);
                searchBuilders.put(indexName,searchBuilder);
            }

            // Create search database
            otPubSearchIndexBuilder searchBldr = new otPubSearchIndexBuilder(!IsBible(productRecord, book), isSearchable, domBlocksBuilder.GetDatabase(), searchBuilders, mDelegate);

            // Stateless per call here: the same transform objects are reused for every page in the
            // loop.
            otDomCombineVerseBlocks combineBlocksTransform = new otDomCombineVerseBlocks();

            otDomOTPubForm domFormTransform = new otDomOTPubForm();

            // Encrypt each word in the document and create encrypted words database.
            otDomEncryptWords wordsBldr = encryptFile ? new otDomEncryptWords(mDocBuilderBuildMessageLog): null;

            // Each delegate message below is a progress note only; a missing delegate just
            // silences them.
            if(mDelegate != null){
                mDelegate.EPubBuilderMessage(OTString.fromString("Building files..."));
            }
            // The publication is read from the book's settings; its pages drive the loop and its
            // entry paths locate the files to rewrite.
            EpubPublication pubPackage = EpubPackageReader.loadPublication(book.getSettings());
            // Kept as a float so the percentage below divides without integer truncation.
            float currentPageNumber = 0;
            int totalPageCount = pubPackage.getPageCount();
            // The loop starts from page 0 and moves on through getParent() until it returns null.
            NodeRef tocEntry = pubPackage.getPage(0);

            while (tocEntry != null)
            {
                // Printed before the counter is incremented, so with 4 pages the messages read 0%,
                // 25%, 50% and 75%; skipped non-xhtml entries still count as pages.
                if(mDelegate != null){
                    mDelegate.EPubBuilderMessage(OTString.format("%1$s: %2$f%%", outputFileName,(currentPageNumber/totalPageCount) * 100.f ));
                }
                currentPageNumber++;

                // The entry may be null or point at a non-markup file, and in both cases the page
                // is skipped without error.
                TextSource item = pubPackage.getEntryForPage(tocEntry);
                // This builder works only with xhtml files
                OTString itemLabel = (item != null) ? OTString.fromString(item.getLabel()) : null;
                // Only labels ending in .html, .xhtml, .htm or .xml are processed; the flag passed
                // as false to endsWithWithCase governs how letter case is matched.
                if ((item != null) && (
                        (itemLabel.endsWithWithCase(".html",false)) || itemLabel.endsWithWithCase(".xhtml",false) || itemLabel.endsWithWithCase(".htm",false) || itemLabel.endsWithWithCase(".xml",false)
                ))
                {
                    if(mDelegate != null){
                        mDelegate.EPubBuilderMessage(OTString.format("Processing %1$s", item.getLabel()));
                    }
                    // Product id and spine id is used for this page
                    String currentSpineId = tocEntry.getSpineId();

                    // The stream is disposed in the finally block even when parsing throws, so a
                    // bad page does not leave the file open.
                    RandomAccessStream randomAccessStream = book.openItem(item);
                    otDomTree domTree;
                    try
                    {
                        domTree = otDomParser.CreateDOMFromStream(randomAccessStream);
                    }
                    finally
                    {
                        if(randomAccessStream != null) randomAccessStream.Dispose();
                    }

                    otXmlElement domRoot = domTree.GetRootElement();

                    // A null root means the parser could not build a tree, which stops the whole
                    // build with the page label in the message.
                    if (domRoot == null)
                    {
                        throw new otEPubBuilderException(String.format("There was an error parsing \"%1$s\"", item.getLabel()));
                    }
                    otXmlElement bodyElement = otXmlElement.GetFirstChildWithName(domRoot, "body");
                    // A page with no body, or a body with no children, is rejected, because the
                    // transforms below expect block content.
                    if ((bodyElement == null) || ((bodyElement.GetChildren() == null) || (bodyElement.GetChildren().Length() <= 0)))
                    {
                        throw  new otEPubBuilderException(String.format("The body is empty in \"%1$s\"", item.getLabel()));
                    }

                    // Foreach block set a unique block id
                    // Calculate how many words are in each block
                    domBlocksBuilder.Transform(domTree, currentSpineId);
                    // Runs after block ids are assigned and before the OTPub form transform, so
                    // combining works on blocks that already carry ids.
                    combineBlocksTransform.Transform(domTree);
                    domFormTransform.Transform(domTree);

                    // Add words to the search builder per spine
                    searchBldr.AddWordsFromDom(domTree, currentSpineId);

                    // Encrypt words dictionary
                    if (encryptFile)
                    {
                        // Encryption runs after the search words were collected, so the search
                        // index holds the plain words.
                        wordsBldr.Transform(domTree);
                    }

                    // Save the new dom to a file

                    FileEntry fileEntry = epubTempDir.getFileEntry(pubPackage.getEntryPath(item), 2);
                    // The rewritten page overwrites its own entry path inside the temporary
                    // folder.
                    FileBase file = FileBase.CreateInstance();
                    otPubDomNode node;
                    try
                    {
                        // A non-zero Open result stops the build, because the later index builders
                        // need the node returned by the writer.
                        if (file.Open(fileEntry, 1) != 0)
                        {
                            throw new otEPubBuilderException("Could not write updated DOM");
                        }
                        // The writer returns an otPubDomNode for the written tree, tagged with the
                        // page id; all index builders below read that node rather than the DOM.
                        node = new otPubDomWriter().WriteToFile(domTree.GetRootElement(), book, file, tocEntry.getId());
                    }
                    finally
                    {
                        if (file != null) file.Dispose();
                    }
                    // These builders depend on what WriteToFile produced, so they must run after
                    // the write; each one tags its rows with the current spine id.
                    domBlocksBuilder.SaveBlocksLocations(node); // Update the block db with line data.
                    verseIndexBldr.AddVerseDataFromDom(node, currentSpineId);
                    dictionaryBldr.AddDictionaryDataFromDom(node, currentSpineId);
                    anchorBldr.AddAnchorDataFromDom(node, currentSpineId);
                    contentBld.AddContentItems(node, currentSpineId);

                    // Move nav items into the zz_Text folder.
                    if (item.formatText("nav") != null)
                    {
                       // The entry path keeps its subfolders under zz_Text: "sub/nav.xhtml" has
                       // its last slash at 3 and goes to zz_Text/sub, while a path with no slash
                       // stays at the zz_Text root.
                       OTString filePath = OTString.fromString(pubPackage.getEntryPath(item));
                       int slashIndex = filePath.lastIndexOf('/');
                       FolderEntry pathDir = textDirectory;
                       if (slashIndex > 0){
                          pathDir = textDirectory.getFolder(filePath.substring2(0, slashIndex).value, 3);
                       }
                       // The move must happen before zz_Text is zipped and deleted after the loop,
                       // or the nav file would not end up in zz_Text.zip.
                       epubTempDir.createFile(filePath.value).moveTo(pathDir);
                    }
                }
                // Advances to the next entry; the loop ends when getParent() returns null.
                tocEntry = tocEntry.getParent();
            }

            if(mDelegate != null){
                mDelegate.EPubBuilderMessage(OTString.format("Finishing conversion of %1$s", outputFileName));
            }
            // Create Toc index database
            otTOCBuilder.BuildTOCFromEPub(book, IndexDatabaseWithName(epubTempDir, "TocIndex.sqlite"), anchorBldr.GetDatabase());

            // Encrypt all images in the ePub directory
            if (encryptImagesInEBook)
            {
                // Walks the whole temporary folder recursively, so images anywhere in the package
                // are rewritten in encrypted form in place.
                EncryptAllImagesInDirectory(epubTempDir, encryptKey);
            }

            // Write individual search index files
            searchBldr.WriteFiles();

            // Create the encrypted words database
            if (wordsBldr != null)
            {
                // Write the json dictionary file
                TextSource newItem = wordsBldr.WriteDictionaryToFile(epubTempDir, encryptFile, encryptKey);
                // The dictionary file is registered under its own id, so it appears in the
                // manifest written below.
                this.mNewItemsToAddToManifest.put2(newItem.getText(),newItem);
            }

            // Runs before the manifest is rewritten because a downloaded cover is added to the
            // pending manifest items.
            CheckAndDownloadCoverImage(epubTempDir, book);

            // Add new items to the manifest
            CreateNewManifestForEPubFileInDirectory(book, epubTempDir, false, productRecord);

            // Zip text files
            otZipArchive epubTextZip = otZipArchive.CreateInstance(epubTempDir, "OEBPS/zz_Text.zip", 2);
            // Must come after the manifest rewrite and the nav moves, since both need the files
            // still in the folder.
            epubTextZip.ZipContentsOfFolder(textDirectory);
            textDirectory.delete();

            // Clear caches before building these files
            book.clearCaches();

            // Reads the rewritten OPF through a freshly opened Book, so the SQLite copy includes
            // the new manifest items.
            CreateSQLContentOPF(epubTempDir);

            // Reloaded from the folder on disk so the flag reflects the rewritten package, not the
            // settings the build started with.
            BookSettings packageMetadata = EpubPackageReader.loadPublication(new ZipBookSource(epubTempDir)).getMetadata();
            if(packageMetadata.isHidden())
            {
                otPubVerseIndexBuilder verseBldr = verseIndexBldr;
                // A hidden package is not allowed to contain apocryphal books, and this check
                // throws before any output is zipped.
                if(verseBldr.HasApocryphaBooks())
                    throw new otException("Cannot build an otPub with force-canonical that includes apocryphal books");
            }

            // The reorder opens VerseIndex.sqlite on its own, and only reorders right-to-left
            // books.
            if (packageMetadata.isHidden())
                ReorderVerseIndex(epubTempDir);

            // The TOC builder read the blocks through the book's own context; it is closed first so
            // each index database below is closed by its last connection and leaves no -wal file.
            book.getBookContext().Close();
            domBlocksBuilder.CloseDatabase();
            verseIndexBldr.CloseDatabase();
            dictionaryBldr.CloseDatabase();
            anchorBldr.CloseDatabase();
            contentBld.CloseDatabase();
            // Marks the databases as closed so the catch block does not close them again if
            // zipping fails later.
            indexDatabasesClosed = true;

            // Without a delegate nothing can report errors, so the package is always zipped in
            // that case.
            boolean hasErrors = (mDelegate != null) && mDelegate.HasErrors();
            if (!hasErrors)
            {
                // Zips the whole temporary folder into the .otpub; the temporary folder itself is
                // left in place.
                otZipArchive epubZip = otZipArchive.CreateInstance(outputDir, outputFileName, 2);
                epubZip.ZipContentsOfFolder(epubTempDir);
                if(mDelegate != null){
                    mDelegate.EPubBuilderMessage(OTString.format("Finished conversion of %1$s", outputFileName));
                }
            }
            else
            {
                if(mDelegate != null){
                    mDelegate.EPubBuilderMessage(OTString.format("Conversion errors with %1$s. No file output.", outputFileName));
                }
            }
        }
        catch (otException ex)
        {
            // Closes only the builders created before the failure; later ones are still null.
            if (!indexDatabasesClosed)
            {
                if (domBlocksBuilder != null) domBlocksBuilder.CloseDatabase();
                if (verseIndexBldr != null) verseIndexBldr.CloseDatabase();
                if (dictionaryBldr != null) dictionaryBldr.CloseDatabase();
                if (anchorBldr != null) anchorBldr.CloseDatabase();
                if (contentBld != null) contentBld.CloseDatabase();
            }
            if(mDelegate != null){
                mDelegate.EPubBuilderException(ex);
            }
        }

        // Runs after both success and a caught otException, so the total time is always reported
        // to the delegate.
        if(mDelegate != null){
            MutableString timeString = FormattedTime(otDevice.getInstance().getCurrentTimeMillis() - startTime);
            mDelegate.EPubBuilderMessage(OTString.format("Total Conversion Time for %1$s: %2$s", outputFileName,timeString.buffer.toString()));
        }

        // Cleared so GetCurrentEpubName returns null between builds.
        this.mCurrentEpubName = null;
    }

    /**
     * Formats milliseconds for the timing message: under 60 seconds as fractional seconds,
     * otherwise as minutes:seconds.
     */
    public MutableString FormattedTime(long time)
    {
        double fTime = ((double)time / 1000);

        // For example 2500 ms gives 2.5, which is below 60 and is printed with %f as seconds.
        if (fTime < 60)
        {
            return MutableString.format("%1$f secs", fTime);
        }
        else
        {
            // Integer division drops the milliseconds: 75000 ms gives 75 seconds, so minutes 1 and
            // seconds 15 print as "1:15".
            fTime = (time / 1000);
            long seconds = (long)fTime % 60;
            long minutes = (long)fTime / 60;
            return MutableString.format("%1$d:%2$d", minutes, seconds);
        }
    }

    /**
     * SneakyThrows lets checked exceptions from the HTTP and file calls propagate without being
     * declared on the method.
     */
    @SneakyThrows
    public void CheckAndDownloadCoverImage(FolderEntry epubTempDir, Book book){

        EpubPublication pubPackage = book.getPackage();

        // Looks first for an existing manifest entry with id "cover-image", then for one added
        // during this build, and downloads an image only when neither exists.
        TextSource imageItem = pubPackage.getEntryById("cover-image");
        if(imageItem == null){
            imageItem = this.mNewItemsToAddToManifest.get("cover-image");
        }

        if(imageItem == null){

            // Both the remote image address and the local file name are built from the book id, so
            // a book with id 42 is saved as "42.jpg".
            String itemFromServiceURL = String.format(java.util.Locale.US, "http://media.publisher.example/store/images40/%1$d.jpg",book.getBookId());
            String itemFromServiceFileName = String.format("%1$d.jpg",book.getBookId());

            HttpRequest request = new HttpRequest(itemFromServiceURL);
            HttpSession session = new HttpSession();
            // A null response or one that is not a success just leaves imageItem null, which leads
            // to the error message at the end instead of an exception.
            HttpResponse responseFromOneStreamServiceGet = session.request(request);

            RandomAccessStream stream = null;
            try{
                stream = (responseFromOneStreamServiceGet == null)? null: responseFromOneStreamServiceGet.stream;
                // Both the stream and the response are disposed in the outer finally, whether or
                // not the image was written.
                if((stream != null) && responseFromOneStreamServiceGet.isSuccess()){
                    FileBase imageFile = FileBase.CreateInstance();
                    boolean hasImageData = false;
                    try
                    {
                        // Read Chunks and write to file
                        int BUFSIZE = 1024;
                        byte[] buffer = new byte[BUFSIZE];

                        // Reads in 1024-byte chunks until Read returns zero or less.
                        int readBytes = stream.Read(buffer,BUFSIZE);

                        while (readBytes > 0) // Read until EOF
                        {
                            // The file is opened only when the first chunk arrives, so an empty
                            // response body creates no file under OEBPS.
                            if(!imageFile.IsOpen()){
                                imageFile.Open(epubTempDir.getFileEntry(String.format("OEBPS/%1$s", itemFromServiceFileName),2),16);
                            }
                            imageFile.Write(buffer,readBytes);
                            hasImageData = true;
                            readBytes = stream.Read(buffer,BUFSIZE);
                        }
                    }
                    finally
                    {
                        if(imageFile != null){
                            imageFile.Dispose();
                        }
                    }
                    // Only a download that wrote at least one byte is registered as the
                    // cover-image manifest item.
                    if(hasImageData){
                        // Add new entry into manifest data
                        imageItem =  new ManifestItem2("cover-image", itemFromServiceFileName, "image/jpeg");
                        this.mNewItemsToAddToManifest.put2("cover-image",imageItem);
                    }
                }
            }
            finally {
                if(stream != null){
                    stream.Dispose();
                }
                if(responseFromOneStreamServiceGet != null){
                    responseFromOneStreamServiceGet.Dispose();
                }
            }
        }
        // Resolves the cover's path through the package and copies it to the folder root as
        // ot_cover_image with a normalized extension.
        if(imageItem != null){
            String fileName = pubPackage.getEntryPath(imageItem);
            FileEntry coverImageFile = epubTempDir.createFile(fileName);
            if(coverImageFile != null)
            {
                String outputCoverImagePath = null;
                // Case-insensitive tests: both .jpg and .jpeg become ".jpg", .png becomes ".png",
                // and any other extension is reported and not copied.
                if (RegexMatcher.matches(fileName,"(?i)\\.jpe?g$")) {
                    outputCoverImagePath = ".jpg";
                }
                else if(RegexMatcher.matches(fileName,"(?i)\\.png$")){
                    outputCoverImagePath = ".png";
                }
                else
                {
                    if(mDelegate != null){
                        mDelegate.EPubBuilderErrorMessage(OTString.format("Unknown cover image file extension on filename: '%1$s'",coverImageFile.getName8()));
                    }
                }
                if(outputCoverImagePath != null){
                    // The final true argument is passed to copyTo on every call, so a copy from an
                    // earlier build of the same folder is replaced.
                    coverImageFile.copyTo(epubTempDir,String.format("ot_cover_image%1$s",outputCoverImagePath),true);
                }
            }
        }
        else
        {
            // Reached when the package has no cover-image entry and the download produced nothing.
            if(mDelegate != null){
                mDelegate.EPubBuilderErrorMessage(OTString.fromString("Failed to copy cover image for this resource"));
            }
        }
    }

    /**
     * Relative to the package root; manifest hrefs drop the "OEBPS/" part because they resolve
     * against the OPF in that folder.
     */
    public final static String INDEX_FILES_PATH = "OEBPS/indexes/";

    /**
     * Opens or creates a SQLite file under OEBPS/indexes and registers it in the manifest; for
     * "VerseIndex.sqlite" the item id is "otIndex_VerseIndex.sqlite" and the href is
     * "indexes/VerseIndex.sqlite".
     */
    public SqliteDatabase IndexDatabaseWithName(FolderEntry epubTempDir, String indexName)
    {
        FolderEntry folder = epubTempDir.getFolder(INDEX_FILES_PATH , 3);
        FileEntry indexFile = folder.getFileEntry(indexName,2);

        SqliteDatabase indexDb = new SqliteDatabase(1);
        // Open returns 0 on success; any other result stops the build with the folder path in the
        // message.
        int openDBAttemptResult = indexDb.open(indexFile, 2);

        if (openDBAttemptResult != 0)
        {
            MutableString errMessage = new MutableString("could not create ");
            errMessage.appendString(indexName);
            errMessage.appendFormat(" in %s", new Object[]{folder.getPath()});
            throw new otEPubBuilderException(errMessage.buffer.toString());
        }

        // Add item to the manifest
        String itemName = String.format("otIndex_%1$s", indexName);
        String itemPath = String.format("indexes/%1$s", indexName);

        // Every database opened through this method is added to the manifest, including
        // TocIndex.sqlite, which is created after the page loop but before the manifest rewrite.
        ManifestItem2 indexItem = new ManifestItem2(itemName, itemPath, "application/x-sqlite3");
        this.mNewItemsToAddToManifest.put2(itemName,indexItem);

        // File is open, we return pointer to database builder
        return indexDb;
    }

    /**
     * Creates the search file builder for one spine index, named search_<index>.otsi, so spine
     * "main" gives search_main.otsi with manifest id "otIndex_searchindex_main".
     */
    public InvertedIndexSearchFileBuilder SearchIndexFileForSpine(FolderEntry epubTempDir, OTString spineIndex)
    {
        FolderEntry pathDir = epubTempDir.getFolder(INDEX_FILES_PATH, 3);
        FileEntry searchFile = pathDir.getFileEntry(String.format("search_%1$s.otsi", spineIndex.value), 2);

        // Create a search index builder which will store words in spine "spineIndex"
        InvertedIndexSearchFileBuilder searchIndexFile = new InvertedIndexSearchFileBuilder(searchFile);
        // Passes the shared log, which BuildMelvoVioEPubFile creates before it calls this method.
        searchIndexFile.setBuildMessageLog(mDocBuilderBuildMessageLog);

        // Add search index item to manifest
        String searchIndexItemId = String.format("otIndex_searchindex_%1$s", spineIndex.value);
        String searchIndexPath = String.format("indexes/search_%1$s.otsi", spineIndex.value);

        // The pending items map is keyed by id, so a repeated index name replaces the earlier
        // entry rather than adding a second one.
        ManifestItem2 searchIndexItem = new ManifestItem2(searchIndexItemId, searchIndexPath, "application/otsi");
        this.mNewItemsToAddToManifest.put2(searchIndexItemId, searchIndexItem);

        return searchIndexFile;
    }

    /**
     * Returns the src of the first img element that GetFirstChildWithName finds, or null when
     * there is none.
     */
    public static  String FindImageSource(otXmlElement domRoot)
    {
        otXmlElement imgElm = otXmlElement.GetFirstChildWithName(domRoot, "img");
        if (imgElm != null){
            return imgElm.GetAttr("src");
        }
        return null;
    }

    /**
     * Prefers the video's own src and falls back to the src of its first source child; it returns
     * null when neither exists.
     */
    public static String FindVideoSource(otXmlElement domRoot)
    {
        otXmlElement videoElement = otXmlElement.GetFirstChildWithName(domRoot, "video");
        if (videoElement != null)
        {
            String videoSrc = videoElement.GetAttr("src");
            if (videoSrc == null)
            {
                otXmlElement sourceElement = otXmlElement.GetFirstChildWithName(videoElement, "source");
                videoSrc = (sourceElement != null) ? sourceElement.GetAttr("src") : null;
            }
            return videoSrc;
        }
        return null;
    }

    /**
     * Returns the video's poster attribute, which may be null even when a video element exists.
     */
    public static String FindVideoPreviewImageSource(otXmlElement domRoot)
    {
        otXmlElement videoElement = otXmlElement.GetFirstChildWithName(domRoot, "video");
        if (videoElement != null)
        {
            return videoElement.GetAttr("poster");
        }
        return null;
    }

    /**
     * Collects a VerseRange for each anchor carrying data-vlink; anchors without it are skipped,
     * and one unparsable value stops with an exception.
     */
    public static PcList<VerseRange> FindLinksVerseRanges(otXmlElement rootElement)
    {
        IndexedIterable<otXmlElement> anchors = otXmlElement.GetChildrenWithName(rootElement, "a", true);

        SortableList<VerseRange> ranges = new SortableList<VerseRange>();

        if (anchors != null)
        {
            for(otXmlElement item : anchors){
                // Retrieve "data-vlink" attribute
                String vlink = item.GetAttr("data-vlink");
                if (vlink != null)
                {
                    VerseRange verse = VerseRange.parse(OTString.fromString(vlink));
                    if (verse == null)
                    {
                        throw new otEPubBuilderException(String.format("Invalid verse in data-vlink %1$s", vlink));
                    }
                    else
                    {
                        ranges.add(verse);
                    }
                }
            }
        }

        return ranges;
    }

    /**
     * Parses the package OPF, applies the metadata and manifest changes, and writes it back to the
     * same path; the pending items are cleared afterwards so they are not added twice.
     */
    public void CreateNewManifestForEPubFileInDirectory(Book packageRoot, FolderEntry dirPath, boolean clearManifest, ProductRecord builder)
    {
        packageRoot.getTitle();
        String opfEntryPath = packageRoot.getPackage().getPath();
        FileEntry opffile = dirPath.createFile(opfEntryPath);
        FileBase opfStream = FileBase.CreateInstance();
        otDomTree opfDom = null;
        try
        {
            // The read stream is disposed in finally before the file is opened again for writing
            // at the same path.
            opfStream.Open(opffile,0);
            opfDom = otDomParser.CreateDOMFromStream(opfStream);
        }
        finally
        {
            if(opfStream != null){
                opfStream.Dispose();
            }
        }
        otXmlElement domRoot = opfDom.GetRootElement();
        // Walks the whole tree from the root; the recursion finds the metadata and manifest
        // elements wherever they sit.
        AddNewManifestDataForEPubToDOM(domRoot, packageRoot, clearManifest, builder);

        // Save opf
        FileEntry outputOpfFile = dirPath.getFileEntry(opfEntryPath,2);
        FileBase outputOpfStream = FileBase.CreateInstance();
        try
        {
            // Mode 1 is the same mode used elsewhere in this class when a file is written.
            outputOpfStream.Open(outputOpfFile,1);
            otXmlElement.WriteToFile(domRoot, outputOpfStream);
        }
        finally
        {
            if(outputOpfStream != null){
                outputOpfStream.Dispose();
            }
        }
        // Cleared only after a successful write; an exception during the write leaves the items
        // pending.
        this.mNewItemsToAddToManifest.map.clear();
    }

    /**
     * Recursively walks the OPF DOM. A metadata element has stale entries removed and fresh ones
     * appended, a manifest element gets the pending items, and any other element passes the call
     * on to its element children.
     */
    public void AddNewManifestDataForEPubToDOM(otXmlElement domNode, Book packageRoot, boolean clearManifest, ProductRecord builder)
    {
        if (domNode.IsTagNamed("metadata"))
        {
            IndexedIterable<otXmlNode> metaChildren = domNode.GetChildren();
            // Iterates backwards so removing a child does not shift the index of children still to
            // be visited.
            for (int i = metaChildren.Length() - 1; i >= 0; i--)
            {
                otXmlNode childNode = metaChildren.GetAt(i);
                otXmlElement metaChildNode  = ComparableObject.asType(childNode, otXmlElement.class);
                if (metaChildNode != null)
                {
                    if (metaChildNode.IsTagNamed("dc:identifier"))
                    {
                        String opfScheme = metaChildNode.GetAttr("opf:scheme");
                        if (opfScheme != null) {
                            // The case-insensitive compare matches "ot_productid" in any letter
                            // case; only identifiers with that scheme are removed, and the
                            // ot_BookID identifier is kept.
                            if (opfScheme == "ot_productid" || StringUtils.equalsIgnoreCase(opfScheme, "ot_productid"))
                            {
                                domNode.Remove(metaChildNode);
                            }
                        }
                    }
                    else if (metaChildNode.IsTagNamed("otdc:buildtimestamp"))
                    {
                        // The build timestamp is always removed because a new one is appended
                        // below on every run.
                        domNode.Remove(metaChildNode);
                    }
                    else if (builder != null)
                    {
                        // These entries are removed only when a product record exists, because
                        // only then are replacements appended from the record.
                        if (metaChildNode.IsTagNamed("dc:subject"))
                        {
                            String type = metaChildNode.GetAttr("type");
                            if (type != null) {
                                if (type == "ot" || StringUtils.equalsIgnoreCase(type, "ot"))
                                {
                                    domNode.Remove(metaChildNode);
                                }
                            }
                        }
                        else if (metaChildNode.IsTagNamed("meta"))
                        {
                            String refines = metaChildNode.GetAttr("refines");
                            String property = metaChildNode.GetAttr("property");
                            if (refines != null) {
                                if (refines == "#ot_BookID" || StringUtils.equalsIgnoreCase(refines, "#ot_BookID"))
                                {
                                    if (property != null) {
                                        if (property == "ot:abbrtitle" || StringUtils.equalsIgnoreCase(property, "ot:abbrtitle"))
                                        {
                                            domNode.Remove(metaChildNode);
                                        }
                                    }
                                }
                            }
                        }
                        else if (metaChildNode.IsTagNamed("dc:creator") || metaChildNode.IsTagNamed("dc:publisher") ||
                                metaChildNode.IsTagNamed("dc:title") ||  metaChildNode.IsTagNamed("dc:resourceType"))
                        {
                            // Creator, publisher, title and resource type entries are all replaced
                            // by the record's values, so entries from the source EPUB are dropped
                            // even when the record has none of that kind.
                            domNode.Remove(metaChildNode);
                        }
                    }
                }
            }

            // ot_productid
            OTString buildTimeStampURN = OTString.format("urn:ot_productid:%1$d", packageRoot.getBookId());
            // Appended once per call to this method; the productid entry keeps the book id in urn
            // form, so id 42 gives "urn:ot_productid:42".
            otXmlElement otDcIdentifier = new otXmlElement("dc:identifier",null);
            otDcIdentifier.SetAttr("opf:scheme", "ot_productid");
            otDcIdentifier.AppendChild(new otXmlTextNode( buildTimeStampURN.value));
            domNode.AppendChild(otDcIdentifier);

            // builder_core_hash
            otXmlElement coreHashMeta = new otXmlElement("meta",null);
            coreHashMeta.SetAttr("refines", "#ot_BookID");
            coreHashMeta.SetAttr("property", "ot:builder_core_hash");
            // Records the commit hash of the builder code in the package metadata.
            BuildInfo build = new BuildInfo();
            coreHashMeta.AppendChild(new otXmlTextNode( build.commitHash.value));
            domNode.AppendChild(coreHashMeta);

            OTString minApiVersionOption = OTString.format("%1$d", this.mMinOtPubApiVersion);
            otXmlElement otDcMinApiVersion = new otXmlElement("otdc:min_api_level",null);
            otDcMinApiVersion.AppendChild(new otXmlTextNode( minApiVersionOption.value));
            domNode.AppendChild(otDcMinApiVersion);

            // Taken from the device clock at the moment the manifest is rewritten, not when the
            // build started.
            OTString buildTimeStampid = OTString.fromLong(otDevice.getInstance().getCurrentTime());
            otXmlElement otDcBuildTimeStamp = new otXmlElement("otdc:buildtimestamp",null);
            otDcBuildTimeStamp.AppendChild(new otXmlTextNode( buildTimeStampid.value));
            domNode.AppendChild(otDcBuildTimeStamp);


            // append category names into doc
            if (builder != null)
            {
                // Each record category becomes a dc:subject tagged type="ot", which the removal
                // loop above recognizes on a later rebuild.
                PcList<ComparableObject> categories = builder.categories;
                if (categories != null)
                {
                    for (int i = 0; i < categories.size(); i++)
                    {
                        LibraryCategory2 category = asType(categories.getAt(i), LibraryCategory2.class);
                        otXmlElement departmentName = new otXmlElement("dc:subject",null);
                        departmentName.SetAttr("type", "ot");
                        departmentName.AppendChild(new otXmlTextNode( category.getTitle().value));
                        domNode.AppendChild(departmentName);
                    }
                }

                PcList<ComparableObject> publishers =  builder.publishers;
                if (publishers != null)
                {
                    for (int i = 0; i < publishers.size(); i++)
                    {
                        Publisher publisher = asType(publishers.getAt(i),Publisher.class);
                        if (publisher != null)
                        {
                            otXmlElement publisherName = new otXmlElement("dc:publisher",null);
                            publisherName.AppendChild(new otXmlTextNode( publisher.getStringAtColumnNamed("name").value));
                            domNode.AppendChild(publisherName);
                        }
                    }
                }

                PcList<ComparableObject> authors = builder.authors;
                if (authors != null)
                {
                    for (int i = 0; i < authors.size(); i++)
                    {
                        LibraryAuthor author = asType(authors.getAt(i), LibraryAuthor.class);
                        if (author != null)
                        {
                            otXmlElement authorName = new otXmlElement("dc:creator",null);
                            authorName.AppendChild(new otXmlTextNode( author.getDisplayName(true).value));
                            domNode.AppendChild(authorName);
                        }
                    }
                }

                PcList<OTString> others = builder.resourceTypes;
                if (others != null)
                {
                    for (int i = 0; i < others.size(); i++)
                    {
                        OTString other = others.getAt(i);
                        if (other != null)
                        {
                            otXmlElement otherName = new otXmlElement("dc:resourceType",null);
                            otherName.AppendChild(new otXmlTextNode( other.value));
                            domNode.AppendChild(otherName);
                        }
                    }
                }

                OTString abbrTitle = builder.abbrName;
                if ((abbrTitle != null) && (abbrTitle.value.length() > 0))
                {
                    otXmlElement otAbbrTitle = new otXmlElement("meta",null);
                    otAbbrTitle.SetAttr("refines", "#ot_BookID");
                    otAbbrTitle.SetAttr("property", "ot:abbrtitle");
                    otAbbrTitle.AppendChild(new otXmlTextNode( abbrTitle.value));
                    domNode.AppendChild(otAbbrTitle);
                }

                OTString title = builder.name;
                if ((title != null) && (title.value.length() > 0))
                {
                    otXmlElement defaultTitle = new otXmlElement("dc:title",null);
                    defaultTitle.AppendChild(new otXmlTextNode( title.value));
                    domNode.AppendChild(defaultTitle);
                }

                // The DRM values come from the record only when the file is encrypted; otherwise
                // each property is written as 0.
                int value = this.mEncryptFile ? builder.violationPolicy : 0;
                otXmlElement otDrmValidationAction = new otXmlElement("meta",null);
                otDrmValidationAction.SetAttr("refines", "#ot_BookID");
                otDrmValidationAction.SetAttr("property", "ot:drm_violation_action");
                otDrmValidationAction.AppendChild(new otXmlTextNode( OTString.fromLong((long)value).value));
                domNode.AppendChild(otDrmValidationAction);

                value = this.mEncryptFile ? builder.trialPeriod : 0;
                otXmlElement otDrmTrialPeriod = new otXmlElement("meta",null);
                otDrmTrialPeriod.SetAttr("refines", "#ot_BookID");
                otDrmTrialPeriod.SetAttr("property", "ot:drm_trial_period");
                otDrmTrialPeriod.AppendChild(new otXmlTextNode( OTString.fromLong((long)value).value));
                domNode.AppendChild(otDrmTrialPeriod);

                value = this.mEncryptFile ? builder.maxDevices : 0;
                otXmlElement otDrmMaxDevice = new otXmlElement("meta",null);
                otDrmMaxDevice.SetAttr("refines", "#ot_BookID");
                otDrmMaxDevice.SetAttr("property", "ot:drm_max_devices");
                otDrmMaxDevice.AppendChild(new otXmlTextNode( OTString.fromLong((long)value).value));
                domNode.AppendChild(otDrmMaxDevice);
            }
        }
        else
        {
            if (domNode.IsTagNamed("manifest"))
            {
                // Only callers that pass clearManifest true drop the existing items; the build
                // passes false, so the original entries stay.
                if (clearManifest)
                {
                    domNode.RemoveAllChildren();
                }

                // Keys are snapshotted before the loop; each pending item becomes an item element
                // whose id, href and media-type come from getText, getLabel and getDescription.
                IndexedIterable<String> keys = this.mNewItemsToAddToManifest.snapshotKeys();

                for(int i = 0; i < keys.Length(); i++){
                    TextSource item = this.mNewItemsToAddToManifest.get(keys.GetAt(i));
                    otXmlElement itemNode = new otXmlElement("item",null);
                    itemNode.SetAttr("id", item.getText());
                    itemNode.SetAttr("href", item.getLabel());
                    itemNode.SetAttr("media-type", item.getDescription());
                    domNode.AppendChild(itemNode);
                }
            }
            else
            {
                IndexedIterable<otXmlNode> children = domNode.GetChildren();
                int numKids = children.Length();

                // Only element children are visited; text and other node kinds are skipped by the
                // asType check.
                for (int index = 0; index < numKids; index++){
                    otXmlNode childNode = children.GetAt(index);
                    otXmlElement metaChildNode  = ComparableObject.asType(childNode, otXmlElement.class);
                    if (metaChildNode != null)
                    {
                        AddNewManifestDataForEPubToDOM(metaChildNode, packageRoot, clearManifest, builder);
                    }
                }
            }
        }
    }

    /**
     * Rewrites book_index in a new order for right-to-left books only; it returns silently when
     * the book is left-to-right, has no verse index file, or the database will not open.
     */
    public void ReorderVerseIndex(FolderEntry epubTempDir)
    {
        Book book = Book.open(epubTempDir);
        if (!book.isRightToLeft()){
            return;
        }

        FileEntry fileName = book.findIndexFile("VerseIndex.sqlite");
        if (fileName == null)
        {
            return;
        }

        SqliteDatabase db = new SqliteDatabase(1);
        int openResult = db.open(fileName, 2);
        if (openResult != 0){
            return;
        }

        // book_index is copied into a temporary table and emptied so the rows can be inserted
        // again in sorted order.
        db.clearStatementByText("CREATE TABLE tmp (file_io_location integer, book integer, block_id integer, word_in_block integer, spine_id varchar)");
        // The id column is left out of the copy, so the rows are reinserted without their old ids.
        db.executeQuery("INSERT INTO tmp (file_io_location, book, block_id, word_in_block, spine_id) SELECT file_io_location, book, block_id, word_in_block, spine_id FROM book_index", (ValueList)null);
        db.executeQuery("DELETE FROM book_index", (ValueList)null);

        // Copy the rows back, giving certain book numbers fixed sort positions
        OTString query = OTString.format("INSERT INTO book_index (file_io_location, book, block_id, word_in_block, spine_id) SELECT file_io_location, book, block_id, word_in_block, spine_id                                                        FROM tmp ORDER BY CASE WHEN book = %1$d THEN %2$f WHEN book = %3$d THEN %4$f WHEN book = %5$d THEN %6$f                                                        WHEN book = %7$d THEN %8$f WHEN book = %9$d THEN %10$f WHEN book = %11$d THEN %12$f ELSE book END", 221, 0.1D, 220, 0.2D, 222, 0.3D, 231, 39.91D, 230, 39.92D, 232, 39.93D);
        // Listed book numbers get fixed sort keys and all others sort by their own number: 221
        // sorts as 0.1, before book 1, and 231 sorts as 39.91, between books 39 and 40.
        db.executeStatementByRef(query);

        // The temporary table is dropped before chapter_index is repointed.
        db.clearStatementByText("DROP TABLE tmp");

        // Each chapter row is pointed at whichever book_index id now carries its book number, so
        // chapters follow the reinserted rows.
        db.executeQuery("UPDATE chapter_index SET book_id = (SELECT id FROM book_index WHERE book = chapter_index.book)", (ValueList)null);
        db.close();
    }



    /**
     * Writes a SQLite copy of the package OPF next to it as "<opf path>.sqlite", for example
     * OEBPS/content.opf.sqlite, with tables for key/value metadata, creators, manifest, spine and
     * guide items.
     */
    public void CreateSQLContentOPF(FolderEntry epubTempDir)
    {
        Book book = Book.open(epubTempDir);
        EpubPublication epubPackage = book.getPackage();
        BookSettings metaData = epubPackage.getMetadata();

        // Create database file
        String opfPath = String.format("%1$s.sqlite", epubPackage.getPath());
        FileEntry opfSQLFile = epubTempDir.getFileEntry(opfPath, 2);
        SqliteDatabase opfSQL = new SqliteDatabase(1);
        // Opens the book again from the folder, so the rewritten OPF with the new manifest items
        // is what gets stored.
        opfSQL.open(opfSQLFile, 2);

        // Store metadata in SQL
        opfSQL.executeQuery("PRAGMA journal_mode=DELETE", null);

        // Create metadata table
        opfSQL.clearStatementByText("CREATE TABLE metadata(id INTEGER PRIMARY KEY, meta_key VARCHAR, meta_value VARCHAR)");
        opfSQL.clearStatementByText("CREATE TABLE creator_data(id INTEGER PRIMARY KEY, creator_metadata_id INTEGER, property VARCHAR, value VARCHAR)");

        // Numeric values are formatted straight into the SQL, while text values below are bound
        // through ? parameters.
        opfSQL.executeStatementByRef((OTString.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('product_id', %1$d)",  book.getBookId() )));

        String language = metaData.getDescription();
        // The language row always exists: a null or empty value from getDescription is stored as
        // "en".
        if (language == null || language.length() <= 0)
        {
            language = "en";
        }

        opfSQL.executeQuery("INSERT INTO metadata (meta_key, meta_value) VALUES ('language', ?)", ValueList.fromString(language));
        opfSQL.executeQuery(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('build_time_stamp', %1$d)",  metaData.getSize() ), null);

        opfSQL.executeQuery(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('strongs_dictionary_id', %1$d)", metaData.getUpdatedAt() ), null);

        opfSQL.executeQuery(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('default_dictionary_id', %1$d)", metaData.getModifiedAt() ), null);


        opfSQL.executeQuery(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('min_api_level', %1$d)", metaData.getPageCount()), null);
        // Boolean flags are stored as 1 or 0 in the text meta_value column.
        opfSQL.executeQuery(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('disable_block_cache', %1$d)", metaData.isFeatured() ? 1: 0), null);
        opfSQL.executeQuery(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('force_single_column', %1$d)", metaData.isDraft() ? 1 : 0), null);
        opfSQL.executeQuery(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('has_content_index_file', %1$d)", 0 ), null);
        opfSQL.executeQuery(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('create_toc_from_verse_data', %1$d)", metaData.isPublished() ? 1 : 0), null);

        opfSQL.executeQuery(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('drm_max_devices', %1$d)", metaData.getRank()), null);
        opfSQL.executeQuery(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('drm_violation_action', %1$d)", metaData.getEditionCount()), null);
        opfSQL.executeQuery(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('drm_trial_period', %1$d)", metaData.getVersion()), null);
        opfSQL.executeQuery(String.format("INSERT INTO metadata (meta_key, meta_value) VALUES ('is_app', %1$d)", metaData.isLocked() ? 1: 0 ), null);


        // Library data
        String tocItemID = metaData.getNotes();
        // Optional text entries are inserted only when their source value is non-null; an empty
        // string is still inserted.
        if (tocItemID != null){
            opfSQL.executeQuery("INSERT INTO metadata (meta_key, meta_value) VALUES ('toc_item_id', ?)", ValueList.fromString(tocItemID));
        }

        String bookTitle = metaData.getCoverPath();
        if (bookTitle != null){
            opfSQL.executeQuery("INSERT INTO metadata (meta_key, meta_value) VALUES ('title', ?)",ValueList.fromString(bookTitle));
        }

        String tocItemShortName = metaData.getAuthor();
        if (tocItemShortName != null){
            opfSQL.executeQuery("INSERT INTO metadata (meta_key, meta_value) VALUES ('abbr_title', ?)", ValueList.fromString(tocItemShortName));
        }

        String publisher = metaData.getPublisher();
        if (publisher != null){
            opfSQL.executeQuery("INSERT INTO metadata (meta_key, meta_value) VALUES ('publisher_name', ?)", ValueList.fromString(publisher));
        }

        String copyright = metaData.getSlug();
        if (copyright != null){
            opfSQL.executeQuery("INSERT INTO metadata (meta_key, meta_value) VALUES ('copyright', ?)", ValueList.fromString(copyright));
        }

        IndexedIterable<String> otherItems = metaData.getTags();
        if (otherItems != null){
            for(int i = 0; i < otherItems.Length(); i++){
                // One resource_type row is written per tag, so duplicates produce duplicate rows.
                opfSQL.executeQuery("INSERT INTO metadata (meta_key, meta_value) VALUES ('resource_type', ?)", ValueList.fromString(otherItems.GetAt(i)));
            }
        }


        IndexedIterable<ResourceMap> creators = metaData.getChapters();
        if (creators != null)
        {
            for (int i = 0; i < creators.Length(); i++)
            {
                ResourceMap creator = creators.GetAt(i);
                ValueDictionary creatorValues = new ValueDictionary();
                creatorValues.putText("meta_key", "creator");
                creatorValues.putText("meta_value", creator.getValueKey().value);
                // The creator row's id returned by insertRow becomes creator_metadata_id for each
                // of that creator's key/value rows in creator_data.
                long creatorID = opfSQL.insertRow("metadata", creatorValues );

                // now collect all the data in the map and insert it
                AttributeMap keyValuePairs = creator.getMap();
                // Each creator's map keys and values are read as OTString and stored as
                // property/value pairs.
                for(int j = 0; j < keyValuePairs.keys().size(); j++)
                {
                    OTString key = asType(keyValuePairs.keys().getAt(j),OTString.class);
                    OTString value = asType(keyValuePairs.get(key),OTString.class);
                    ValueDictionary dict = new ValueDictionary();
                    dict.putLong("creator_metadata_id", creatorID);
                    dict.putText("property", key.value);
                    dict.putText("value", value.value);
                    opfSQL.insertRow("creator_data", dict );
                }
            }
        }

        IndexedIterable<String> categories = metaData.getLanguages();
        if (categories != null)
        {
            for (int i = 0; i < categories.Length(); i++)
            {
                opfSQL.executeQuery("INSERT INTO metadata (meta_key, meta_value) VALUES ('category', ?)", ValueList.fromString(categories.GetAt(i)));
            }
        }


        // Create manifest_items table
        opfSQL.clearStatementByText("CREATE TABLE manifest_items (id INTEGER PRIMARY KEY, identifier VARCHAR, href VARCHAR, media_type VARCHAR, product_id INTEGER)");
        // Manifest rows take identifier, href and media type from getText, getLabel and
        // getDescription, as the OPF item elements do.
        DefaultValueMap<String,TextSource> manifestItems = epubPackage.getEntries();
        if(manifestItems != null)
        {
            IndexedIterable<String> keys = manifestItems.snapshotKeys();
            for(int i = 0; i < keys.Length(); i++)
            {
                TextSource item = manifestItems.get(keys.GetAt(i));
                ValueDictionary dict = new ValueDictionary();
                dict.putText("identifier", item.getText());
                dict.putText("href", item.getLabel());
                dict.putText("media_type", item.getDescription());
                opfSQL.insertRow("manifest_items", dict );
            }
        }

        // Create spine_items table
        opfSQL.clearStatementByText("CREATE TABLE spine_items (id INTEGER PRIMARY KEY, id_ref VARCHAR, spine_id VARCHAR)");
        // Spine rows are written in spine order with their id ref and spine id.
        TypedArray2<NodeRef> spineItems = epubPackage.getPages();
        if (spineItems != null)
        {
            for(int i = 0; i < spineItems.Length(); i++)
            {
                NodeRef spineItem = spineItems.GetAt(i);
                ValueDictionary dict = new ValueDictionary();
                dict.putText("id_ref", spineItem.getPath());
                dict.putText("spine_id", spineItem.getSpineId());
                opfSQL.insertRow("spine_items", dict );
            }
        }

        // Create guide_items table
        opfSQL.clearStatementByText("CREATE TABLE guide_items (id INTEGER PRIMARY KEY, title VARCHAR, href VARCHAR, type VARCHAR, product_id INTEGER)");
        // Guide rows take title, href and type from getSubtitle, getImageUrl and getName.
        DefaultValueMap<String,ItemInfo> guideItems = epubPackage.getImages();
        if (guideItems != null)
        {
            IndexedIterable<String> keys = guideItems.snapshotKeys();
            for(int i = 0; i < keys.Length(); i++){
                ItemInfo guideItem = guideItems.get(keys.GetAt(i));
                ValueDictionary dict = new ValueDictionary();
                dict.putText("title", guideItem.getSubtitle());
                dict.putText("href", guideItem.getImageUrl());
                dict.putText("type", guideItem.getName());
                opfSQL.insertRow("guide_items", dict );
            }
        }


        opfSQL.close();
    }

    /**
     * Recursively encrypts, in place, every file ending in .jpg, .jpeg, .png, .tif or .tiff,
     * descending into each subfolder; a folder with no listing is skipped.
     */
    public void EncryptAllImagesInDirectory(FolderEntry inputDirParent, ByteBuf encodeKey){

        TypedArray2<StorageItem2> files = inputDirParent.listItems();
        if (files == null){
            return;
        }
        for(int i = 0; i < files.Length(); i++){
            StorageItem2 item = asType(files.GetAt(i),StorageItem2.class);
            OTString fileName = OTString.fromString(item.getName8());
            FileEntry file = asType(item, FileEntry.class);
            if(file != null)
            {
                // The extension tests use endsWithWithCase with its flag false, as the page filter
                // does.
                if (fileName.endsWithWithCase(".jpg",false) || fileName.endsWithWithCase(".png",false) ||
                        fileName.endsWithWithCase(".jpeg",false) || fileName.endsWithWithCase(".tif",false) || fileName.endsWithWithCase(".tiff",false))
                {
                    if(mDelegate != null){
                        mDelegate.EPubBuilderMessage(OTString.format("Encrypting %1$s",fileName.value));
                    }
                    EncryptImage(file, encodeKey);
                }
            }
            else
            {
                // Items that are neither files nor folders are ignored.
                FolderEntry directory = asType(item, FolderEntry.class);
                if(directory != null)
                {
                    EncryptAllImagesInDirectory(directory, encodeKey);
                }
            }
        }
    }

    /// @param file File object of the file on disk
    public void EncryptImage(FileEntry file, ByteBuf encodeKey)
    {
        // The whole image is read into memory, so memory use grows with the largest image.
        ByteBuf fileBufData;

        FileBase imageFile = FileBase.CreateInstance();
        try
        {
            imageFile.SetFileReference(file);
            fileBufData = imageFile.FileContents();
            // The read handle is closed before the same file is reopened for writing, since the
            // encrypted data replaces the original bytes.
            imageFile.Close();
        }
        finally
        {
            if(imageFile != null){
                imageFile.Dispose();
            }
        }

        FileBase encryptedFile = FileBase.CreateInstance();
        try
        {
            encryptedFile.SetFileReference(file);
            // Writes the encrypted bytes over the same file entry through a crypto stream with
            // mode 3.
            CryptoWriteStream encryptedStream = new CryptoWriteStream(encryptedFile, encodeKey, 3);

            try
            {
                // Opening write-only replaces the original content, which is why the plain bytes
                // had to be read fully beforehand.
                encryptedStream.OpenWriteOnly();
                encryptedStream.Write(fileBufData.getBytes(), fileBufData.getLength());
            }
            finally
            {
                encryptedStream.Dispose();
            }
        }
        finally
        {
            if(encryptedFile != null){
                encryptedFile.Dispose();
            }
        }
    }


    /**
     * Decides whether the book is treated as a Bible: with a product record, only a category whose
     * object id is 262 counts; without one, the book's own flag decides, and a null book gives
     * false.
     */
    public boolean IsBible(ProductRecord builder, Book book){
        if (builder == null){
            if(book != null) {
                return book.isBible();
            }
            else {
                return false;
            }
        }
        else {
            PcList<ComparableObject> categories = builder.categories;
            if (categories != null) {
                for (int i = 0; i < categories.size(); i++) {
                    LibraryCategory2 category = asType(categories.getAt(i), LibraryCategory2.class);
                    // Returns on the first matching category; if none match, the result is false
                    // even when the book itself reports being a Bible.
                    if (category.GetObjectId() == 262) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static final int BLOCK_WORD_THRESHHOLD = 50;

    public static Book BuildHTMLIntoOTPub(OTString html, String title)
    {
        return BuildHTMLIntoOTPub(html, title, null);
    }
    public static Book BuildHTMLIntoOTPub(OTString html, String title, otEPubBuilderDelegate delegate)
    {
        return BuildHTMLIntoOTPub(html.value, title, delegate);
    }

    public static Book BuildHTMLIntoOTPub(String html)
    {
        return BuildHTMLIntoOTPub(html, false);
    }

    /**
     * The simpler overloads all end in the six-argument form, using the title "My Title" when none
     * is given, a new id from LongValue.newId(), and isBible false.
     */
    public static Book BuildHTMLIntoOTPub(String html, boolean encryptionTest)
    {
        return BuildHTMLIntoOTPub(html, "My Title", LongValue.newId(), false, encryptionTest, null);
    }

    public static Book BuildHTMLIntoOTPub(String html, String title)
    {
        return BuildHTMLIntoOTPub(html, title, LongValue.newId(), false, false, null);
    }

    public static Book BuildHTMLIntoOTPub(String html, String title, otEPubBuilderDelegate delegate)
    {
        return BuildHTMLIntoOTPub(html, title, LongValue.newId(), false, false, delegate);
    }

    /**
     * Wraps the HTML as a single page, builds a temporary EPUB, converts it with encryption set
     * from encryptionTest, deletes the EPUB and returns the opened .otpub folder.
     */
    public static Book BuildHTMLIntoOTPub(String html, String title, long productId, boolean isBible, boolean encryptionTest, otEPubBuilderDelegate delegate)
    {
        SortableList<OTString> htmlStringsList = new SortableList<OTString>();
        htmlStringsList.add(OTString.fromString(html));
        FileEntry resultFileEPUB = BuildEPubFromHTMLStrings(htmlStringsList, title, productId, isBible);
        Book resultBook = BuildOTPub(resultFileEPUB, encryptionTest, delegate);
        // Only the intermediate EPUB is deleted; the unzipped _otpub folder and the zipped .otpub
        // stay, because the returned Book reads from that folder.
        resultFileEPUB.delete();
        return resultBook;
    }

    /**
     * Builds a minimal EPUB from HTML strings in a folder named otPubTest_<productId> under the
     * app's temporary folder, zips it to otPubTest_<productId>.epub beside that folder, deletes
     * the folder and returns the zip.
     */
    public static FileEntry BuildEPubFromHTMLStrings(SortableList<OTString> htmlStrings, String bookTitle, long productId,  boolean isBible)
    {
        // create files to send to the builder
        FolderEntry tempFolder = AppFolders.getAppData().GetTemporaryFolder();
        OTString itemName = OTString.format("otPubTest_%1$d", productId);
        FolderEntry otPubTmpFolder = tempFolder.getFolder(itemName.value,2);
        FolderEntry pubDir = otPubTmpFolder.getFolder("OEBPS");
        FolderEntry metaInfDir = otPubTmpFolder.getFolder("META-INF");

        // Check if this product has strongs. If we have strongs in the product we add a default dictionary
        // document to the otOPF file. This value is used to connect a document to an standard strongs dictionary.
        boolean hasStrongs = false;
        for(OTString htmlItem : htmlStrings){
            // The non-short-circuit OR keeps the flag true once set; a string counts when
            // indexOfFrom reports data-strongs at a position above zero.
            hasStrongs = hasStrongs | (htmlItem.indexOfFrom(0,"data-strongs") > 0);
        }

        // Create mimetype file
        FileEntry mimeTypeEntry = otPubTmpFolder.getFileEntry("mimetype");
        FileBase mimeTypeFile = FileBase.CreateInstance();
        try{
            // The mimetype file holds only the EPUB media type string.
            mimeTypeFile.Open(mimeTypeEntry, 1);
            mimeTypeFile.otWriteStringAsUTF8(OTString.fromString("application/epub+zip"));
            mimeTypeFile.Close();
        }
        finally {
            if(mimeTypeFile != null) {
                mimeTypeFile.Dispose();
            }
        }

        // Create Manifest file
        FileEntry manifestEntry = metaInfDir.getFileEntry("container.xml");
        FileBase manifestStream = FileBase.CreateInstance();
        try{
            // container.xml points readers at OEBPS/content.opf, which is the file written next.
            manifestStream.Open(manifestEntry, 1);
            manifestStream.otWriteStringAsUTF8(OTString.fromString(
                            "<?xml version=\"1.0\"?>" +
                            "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">" +
                                "<rootfiles>" +
                                    "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>" +
                                "</rootfiles>" +
                             "</container>"
                )
            );
            manifestStream.Close();
        }
        finally {
            if(manifestStream !=null) {
                manifestStream.Dispose();
            }
        }

        // Create OPF (epub) file
        FileEntry opfFile = pubDir.getFileEntry("content.opf");
        FileBase opfFileStream = FileBase.CreateInstance();
        try{
            // The OPF declares ot_BookID as its unique identifier and writes the product id twice:
            // once as that identifier and once with the ot_productid scheme.
            opfFileStream.Open(opfFile, 1);

            MutableString opfFileBuf = new MutableString();
            opfFileBuf.appendString("<package  version=\"2.0\" unique-identifier=\"ot_BookID\" xmlns=\"http://www.idpf.org/2007/opf\">\n" +
                                    "                             <metadata  xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">\n" +
                                    "                             <meta  name=\"pdb2epub version\" content=\"1.0\" />\n");

            // resource type
            if (isBible){
                // Marks the package as a Bible through a dc:resourceType entry.
                opfFileBuf.appendString("<dc:resourceType>Bible</dc:resourceType>");
            }


            // Adds a fixed Strong's dictionary id to the metadata when any page uses data-strongs.
            if (hasStrongs){
                opfFileBuf.appendString("<meta refines=\"#ot_BookID\" property=\"ot:strongsDictionaryId\">21247</meta>");
            }

            opfFileBuf.appendFormat("<dc:identifier  id=\"ot_BookID\" opf:scheme=\"productid\">urn:ot_productid:%1$d</dc:identifier>\n" +
                                    "                             <dc:identifier  opf:scheme=\"ot_productid\">urn:ot_productid:%2$d</dc:identifier>\n" ,
                                new Object[]{productId, productId}
            );
            opfFileBuf.appendFormat("<dc:title>%1$s</dc:title>\n</metadata>\n<manifest>\n", new Object[]{bookTitle});

            // manifest items
            for(int i = 0; i < htmlStrings.size(); i++){
                // Manifest ids equal the file names, so page i is "file<i>.xhtml" for both href
                // and id, which the spine itemrefs below rely on.
                opfFileBuf.appendOtString(OTString.format("<item  href=\"file%1$d.xhtml\" id=\"file%2$d.xhtml\" media-type=\"application/xhtml+xml\" />\n",i,i));
            }

            opfFileBuf.appendString("</manifest>\n <spine  toc=\"ncx\">\n");

            for(int i = 0; i < htmlStrings.size(); i++){
                // Every page goes into the spine with spineid "main", so a book built here has a
                // single spine index.
                opfFileBuf.appendOtString(OTString.format("<itemref  idref=\"file%1$d.xhtml\" spineid=\"main\" />\n",i));
            }

            opfFileBuf.appendString("</spine>\n</package>");

            opfFileStream.otWriteStringAsUTF8(opfFileBuf.ToOTString());
        }
        finally {
            if(opfFileStream !=null) {
                opfFileStream.Dispose();
            }
        }

        // Files
        for(int i= 0; i < htmlStrings.size(); i++){
            OTString htmlItem = htmlStrings.getAt(i);
            // Each page file matches the href written to the manifest for the same index i.
            FileEntry fileToWrite = pubDir.getFileEntry(String.format("file%1$d.xhtml",i));
            FileBase streamToWriteTo = FileBase.CreateInstance();
            try{
                streamToWriteTo.Open(fileToWrite, 1);

                // Every page starts with an XML declaration followed by the XHTML entity DTD from
                // the SAX reader, joined with a newline.
                String[] arrStrings = {"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" , otCoreSaxReader.XHtmlEntityDTD};

                streamToWriteTo.otWriteStringAsUTF8(OTString.joinStrings("\n", arrStrings));

                // Input with no "<body" is wrapped in a bare html/head/body shell; input that has
                // a body is written unchanged.
                boolean hasBody = htmlItem.indexOfFrom(0,"<body") >= 0;
                if (!hasBody){
                    streamToWriteTo.otWriteStringAsUTF8(OTString.fromString("<html><head></head><body>"));
                }
                streamToWriteTo.otWriteStringAsUTF8(htmlItem);
                if (!hasBody) {
                    streamToWriteTo.otWriteStringAsUTF8(OTString.fromString("</body></html>"));
                }
            }
            finally {
                if(streamToWriteTo != null){
                    streamToWriteTo.Dispose();
                }
            }
        }

        // zip otpub to epub
        String temporaryEPUBFile = String.format("%1$s.epub", itemName.value);
        otZipArchive epubZip = otZipArchive.CreateInstance( tempFolder, temporaryEPUBFile, 2);
        epubZip.ZipContentsOfFolder(otPubTmpFolder);
        FileEntry resultFileEPUB = tempFolder.createFile(temporaryEPUBFile);
        // The staging folder is deleted once zipped, so only the .epub remains in the temporary
        // folder.
        otPubTmpFolder.delete();
        return resultFileEPUB;
    }

    /**
     * Converts an EPUB into an .otpub in the same folder, with the text and image encryption flags
     * both set from encrypt and a fixed key, then opens the unzipped result as a Book.
     */
    public static Book BuildOTPub(FileEntry resultFileEPUB, boolean encrypt, otEPubBuilderDelegate delegate)
    {
        // output publication file name
        FolderEntry resultDir = resultFileEPUB.getParentFolder();
        MutableString resultFileOTPub = new MutableString(resultFileEPUB.getName8());
        // Everything from the last dot onward is replaced, so "otPubTest_7.epub" becomes
        // "otPubTest_7.otpub".
        int indexOfDot = resultFileOTPub.lastIndexOf('.');
        resultFileOTPub.deleteRange(indexOfDot, resultFileOTPub.buffer.length() -  indexOfDot );
        resultFileOTPub.appendString(".otpub");

        // Encryption key
        ByteBuf encryptionKey = ByteBuf.fromHexString(MutableString.of("123456789ABCDEF123456789ABCDEF12"));

        // make call to build
        otPubBuilder epubBuilder = new otPubBuilder();
        epubBuilder.SetDelegate(delegate);

        // Errors are reported only through the delegate, so with a null delegate a failed build
        // gives no signal here.
        epubBuilder.BuildMelvoVioEPubFile(resultFileEPUB, resultDir, resultFileOTPub.buffer.toString(), encrypt, encrypt, encryptionKey);
        MutableString result = new MutableString();
        result.setString(resultFileEPUB.getName8());
        // Cutting the last five characters removes ".epub" and gives "otPubTest_7_otpub", the same
        // folder name the build derives from "otPubTest_7.otpub".
        result.setSubstring(0, result.buffer.length() - 5);
        result.appendString("_otpub");

        // Opens the folder the build unzipped into rather than the zipped .otpub.
        return Book.open(resultFileEPUB.getParentFolder().getFolder(result.buffer.toString(),3));
    }

    /**
     * An element counts as a block when it already has a data-block_id, when its tag is one of the
     * listed block tags, or when it is a dl with class "interlinear" in any letter case.
     */
    public static boolean IsBlockElement(otXmlElement element)
    {
        // -- Is this a div (block element) that has already been
        // -- assigned a block id?
        if (element.GetAttr("data-block_id") != null)
        {
            return true;
        }

        element.GetName();

        // Headings h1 to h6 are listed one by one; a plain "h" tag is not a block here.
        if(
            element.IsTagNamed("p") ||
            element.IsTagNamed("div") ||
            element.IsTagNamed("section") ||
            element.IsTagNamed("table") ||
            element.IsTagNamed("ol") ||
            element.IsTagNamed("ul") ||
            element.IsTagNamed("h1") ||
            element.IsTagNamed("h2") ||
            element.IsTagNamed("h3") ||
            element.IsTagNamed("h4") ||
            element.IsTagNamed("h5") ||
            element.IsTagNamed("h6") ||
            element.IsTagNamed("df") ||
            element.IsTagNamed("form")
            )
        {
            return true;
        }
        else
        {
            // A dl is a block only in its interlinear form; other dl elements still break words
            // through IsWordBreakElement.
            if (element.IsTagNamed("dl"))
            {
                String attrValue = element.GetAttr("class");
                if (attrValue != null)
                {
                    if (attrValue == "interlinear" || StringUtils.equalsIgnoreCase(attrValue, "interlinear"))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Word breaks include every block element plus dl, dd and dt, and any element carrying a
     * data-verse attribute, so a verse marker splits words even inside inline text.
     */
    public static boolean  IsWordBreakElement(otXmlElement element)
    {
        element.GetName();
        return IsBlockElement(element) ||
                element.IsTagNamed("dl") ||
                element.IsTagNamed("dd") ||
                element.IsTagNamed("dt") ||
                element.GetAttr("data-verse") != null;
    }

    /**
     * Left-justified points include br and body, which are not block elements, as well as a plain
     * "h" tag.
     */
    public static boolean  IsLeftJustifiedPoint(otXmlElement element)
    {
        element.GetName();
        return element.IsTagNamed("p") ||
                element.IsTagNamed("div") ||
                element.IsTagNamed("h") ||
                element.IsTagNamed("h1") ||
                element.IsTagNamed("h2") ||
                element.IsTagNamed("h3") ||
                element.IsTagNamed("h4") ||
                element.IsTagNamed("h5") ||
                element.IsTagNamed("h6") ||
                element.IsTagNamed("dl") ||
                element.IsTagNamed("ul") ||
                element.IsTagNamed("ol") ||
                element.IsTagNamed("br") ||
                element.IsTagNamed("table") ||
                element.IsTagNamed("body") ||
                element.IsTagNamed("section");
    }
}
