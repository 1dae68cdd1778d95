/*
 * Maps annotation icon file names and numeric topic codes to Android drawable resource IDs, and
 * maps drawable IDs back to file names. Two static tables hold the data. One is a two-way map from
 * file name to drawable, filled once in the static block. The other is a topic-to-drawable table
 * with three entries. getResourceForAnnotation tries the file name first (except for those three
 * topics), then the topic, then a fixed default icon; getImagePathForResourceId reads the two-way
 * map backwards and falls back to the default icon's file name.
 */
package quabevio.melvovio.util;

import androidx.collection.LongSparseArray;

import quabevio.melvovio.R;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

public class ImageUtils {
    /**
     * Keys are exact, case-sensitive file names and values are drawable IDs. Because it is a
     * BiMap, each drawable can appear under only one file name, which is what lets
     * getImagePathForResourceId invert it. It is written only in the static block below and only
     * read afterwards.
     */
    private static final BiMap<String, Integer> RESOURCE_MAP = HashBiMap.create();
    /**
     * Maps topic codes 256, 16 and 4096 to drawables, filled by an instance initializer in an
     * anonymous LongSparseArray subclass. getResourceForAnnotation consults it first for exactly
     * these codes and as a fallback for every other code. For any other code get returns null,
     * which then falls through to the default icon.
     */
    private static final LongSparseArray<Integer> DEFAULT_RESOURCE_MAP = new LongSparseArray<Integer>() {{
        put(256L, R.drawable.my_bookmarks_icon);
        put(16L, R.drawable.my_highlights);
        put(4096L, R.drawable.book_ribbons_icon);
    }};

