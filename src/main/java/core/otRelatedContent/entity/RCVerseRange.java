/*
 * Represents one row of the verse_ranges table, whose start and end columns each hold a verse
 * location packed as book<<16 | chapter<<8 | verse. The setters pack the three parts and write
 * them with PutInt64. GetStart and GetEnd query the row by rowid on each call and unpack the value
 * into an otVerseLocation. The title is worked out lazily by reading both columns and formatting
 * them as an otLocationRange. The static table definition is what RCEntityDatabase links the
 * entity and cross references tables to.
 */
package core.otRelatedContent.entity;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;

import unnamed.BindArguments;
import unnamed.EntityDatabase;
import unnamed.Lazy2;
import unnamed.Location;
import unnamed.DataObject;
import unnamed.OTString;
import unnamed.TableSchemaBuilder;
import unnamed.TableDefinition;

public class RCVerseRange extends DataObject implements ICrossReference
{
    private static final String TABLE_NAME = "verse_ranges";
    public static final String START_COLUMN_NAME = "start";
    public static final String END_COLUMN_NAME = "end";

    /**
     * Declares start and end as one dimension pair of the verse_ranges table; BuildPredicate's
     * overlap test runs on these two columns.
     */
    public static Lazy2<TableDefinition> sTableModel = new Lazy2<>( () ->
    {
        TableSchemaBuilder rTreeTable = new TableSchemaBuilder(TABLE_NAME);

        rTreeTable.addDimension(START_COLUMN_NAME, END_COLUMN_NAME);

        return(rTreeTable);
    });

    /**
     * Set up only by the constructor that takes an object id; the other constructor leaves it
     * unset.
     */
    private Lazy2<String> mTitle;

    public RCVerseRange(EntityDatabase context)
    {
        super(context);
    }

    public RCVerseRange(long objectId, EntityDatabase context)
    {
        super(objectId, context);

        mTitle = new Lazy2<>(() ->
        {
            return mContext.Query(String.format("%1$s, %2$s", START_COLUMN_NAME, END_COLUMN_NAME), TableName(), "rowid=?", BindArguments.of(new Object[]{GetObjectId()}), (dataContext, reader) ->
            {
                if (reader == null || !reader.step())
                {
                    return null;
                }
                else
                {
                    // locations are stored packed as book << 16 | chapter << 8 | verse
                    long start = reader.getInt64(0);
                    long end = reader.getInt64(1);

                    // Each part is masked to 8 bits, so 2622723 unpacks to 40, 5, 3 for the start,
                    // and the end is handled the same way.
                    otLocationRange range = new otLocationRange((int)((start >> 16) & 0xFF), (int)((start >> 8) & 0xFF), (int)(start & 0xFF),
                                                                (int)((end >> 16) & 0xFF), (int)((end >> 8) & 0xFF), (int)(end & 0xFF));

                    // Yields null when the row is missing or formatRange returns null.
                    OTString result = range.formatRange(false);

                    if(result != null)
                    {
                        return(result.value);
                    }
                    else
                    {
                        return null;
                    }
                }
            });
        });
    }

    public static TableDefinition TableModel()
    {
        return(sTableModel.get());
    }

    @Override
    public String GetTableName()
    {
        return(TableName());
    }

    @Override
    public String GetTitle()
    {
        return(mTitle.get());
    }

    @Override
    public String GetSubtitle()
    {
        return(null);
    }

    public void SetStart(int location, int chapter, int verse)
    {
        // The first argument fills the top field, which the readers and BuildPredicate treat as
        // the book; for example, (40, 5, 3) is stored as 2622723.
        int locationIndex = (location << 16) | (chapter << 8) | verse;

        PutInt64(START_COLUMN_NAME, locationIndex);
    }

    @Override
    public Location GetStart()
    {
        // Queries the database on every call instead of caching; returns null when the reader is
        // null or the row is missing.
        return mContext.Query("start", TableName(), "rowid=?", BindArguments.of(new Object[]{GetObjectId()}), (dataContext, reader) ->
        {
            if(reader != null && reader.step())
            {
                long storedLocation = reader.getInt64(0);

                int location = (int)((storedLocation >> 16) & 0xFF);
                int chapter = (int)((storedLocation >> 8) & 0xFF);
                int verse = (int)(storedLocation & 0xFF);

                otVerseLocation startLocation = new otVerseLocation(location, chapter, verse);

                return(startLocation);
            }
            else
            {
                return null;
            }
        });
    }

    public void SetEnd(int location, int chapter, int verse)
    {
        int locationIndex = (location << 16) | (chapter << 8) | verse;

        PutInt64(END_COLUMN_NAME, locationIndex);
    }

    @Override
    public Location GetEnd()
    {
        // Same unpacking as GetStart, applied to the end column.
        return mContext.Query(END_COLUMN_NAME, TableName(), "rowid=?", BindArguments.of(new Object[]{GetObjectId()}), (dataContext, reader) ->
        {
            if(reader != null && reader.step())
            {
                long storedLocation = reader.getInt64(0);

                int location = (int)((storedLocation >> 16) & 0xFF);
                int chapter = (int)((storedLocation >> 8) & 0xFF);
                int verse = (int)(storedLocation & 0xFF);

                otVerseLocation endLocation = new otVerseLocation(location, chapter, verse);

                return(endLocation);
            }
            else
            {
                return null;
            }
        });
    }

    public static String TableName()
    {
        return(TABLE_NAME);
    }
}
