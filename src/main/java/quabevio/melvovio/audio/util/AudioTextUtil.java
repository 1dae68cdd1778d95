/*
 * Loads the timing rows of the current audio track's verses into a list sorted by start time, maps
 * a playback position to a verse in that list, and renders that verse's text from a linked text
 * product as styled HTML. updateTrackVerses fills mTrackVerses and records the product and track
 * in mLastLoaded, skipping the reload while both stay the same. The find methods and
 * updateVerseText read that shared list, so it must be loaded first. release empties the list and
 * resets the product id so the next update reloads.
 */
package quabevio.melvovio.audio.util;

import android.text.Html;
import android.text.Spanned;

import quabevio.melvovio.audio.service.PlayerInstance;

import com.google.android.exoplayer2.ExoPlayer;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AudioBook;
import unnamed.Product2;
import unnamed.AudioTrack;
import unnamed.DisplaySettings;
import unnamed.HtmlFragmentRenderer;
import unnamed.Verse;
import unnamed.LibraryDocument;
import unnamed.LongBlockData;
import unnamed.OTString;
import unnamed.RecentAudioLocation;
import unnamed.TextCollector;

public class AudioTextUtil {

    private static AudioTextUtil mInstance;
    private List<AudioVerseData> mTrackVerses;
    private LastLoadedVerseContent mLastLoaded;

    /**
     * Sentinels returned by findCurrentVerseDataPosition for a time before the first verse's start
     * and for a time at or past the last verse's end; a search that finds nothing also returns -1.
     */
    private final static int BEFORE_ALL_VERSES = -1;
    private final static int AFTER_ALL_VERSES = -2;

    public static AudioTextUtil Instance() {
        if (mInstance == null) {
            mInstance = new AudioTextUtil();
        }
        return mInstance;
    }

    private AudioTextUtil() {
        init();
    }

    private void init() {
        mTrackVerses = new ArrayList<>();
        mLastLoaded = new LastLoadedVerseContent();
    }

    /**
     * Reads the track number from the recent location of the last played product and returns early
     * when that product and track are already loaded. The list is replaced only once the book and
     * track resolve, so on any early return the previous verses stay and mLastLoaded is left
     * unchanged.
     */
    public void updateTrackVerses() {
        long product_id = LastAudioProduct.getInstance().getProduct();
        RecentAudioLocation rec = RecentAudioLocation.findByLocation(product_id);
        if (rec == null) return;
        long track_num = rec.getInt64AtColumnNamed("track");
        if (
                mLastLoaded.productId == product_id
                && mLastLoaded.trackNumber == track_num
        ) return;

        AudioBook audioBook = AudioUtil.GetAudioBook(product_id);
        if (audioBook == null) return;
        AudioTrack track = audioBook.getTrack(track_num);
        if (track == null) return;
        mTrackVerses = new ArrayList<>();

        // Rows are selected by the track's database id, not its track number; Locale.US keeps the
        // digits ASCII in the SQL text.
        String selection = String.format(Locale.US, "Track_Id = %d", track.getId());
        String columns = String.format("%s, %s, %s", "Reference", "Start", "Duration");
        String sortBy = "Start";
        ((Product2) audioBook).Query(columns, Verse.tableName(), selection, null, sortBy, (__, rowReader) -> {
            while (rowReader != null && rowReader.step()) {
                AudioVerseData audioVerseData = new AudioVerseData();
                audioVerseData.reference = rowReader.getInt64(0);
                audioVerseData.start = rowReader.getInt64(1);
                audioVerseData.duration = rowReader.getInt64(2);

                mTrackVerses.add(audioVerseData);
            }
        });

        mLastLoaded.setProductId(product_id);
        mLastLoaded.setTrackNumber(track_num);
    }

    /**
     * Returns null when there is no player, no text product is ready, or the position lies outside
     * every verse; otherwise it pairs the verse under the playhead with its rendered text.
     */
    public AudioTextWrapper updateVerseText() {
        ExoPlayer player = PlayerInstance.getInstance().getPlayer();
        if (player == null) return null;

        long textProductId = getTextProductIdToUse();
        if (textProductId == -1) return null;

        long msTime = player.getCurrentPosition();

        AudioVerseData audioVerseData = null;
        AudioTextWrapper wrapper = null;
        int nPos = findCurrentVerseDataPosition(msTime);
        if (nPos != BEFORE_ALL_VERSES && nPos != AFTER_ALL_VERSES) {
            audioVerseData = mTrackVerses.get(nPos);
            if (audioVerseData == null) return null;

            Spanned verseContents = getVerseContent(audioVerseData, textProductId);
            wrapper = new AudioTextWrapper(audioVerseData, verseContents);
        }

        return wrapper;
    }