    static {
        // BiMap.put throws IllegalArgumentException when the value is already bound to a different
        // key. Adding a second file name for a drawable that is already listed here therefore
        // makes class initialization fail.
        RESOURCE_MAP.put("Annotation_Inline_Category_Note_Icon.png", R.drawable.annotation_category_note_icon);
        // book_ribbons_icon is also the default for topic 4096, so getImagePathForResourceId turns
        // that topic's icon into this file name.
        RESOURCE_MAP.put("Annotation_Inline_Bookribbon_Note_Icon.png", R.drawable.book_ribbons_icon);
        RESOURCE_MAP.put("Annotation_Inline_Checkmark_Note_Icon.png", R.drawable.annotation_checkmark_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Checkmark_blue_Note_Icon.png", R.drawable.annotation_checkmark_blue_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Checkmark_gold_Note_Icon.png", R.drawable.annotation_checkmark_gold_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Checkmark_green_Note_Icon.png", R.drawable.annotation_checkmark_green_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Checkmark_pink_Note_Icon.png", R.drawable.annotation_checkmark_pink_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Checkmark_red_Note_Icon.png", R.drawable.annotation_checkmark_red_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Checkmark_silver_Note_Icon.png", R.drawable.annotation_checkmark_silver_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Conversation_blue_Note_Icon.png", R.drawable.annotation_conversation_blue_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Conversation_green_Note_Icon.png", R.drawable.annotation_conversation_green_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Conversation_pink_Note_Icon.png", R.drawable.annotation_conversation_pink_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Conversation_red_Note_Icon.png", R.drawable.annotation_conversation_red_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Conversation_Note_Icon.png", R.drawable.annotation_conversation_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Conversation_gold_Note_Icon.png", R.drawable.annotation_conversation_gold_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Conversation_silver_Note_Icon.png", R.drawable.annotation_conversation_silver_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Default_Note_Icon.png", R.drawable.annotation_default_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Default_blue_Note_Icon.png", R.drawable.annotation_default_blue_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Default_gold_Note_Icon.png", R.drawable.annotation_default_gold_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Default_green_Note_Icon.png", R.drawable.annotation_default_green_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Default_pink_Note_Icon.png", R.drawable.annotation_default_pink_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Default_red_Note_Icon.png", R.drawable.annotation_default_red_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Default_silver_Note_Icon.png", R.drawable.annotation_default_silver_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Enlarge_Note_Icon.png", R.drawable.annotation_enlarge_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Favorite_blue_Note_Icon.png", R.drawable.annotation_favorite_blue_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Favorite_gold_Note_Icon.png", R.drawable.annotation_favorite_gold_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Favorite_green_Note_Icon.png", R.drawable.annotation_favorite_green_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Favorite_Note_Icon.png", R.drawable.annotation_favorite_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Favorite_pink_Note_Icon.png", R.drawable.annotation_favorite_pink_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Favorite_red_Note_Icon.png", R.drawable.annotation_favorite_red_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Favorite_silver_Note_Icon.png", R.drawable.annotation_favorite_silver_note_icon);
        // my_highlights is also the default for topic 16, so its reverse lookup yields this file
        // name. By contrast my_bookmarks_icon, used for topic 256, has no entry here and reverses
        // to the default note icon's name.
        RESOURCE_MAP.put("Annotation_Inline_Highlight_Note_Icon.png", R.drawable.my_highlights);
        RESOURCE_MAP.put("Annotation_Inline_Idea_Note_Icon.png", R.drawable.annotation_idea_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Idea_gold_Note_Icon.png", R.drawable.annotation_idea_gold_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Idea_silver_Note_Icon.png", R.drawable.annotation_idea_silver_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Idea_blue_Note_Icon.png", R.drawable.annotation_idea_blue_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Idea_green_Note_Icon.png", R.drawable.annotation_idea_green_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Idea_pink_Note_Icon.png", R.drawable.annotation_idea_pink_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Idea_red_Note_Icon.png", R.drawable.annotation_idea_red_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Info_Note_Icon.png", R.drawable.annotation_info_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Info_blue_Note_Icon.png", R.drawable.annotation_info_blue_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Info_gold_Note_Icon.png", R.drawable.annotation_info_gold_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Info_green_Note_Icon.png", R.drawable.annotation_info_green_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Info_pink_Note_Icon.png", R.drawable.annotation_info_pink_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Info_red_Note_Icon.png", R.drawable.annotation_info_red_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Info_silver_Note_Icon.png", R.drawable.annotation_info_silver_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Notepad_Note_Icon.png", R.drawable.annotation_notepad_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Notepad_blue_Note_Icon.png", R.drawable.annotation_notepad_blue_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Notepad_gold_Note_Icon.png", R.drawable.annotation_notepad_gold_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Notepad_green_Note_Icon.png", R.drawable.annotation_notepad_green_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Notepad_pink_Note_Icon.png", R.drawable.annotation_notepad_pink_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Notepad_red_Note_Icon.png", R.drawable.annotation_notepad_red_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Notepad_silver_Note_Icon.png", R.drawable.annotation_notepad_silver_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pointer_Note_Icon.png", R.drawable.annotation_pointer_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pointer_blue_Note_Icon.png", R.drawable.annotation_pointer_blue_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pointer_gold_Note_Icon.png", R.drawable.annotation_pointer_gold_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pointer_green_Note_Icon.png", R.drawable.annotation_pointer_green_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pointer_pink_Note_Icon.png", R.drawable.annotation_pointer_pink_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pointer_red_Note_Icon.png", R.drawable.annotation_pointer_red_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pointer_silver_Note_Icon.png", R.drawable.annotation_pointer_silver_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pulpit_Note_Icon.png", R.drawable.annotation_pulpit_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pulpit_gold_Note_Icon.png", R.drawable.annotation_pulpit_gold_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pulpit_silver_Note_Icon.png", R.drawable.annotation_pulpit_silver_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pulpit_blue_Note_Icon.png", R.drawable.annotation_pulpit_blue_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pulpit_green_Note_Icon.png", R.drawable.annotation_pulpit_green_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pulpit_pink_Note_Icon.png", R.drawable.annotation_pulpit_pink_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pulpit_red_Note_Icon.png", R.drawable.annotation_pulpit_red_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Question_Note_Icon.png", R.drawable.annotation_question_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Question_blue_Note_Icon.png", R.drawable.annotation_question_blue_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Question_gold_Note_Icon.png", R.drawable.annotation_question_gold_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Question_green_Note_Icon.png", R.drawable.annotation_question_green_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Question_pink_Note_Icon.png", R.drawable.annotation_question_pink_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Question_red_Note_Icon.png", R.drawable.annotation_question_red_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Question_silver_Note_Icon.png", R.drawable.annotation_question_silver_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Reduce_Note_Icon.png", R.drawable.annotation_reduce_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Speech_blue_Note_Icon.png", R.drawable.annotation_speech_blue_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Speech_green_Note_Icon.png", R.drawable.annotation_speech_green_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Speech_pink_Note_Icon.png", R.drawable.annotation_speech_pink_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Speech_red_Note_Icon.png", R.drawable.annotation_speech_red_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Speech_Note_Icon.png", R.drawable.annotation_speech_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Speech_gold_Note_Icon.png", R.drawable.annotation_speech_gold_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Speech_silver_Note_Icon.png", R.drawable.annotation_speech_silver_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Star_Note_Icon.png", R.drawable.annotation_star_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Star_blue_Note_Icon.png", R.drawable.annotation_star_blue_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Star_gold_Note_Icon.png", R.drawable.annotation_star_gold_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Star_green_Note_Icon.png", R.drawable.annotation_star_green_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Star_pink_Note_Icon.png", R.drawable.annotation_star_pink_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Star_red_Note_Icon.png", R.drawable.annotation_star_red_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Star_silver_Note_Icon.png", R.drawable.annotation_star_silver_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Tag_Note_Icon.png", R.drawable.annotation_tag_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Trash_Note_Icon.png", R.drawable.annotation_trash_note_icon);
        // Keys use a capital P. getResourceForAnnotation rewrites a lowercase pushpin in the
        // incoming path, so Annotation_Inline_pushpin_red_Note_Icon.png still finds the red entry
        // below.
        RESOURCE_MAP.put("Annotation_Inline_Pushpin_Note_Icon.png", R.drawable.annotation_pushpin_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pushpin_blue_Note_Icon.png", R.drawable.annotation_pushpin_blue_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pushpin_gold_Note_Icon.png", R.drawable.annotation_pushpin_gold_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pushpin_green_Note_Icon.png", R.drawable.annotation_pushpin_green_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pushpin_pink_Note_Icon.png", R.drawable.annotation_pushpin_pink_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pushpin_red_Note_Icon.png", R.drawable.annotation_pushpin_red_note_icon);
        RESOURCE_MAP.put("Annotation_Inline_Pushpin_silver_Note_Icon.png", R.drawable.annotation_pushpin_silver_note_icon);
        // These two names lack the Annotation_Inline_ prefix but are looked up the same way, by
        // exact name.
        RESOURCE_MAP.put("more_highlights.png", R.drawable.more_highlights);
        RESOURCE_MAP.put("remove_highlight.png", R.drawable.remove_highlight);
    }

    /**
     * Resolves a drawable in up to three steps: file name lookup, topic lookup, then
     * annotation_default_note_icon, so some drawable ID is always returned. Topics 16, 4096 and
     * 256 skip the file name entirely. A null imagePath is accepted and simply skips the name
     * lookup.
     */
    public static int getResourceForAnnotation(long topic, String imagePath) {
        // Lookup is case-sensitive, and only this lowercase word is normalized; replace changes
        // every occurrence in the path. Other casings such as PUSHPIN are left as they are and
        // miss the map. The null check keeps contains from being called on a null path.
        if (imagePath != null && imagePath.contains("pushpin")) {
            imagePath = imagePath.replace("pushpin", "Pushpin");
        }

        Integer resource;
        // For the three topics in DEFAULT_RESOURCE_MAP the topic icon wins even when a known file
        // name is supplied. For example, topic 256 with Annotation_Inline_Star_Note_Icon.png
        // yields my_bookmarks_icon.
        if (imagePath != null && topic != 16L && topic != 4096L && topic != 256L) {
            resource = RESOURCE_MAP.get(imagePath);

            // An unknown name falls back to the topic. For a topic outside the three codes this is
            // null too: topic 1 with unknown.png ends at the default below.
            if (resource == null) {
                resource = DEFAULT_RESOURCE_MAP.get(topic);
            }
        } else {
            // Reached for a null path or for one of the three codes; a null path with any other
            // topic gives null here.
            resource = DEFAULT_RESOURCE_MAP.get(topic);
        }

        // Unboxes the Integer, and the null check keeps this from throwing. Every unmatched path
        // and topic pair ends at annotation_default_note_icon.
        return resource == null ? R.drawable.annotation_default_note_icon : resource;
    }

    /**
     * Inverse of getResourceForAnnotation for names held in RESOURCE_MAP. It never returns null
     * while the default note icon entry stays in the static block.
     */
    public static String getImagePathForResourceId(int resourceId) {
        // inverse() is a live view of the same BiMap, so no copy is made per call; the int is
        // boxed for the lookup.
        String imagePath = RESOURCE_MAP.inverse().get(resourceId);

        // Any ID not registered, such as my_bookmarks_icon or an unrelated drawable, maps to
        // Annotation_Inline_Default_Note_Icon.png.
        if (imagePath == null) {
            imagePath = RESOURCE_MAP.inverse().get(R.drawable.annotation_default_note_icon);
        }

        return imagePath;
    }
}
