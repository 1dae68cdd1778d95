/*
 * Turns a JSON object describing a text selection into a SelectionInfo. The object carries a
 * location range, optional on-screen bounds, the selected text, a verse-selection flag, a parsings
 * array and highlight ids. The constructor is private, so parse is the only way to get an
 * instance; it returns null when the input or its "range" object is missing.
 */
package unnamed;

import core.otBook.util.otLocationRange;

public class SelectionInfo extends ComparableObject
{
    private JsonArrayValue _parsings;



    private otLocationRange _range;
    private boolean _isVerseSelection;
    public Bounds clientPosition;
    public OTString selectedText;
    public TypedArray2<Long> highlightIds;

    /**
     * highlightIds starts as an empty array rather than null; parse then replaces it with the
     * filtered ids.
     */
    private SelectionInfo(otLocationRange range, Bounds clientPosition, OTString selectedText)

    {

        this._range = range;

        this.clientPosition = clientPosition;
        this.selectedText = selectedText;
        this.highlightIds = new TypedArray2<Long>(Long.class, 0);
    }

    /**
     * Returns null when no range is held, and getEnd does the same.
     */
    public final Location getStart()
    {
        if (this._range != null)
        {

            return this._range.getStart();
        }
        else
        {
            return null;
        }
    }

    public final Location getEnd()
    {
        if (this._range != null)
        {
            return this._range.getEnd();
        }
        else
        {
            return null;
        }
    }

    /**
     * A missing "clientPosition" object is not an error: clientPosition simply stays null.
     */
    public static SelectionInfo parse(JsonObjectValue dict)

    {
        if (dict == null) return null;
        JsonObjectValue rangeDict = dict.getObject("range");
        if (rangeDict == null) return null;
        otLocationRange range = otLocationRange.fromJsonValue(rangeDict);
        Bounds clientPosition = null;

        JsonObjectValue clientPositionDict = dict.getObject("clientPosition");
        if (clientPositionDict != null)
        {
            int left = clientPositionDict.getInt("left");
            int top = clientPositionDict.getInt("top");
            int width = clientPositionDict.getInt("width");
            int height = clientPositionDict.getInt("height");
            clientPosition = new Bounds(left, top, width, height);
        }

        OTString selectedText = new OTString(dict.getString("selectedText"));
        SelectionInfo result = new SelectionInfo(range, clientPosition, selectedText);
        result._isVerseSelection = dict.getBoolean("isVerseSelection");
        result._parsings = dict.getArray("parsings");
        TypedList<Long> highlightIds = new TypedList<Long>(Long.class);

        JsonArrayValue highlightIdsArray = dict.getArray("highlightIds");
        if (highlightIdsArray != null)
        {
            // The index is a long but is cast to int for opt, so entries are read in order from 0.
            for (long i = 0; i < highlightIdsArray.array.length(); i++)
            {
            	Object value = highlightIdsArray.array.opt((int) i);
            	long longValue = 0L;
            	// A null entry counts as 0 and so is dropped by the positive-id check below.
            	if(value != null)
            	{
            		longValue = JsonConverter.asLong(value);
            	}
            	else
            	{
            		longValue = 0L;
            	}
                
                // Only positive ids are kept: an input of [3, 0, -2, 7] gives highlightIds {3, 7}.
                if (longValue > 0)
                {
                    highlightIds.Append(longValue);
                }
            }
        }

        result.highlightIds = highlightIds.ToArray();

        return result;
    }




}