    /**
     * Scans all linked text products without stopping, so the last one that is cached, has content
     * and has book info ready wins; -1 means none qualified.
     */
    private long getTextProductIdToUse() {
        long product_id = LastAudioProduct.getInstance().getProduct();
        Product2 audioBook = (Product2) AudioUtil.GetAudioBook(product_id);
        if (audioBook == null) return -1;

        long textProductId = -1;
        LongBlockData relatedProductIds = audioBook.getTextProductIds();
        for (int i = 0; i < relatedProductIds.size(); i++) {
            long id = relatedProductIds.getLong(i);
            LibraryDocument document = otLibrary.getInstance().getDocumentCached(id);
            if (document != null && document.hasContent() && document.isBookInfoReady()) {
                textProductId = document.GetObjectId(); // this is the product id
            }
        }

        return textProductId;
    }

    /**
     * Outside the verses it returns a synthetic verse holding only a start time: 0 before the
     * first verse, or the end of the last verse after all verses. Inside the verses it returns the
     * verse before the current one, so at index 0 the decrement gives -1 and the result is null.
     */
    public AudioVerseData findPreviousVerseData(long msTime) {
        if (this.mTrackVerses == null) {
            return null;
        }
        int nPos = findCurrentVerseDataPosition(msTime);
        if (nPos == -1) {
            AudioVerseData beforeVerseData = new AudioVerseData();
            beforeVerseData.start = 0;
            return beforeVerseData;
        }
        if (nPos == -2) {
            AudioVerseData lastAudioVerseData = mTrackVerses.get(mTrackVerses.size()-1);
            AudioVerseData afterVerseData = new AudioVerseData();
            afterVerseData.start = lastAudioVerseData.start + lastAudioVerseData.duration;
            return afterVerseData;
        }
        nPos--;
        if (nPos >= 0 && nPos < this.mTrackVerses.size()) {
            return this.mTrackVerses.get(nPos);
        }
        return null;
    }

    /**
     * Both sentinels yield null: -1 explicitly and -2 by failing the range check.
     */
    public AudioVerseData findCurrentVerseData(long msTime) {
        if (this.mTrackVerses == null) {
            return null;
        }
        int nPos = findCurrentVerseDataPosition(msTime);
        if (nPos == BEFORE_ALL_VERSES) return null;
        if (nPos >= 0 && nPos < this.mTrackVerses.size()) {
            return this.mTrackVerses.get(nPos);
        }
        return null;
    }

    /**
     * Before all verses the first verse is next; after all verses, and at the last verse, the
     * incremented position is out of range and the result is null.
     */
    public AudioVerseData findNextVerseData(long msTime) {
        if (this.mTrackVerses == null) {
            return null;
        }
        int nPos = findCurrentVerseDataPosition(msTime);
        if (nPos == BEFORE_ALL_VERSES && mTrackVerses.size() > 0) {
            return mTrackVerses.get(0);
        }
        nPos++;
        if (nPos >= 0 && nPos < this.mTrackVerses.size()) {
            return this.mTrackVerses.get(nPos);
        }
        return null;
    }

