/*
 * Keeps two static maps shared by all manager instances: one from window id to web text view, and
 * one from window type to the words-per-screen estimate. A new view for a window id replaces any
 * earlier view with that id. Window types come from a fixed table of ids.
 */
package quabevio.melvovio.bridge.reader;

import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;

import com.google.common.collect.Maps;

import core.otReader.webTextView.otWebTextView;
import core.otReader.webTextView.otWebTextViewManager;

import java.util.HashMap;
import java.util.Map;

public class AndroidWebTextViewManager extends otWebTextViewManager
{
    static HashMap<Long, otWebTextView> view_map = Maps.newHashMap();
    static HashMap<Integer, Long> words_per_page_map = Maps.newHashMap();

    public otWebTextView GetWebTextViewForID(long lWINDOW_ID)
    {
        otWebTextView pTEXT_VIEW = view_map.get(lWINDOW_ID);

        return (pTEXT_VIEW);
    }

    public otWebTextView GetWebTextViewForType(int iWINDOW_TYPE)
    {
        // Returns the first view of that type in HashMap order. The order is unspecified when
        // several views share a type, such as ids 2 and 7, which are both type 2.
        for (Map.Entry<Long, otWebTextView> entry : view_map.entrySet())
        {
            if (entry.getValue().GetWindowType() == iWINDOW_TYPE)
                return (entry.getValue());
        }
        return (null);
    }

    public otWebTextView CreateGenericWebTextView(WebTextEngineFragment webTextEngineFragment, int LocationID)
    {
        // The type is derived from the id, so an id missing from the table gives type -1.
        AndroidWebTextView pWebTXT = new AndroidWebTextView(webTextEngineFragment, LocationID, GetWindowType((long) LocationID));
        put(LocationID, pWebTXT);
        return pWebTXT;
    }

    public otWebTextView CreateGenericWebTextView(WebTextEngineFragment webTextEngineFragment, int LocationID, int iWINDOW_TYPE)
    {
        AndroidWebTextView pWebTXT = new AndroidWebTextView(webTextEngineFragment, LocationID, iWINDOW_TYPE);
        put(LocationID, pWebTXT);
        return pWebTXT;
    }

    private void put(long window, otWebTextView textView){
        // Either branch leaves textView as the only entry for the window, replacing any earlier
        // view.
        if (get(window) == null){
            view_map.put(window, textView);
        } else{
            view_map.remove(window);
            view_map.put(window, textView);
        }
    }

    private otWebTextView get(long window){
        return view_map.get(window);
    }
    public long GetApproximateWordsPerScreen(int w)
    {
        // Example: type 3 with no report returns 64, while type 1 returns 256 until a report
        // replaces it.
        long default_words_per_screen = 64;

        // Main and split windows default to more words; values reported through NotifyApproximateWordsPerScreen take precedence
        if (w == 1 || w == 2)
        {
            default_words_per_screen = 256;
        }

        if (words_per_page_map.containsKey(w))
            return (long)(words_per_page_map.get(w));
        else
            return default_words_per_screen;
    }

    public synchronized void NotifyApproximateWordsPerScreen(final int iWINDOW_TYPE, final long w)
    {
        // Zero and negative estimates are dropped, so every stored value is positive and an
        // earlier report stays in place.
        if (w > 0)
        {
            words_per_page_map.put(iWINDOW_TYPE,w);
        }
    }

    // Internal Window ID Mapping

    public int GetIdForWindow(long lWINDOW_ID)
    {
        // Returns 0 for every window id.
        return(0);
    }

    public int GetMainWindowId()
    {
        return(1);
    }

    public int GetSplitWindowId()
    {
        return(2);
    }

    public int GetWindowType(long lWINDOW_ID)
    {
        // Ids 1, 2 and 3 map to their own type, 7 maps to type 2 and 11 to type 3; any other id
        // gives -1.
        if (lWINDOW_ID == 1)
            return 1;
        else if (lWINDOW_ID == 2)
            return 2;
        else if (lWINDOW_ID == 3)
            return 3;
        else if (lWINDOW_ID == 7)
            return 2;
        else if (lWINDOW_ID == 11)
            return 3;

        return(-1);
    }
}
