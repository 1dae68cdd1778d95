/*
 * Keeps, in one process-wide instance, the last book, chapter and verse recorded for each linked
 * resource id. Callers store with setLocation and read with getLocation, which returns null for a
 * resource that was never stored.
 */
package quabevio.melvovio.fragments.versechooser.util;

import java.util.HashMap;
import java.util.Map;

// Keeps the last known verse location per linked resource
public class VerseChooserCurrentLocationCache
{

    private static final VerseChooserCurrentLocationCache ourInstance = new VerseChooserCurrentLocationCache();

    Map<Integer, CachedVerseLocation> map = new HashMap<>();

    private VerseChooserCurrentLocationCache()
    {}

    public static VerseChooserCurrentLocationCache getInstance()
    {
        return ourInstance;
    }

    public void setLocation(int book, int chapter, int verse, int linkedResource)
    {
        CachedVerseLocation loc = new CachedVerseLocation(book, chapter, verse);
        // Each resource keeps only its latest location; a later call replaces the earlier one.
        if(map.containsKey(linkedResource))
            map.remove(linkedResource);
        map.put(linkedResource, loc);
    }

    public CachedVerseLocation getLocation(int linkedResource)
    {
        return map.get(linkedResource);
    }

    /**
     * This is a non-static inner class, so each instance refers to the cache singleton; its values
     * are fixed at construction.
     */
    public class CachedVerseLocation
    {
        private int book;
        private int chapter;
        private int verse;

        public CachedVerseLocation(int book, int chapter, int verse)
        {
            this.book = book;
            this.chapter = chapter;
            this.verse = verse;
        }

        public int getBook()
        {
            return book;
        }

        public int getChapter()
        {
            return chapter;
        }

        public int getVerse()
        {
            return verse;
        }
    }
}