    /**
     * A verse counts as lasting until the next verse starts, so gaps belong to the earlier verse.
     * With starts 0, 5000 and 8000, a time of 4500 checks index 1, moves high to 1, then finds
     * index 0; a time of 8000 equals index 1's end and returns 2. An empty list returns -1.
     */
    public int findCurrentVerseDataPosition(long msTime) {
        int high = this.mTrackVerses.size();
        int low = 0;
        int lastMid = -1;

        if (mTrackVerses.size() > 0) {
            AudioVerseData firstAudioVerseData = mTrackVerses.get(0);
            if (msTime < firstAudioVerseData.start) return -1;
            AudioVerseData lastAudioVerseData = mTrackVerses.get(mTrackVerses.size()-1);
            // A time at or past the last verse's end is after all verses.
            if (msTime >= (lastAudioVerseData.start + lastAudioVerseData.duration)) return -2;
        }

        // binary search
        while (low < high) {
            int mid = low + (high - low) / 2;
            // low becomes mid rather than mid + 1, so a step that leaves the range unchanged would
            // repeat the same mid; this stops the loop, which then returns -1.
            if (mid == lastMid) {
                break;
            }
            AudioVerseData audioVerseData = this.mTrackVerses.get(mid);

            long verseEndTime = audioVerseData.start + audioVerseData.duration;

            // if between verses, tie break
            if (mid < mTrackVerses.size() - 1) {
                AudioVerseData next = mTrackVerses.get(mid+1);
                verseEndTime = next.start;
            }

            // on boundary where verses overlap
            if (msTime == verseEndTime) {
                int nextPos = mid+1;
                if (nextPos < mTrackVerses.size()) {
                    return nextPos;
                }
            }

            if (msTime >= audioVerseData.start && msTime < verseEndTime) {
                // we found the currently spoken verse
                return mid;
            } else if (msTime < audioVerseData.start) {
                high = mid;
            } else if (msTime > verseEndTime) {
                low = mid;
            }

            lastMid = mid;
        }

        return -1;
    }

    /**
     * The same anchor serves as start and end, so a single verse is extracted and rendered with
     * verse numbers and footnotes off, headings on and no justification, then converted to a
     * Spanned.
     */
    private Spanned getVerseContent(AudioVerseData audioVerseData, long productId) {
        otVerseLocation anchor = new otVerseLocation();
        anchor.setId(productId);
        anchor.unpack(audioVerseData.reference);

        String text = TextCollector.extractVerses(anchor, anchor);

        DisplaySettings displaySettings = DisplaySettings.createDefault();
        displaySettings.setShowVerseNumbers(false);
        displaySettings.setShowFootnotes(false);
        displaySettings.setShowHeadings(true);
        displaySettings.setJustified(false);

        HtmlFragmentRenderer htmlRenderer = new HtmlFragmentRenderer(
                productId,
                new OTString(text),
                anchor,
                anchor,
                displaySettings
        );

        return Html.fromHtml(htmlRenderer.render().value);
    }

    /**
     * Resolves the track afresh from the recent location rather than from mLastLoaded, so it can
     * name a track whose verses are not loaded yet.
     */
    public String getCurrentTrackTitle() {
        long product_id = LastAudioProduct.getInstance().getProduct();
        RecentAudioLocation rec = RecentAudioLocation.findByLocation(product_id);
        if (rec == null) return null;
        long track_num = rec.getInt64AtColumnNamed("track");
        AudioBook ab = AudioUtil.GetAudioBook(product_id);
        if (ab == null) return null;
        AudioTrack track = ab.getTrack(track_num);
        if (track == null) return null;
        return track.getTitle();
    }

    /**
     * Returns -1 until a track has loaded; release leaves the track number as it was.
     */
    public long getCurrentTrackNumber() {
        if (this.mLastLoaded != null) {
            return this.mLastLoaded.getTrackNumber();
        }
        return -1;
    }

    /**
     * Returns the live list; reloads and release assign a new list instead of clearing it, so a
     * held reference keeps the older rows.
     */
    public List<AudioVerseData> getTrackVerses() {
        return mTrackVerses;
    }

    public void release() {
        mTrackVerses = new ArrayList<>();
        mLastLoaded.setProductId(-1L);
    }

    /**
     * reference is the packed verse location that getVerseContent unpacks; start and duration are
     * compared with the player position.
     */
    public class AudioVerseData {
        public long reference;
        public long start;
        public long duration;
    }

    public class AudioTextWrapper {
        private AudioVerseData data;
        private Spanned text;

        public AudioTextWrapper(AudioVerseData data, Spanned text) {
            this.data = data;
            this.text = text;
        }

        public AudioVerseData getData() {
            return data;
        }

        public Spanned getText() {
            return text;
        }

        public void voidText() {
            this.text = null;
        }
    }

    /**
     * Both fields start at -1; updateTrackVerses compares them with the current product and track
     * to decide whether to reload.
     */
    public class LastLoadedVerseContent {
        private long productId = -1L;
        private long trackNumber = -1L;

        public long getProductId() {
            return productId;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public long getTrackNumber() {
            return trackNumber;
        }

        public void setTrackNumber(long trackNumber) {
            this.trackNumber = trackNumber;
        }
    }
}
