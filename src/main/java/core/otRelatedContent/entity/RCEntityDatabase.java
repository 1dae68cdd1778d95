/*
 * Stores related-content entities (people, places, things and similar) in an SQLite file and finds
 * them by row id, identifier, title text or overlap with verse ranges. The shared data model links
 * the entity table and the cross references group table to the verse range table. Instance()
 * lazily opens the installed file, first checking its stored version on a separate connection and
 * running a bundled migration script when that version is 0. Range queries go through
 * BuildPredicate, which packs each verse location into one integer, and then through
 * QueryRelationship between the verse range and entity tables.
 */
package core.otRelatedContent.entity;

import com.melvovio.core.R;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.application.android.IoC;
import core.otFoundation.exception.otArgumentNullException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import unnamed.AppFolders;
import unnamed.BindArguments;
import unnamed.DataModel;
import unnamed.EntityDatabase;
import unnamed.FileEntry;
import unnamed.Func2;
import unnamed.Lazy2;
import unnamed.MutableString;
import unnamed.ObjectSet;
import unnamed.OTString;
import unnamed.RegexMatcher;
import unnamed.RowReader;
import unnamed.SqliteDataContext;
import unnamed.TableDefinition;
import unnamed.TypedArray2;
import unnamed.TypedList;

/**
 * Database for managing related content entities such as people, places and things,
 * together with the verse ranges they refer to.
 */

public class RCEntityDatabase extends SqliteDataContext implements IEntitiesProvider
{
    /**
     * Schema shared by every instance through GetDataModel; the Lazy2 supplier builds the three
     * table definitions and their links when get() is first called.
     */
    static Lazy2<DataModel> sDataModel = new Lazy2<>(() ->
    {
        // build this data model
        DataModel model = new DataModel();

        // create the various tables
        TableDefinition entityTable = RCEntity.TableModel();
        TableDefinition rangeTable = RCVerseRange.TableModel();
        TableDefinition crossReferencesTable = RCCrossReferencesGroup.TableModel();

        // create relationships between the tables: entity to verse range
        entityTable.linkTable(rangeTable, 0, 0);
        // entities also depend on the cross references group table
        entityTable.dependOn(crossReferencesTable);

        // cross references group to verse range
        crossReferencesTable.linkTable(rangeTable, 0, 0);

        // add the tables to the data model
        model.addTable(entityTable);
        model.addTable(rangeTable);
        model.addTable(crossReferencesTable);

        // return the completed model
        return(model);
    });

    /**
     * Can produce null: if the final Open(1) on the database fails, the database is closed and
     * Instance() returns null, so callers must check the result.
     */
    static Lazy2<RCEntityDatabase> sInstance = new Lazy2<>(() ->
    {
        RCEntityDatabase database = new RCEntityDatabase();

        // A second context on the same file does only the version check and migration; it is
        // disposed in the finally block before the returned database opens the file itself.
        SqliteDataContext context = new SqliteDataContext(database.GetFile());
        try
        {
            if(context.Open(1))
            {
                int version = context.GetCurrentVersion();
                // Only a stored version of 0 starts a migration; any other version leaves the file
                // untouched.
                if(version == 0)
                {
                    if(context.Open(2))
                    {
                        InputStream in_s = IoC.Graph().getContext().getResources().openRawResource(R.raw.entity_database_migration);

                        try
                        {
                            String script = IOUtils.toString(in_s, "UTF8");

                            // The version is stamped only when executeSql reports success; after a
                            // failed run or an unreadable script it stays 0, so the migration is
                            // attempted again the next time the instance is built.
                            if(context.GetDatabase().executeSql(script))
                            {
                                context.SetCurrentVersion(database.GetExpectedVersion());
                            }
                        }
                        catch (IOException e)
                        {
                            // the migration script could not be read, leave the database as it is
                        }
                        finally
                        {
                            IOUtils.closeQuietly(in_s);
                        }
                    }
                }
            }
        }
        finally
        {
            context.Dispose();
        }

        // The returned database opens the file only after the migration connection has been
        // disposed.
        if (!database.Open(1))
        {
            database.Close();
            database = null;
        }

        return(database);
    });

    public RCEntityDatabase()
    {
        this(GetInstalledFile());
    }

    public RCEntityDatabase(FileEntry fsEntry)
    {
        super(fsEntry);
    }

    public static RCEntityDatabase Instance()
    {
        return(sInstance.get());
    }

    @Override
    public DataModel GetDataModel()
    {
        return(DataModel());
    }

    public static DataModel DataModel()
    {
        return(sDataModel.get());
    }

    public static FileEntry GetInstalledFile()
    {
        return(AppFolders.getCommonFolder().getFileEntry("otEntityDatabase.sqlite", 3));
    }

    @Override
    public int GetExpectedVersion()
    {
        // Matches the version the migration stamps, so a migrated file reads back 1.
        return(1);
    }

    @Override
    public RCEntity GetEntity(long objectId)
    {
        return(GetEntity(RCEntity.TableName(), objectId, (id, dataContext) ->
        {
            return(new RCEntity(id, dataContext));
        }));
    }

    public RCEntity GetEntity(String identifier)
    {
        // Produces "identifier = ?"; the identifier is bound as an argument, not spliced into the
        // SQL.
        String predicate = String.format("%1$s = ?", "identifier");

        return(GetEntity(RCEntity.TableName(), predicate, BindArguments.of(new Object[]{identifier}), (id, dataContext) ->
        {
            return(new RCEntity(id, dataContext));
        }));
    }

    @Override
    public int CountEntities(int entityTypeId, TypedArray2<otLocationRange> ranges)
    {
        // A null array throws, but an empty array is allowed and makes BuildPredicate filter by
        // entity type alone.
        if(ranges == null)
        {
            throw new otArgumentNullException("ranges");
        }

        String predicate = BuildPredicate(entityTypeId, ranges);

        int result = 0;
        // Counts distinct entity row ids so that an entity matching several requested ranges, or
        // linked to several verse ranges, is counted once.
        RowReader reader = QueryRelationship(RCVerseRange.TableName(),
                                             RCEntity.TableName(),
                                             String.format("COUNT(DISTINCT %1$s.rowid)", RCEntity.TableName()),
                                             predicate,
                                             null,
                                             null);

        try
        {
            if(reader != null && reader.step())
            {
                // Stays 0 when the reader is null or returns no row; the 64-bit count is narrowed
                // to int.
                result = (int)reader.getInt64(0);
            }
        }
        finally
        {
            if(reader != null)
            {
                reader.Dispose();
            }
        }

        return(result);
    }

    @Override
    public TypedArray2<RCEntity> GetEntities(int entityTypeId, TypedArray2<otLocationRange> ranges)
    {
        // Default creator that wraps each matching row id in a plain RCEntity bound to this
        // database.
        return(GetEntities(entityTypeId, ranges, (dataContext, id) -> new RCEntity(id, dataContext)));
    }

    @Override
    public TypedArray2<RCEntity> GetEntities(int entityTypeId, TypedArray2<otLocationRange> ranges, Func2<EntityDatabase, Long, RCEntity> creator)
    {
        if(ranges == null)
        {
            throw new otArgumentNullException("ranges");
        }

        String predicate = BuildPredicate(entityTypeId, ranges);
        TypedList<RCEntity> results = new TypedList<>(RCEntity.class);
        // Same join and predicate as CountEntities, but it returns distinct entity row ids and
        // passes the qualified title column (for example, the entity table name followed by
        // ".title") as the last argument, which the count query leaves null.
        RowReader reader = QueryRelationship(RCVerseRange.TableName(),
                                             RCEntity.TableName(),
                                             String.format("DISTINCT %1$s.rowid", RCEntity.TableName()),
                                             predicate,
                                             null,
                                             OTString.joinStrings(".", new String[]{RCEntity.TableName(), "title"}));
        try
        {
            while (reader != null && reader.step())
            {
                // The creator receives this database and each row id in the order the reader
                // yields them.
                results.Append(creator.invoke(this, reader.getInt64(0)));
            }
        }
        finally
        {
            if(reader != null)
            {
                reader.Dispose();
            }
        }

        return(results.ToArray());
    }

    /**
     * Builds an SQL WHERE fragment with the numbers written in as literals. For one range and type
     * 1 it gives "verse_ranges.rowid IN (SELECT verse_ranges.rowid FROM verse_ranges WHERE s<=end
     * AND start<=e) AND entity_type_id LIKE 1". With no ranges only the type clause remains.
     */
    public String BuildPredicate(int entityTypeId, TypedArray2<otLocationRange> ranges)
    {
        MutableString predicate = new MutableString();

        if(ranges.Length() > 0)
        {
            predicate.appendFormat("%1$s.rowid IN (SELECT %1$s.rowid FROM %1$s WHERE ", new Object[]{RCVerseRange.TableName()});

            for(int i = 0; i < ranges.Length(); i++)
            {
                if(i > 0)
                {
                    predicate.appendString(" OR ");
                }

                otLocationRange range = ranges.GetAt(i);

                otVerseLocation rangeStart = range.getStart().getVerseLocation();
                otVerseLocation rangeEnd = range.getEnd().getVerseLocation();

                // locations are stored packed as book << 16 | chapter << 8 | verse
                int start = ((rangeStart.getBook() << 16) | (rangeStart.getChapter() << 8)) | rangeStart.getVerseNumber();
                // Example: book 40, chapter 5, verse 3 packs to 40<<16 | 5<<8 | 3 = 2621440 + 1280
                // + 3 = 2622723, which is the layout RCVerseRange uses for storing and reading.
                int end = ((rangeEnd.getBook() << 16) | (rangeEnd.getChapter() << 8)) | rangeEnd.getVerseNumber();

                // An overlap test: a stored range matches when it starts at or before the query
                // end and ends at or after the query start. Ranges are joined with OR, and SQL's
                // AND binds tighter, so each pair of conditions stays together.
                predicate.appendFormat("%1$d<=%4$s AND %3$s<=%2$d", new Object[]{start, end, RCVerseRange.START_COLUMN_NAME, RCVerseRange.END_COLUMN_NAME});
            }

            predicate.appendString(") AND ");
        }

        // The type id is written in as an integer, so LIKE compares it with no wildcard
        // characters.
        predicate.appendFormat("%1$s LIKE %2$d", new Object[]{"entity_type_id", entityTypeId});

        return(predicate.buffer.toString());
    }

    public TypedArray2<RCEntity> FindEntities(String searchTerm)
    {
        // Trims leading and trailing whitespace; a null term throws here.
        searchTerm = searchTerm.replaceAll("^\\s*|\\s*$", "");

        // A trailing '*' marks a strict search: the star is removed and the exact-title term is
        // skipped, so only the substring pattern is tried.
        boolean strictSearch = RegexMatcher.matches(searchTerm, "\\*$");

        if(strictSearch)
        {
            searchTerm = searchTerm.replaceAll("\\*$", "");
        }

        TypedList<String> searchTerms = new TypedList<>(String.class);

        if(!strictSearch)
        {
            searchTerms.Append(searchTerm);
        }

        // Wraps the term in % so LIKE matches it anywhere in the title.
        searchTerms.Append(String.format("%%%1$s%%", searchTerm));

        // For a term ending in an s not preceded by another s, the singular forms are added too.
        // "Kings" gives, in order, "Kings", "%Kings%", "King", "%King%"; "glass" adds nothing.
        if(RegexMatcher.matches(searchTerm, "(?<!s)s$"))
        {
            searchTerm = searchTerm.replaceAll("s$", "");

            searchTerms.Append(searchTerm);
            searchTerms.Append(String.format("%%%1$s%%", searchTerm));
        }

        String predicate = String.format("%1$s LIKE ?", "title");
        ObjectSet<String> usedSearchTerms = new ObjectSet<>(new String[0]);
        TypedList<RCEntity> results = new TypedList<>(RCEntity.class);

        // Terms are tried in priority order and repeated terms are skipped through
        // usedSearchTerms.
        for(String term : searchTerms)
        {
            if(usedSearchTerms.contains(term))
            {
                continue;
            }
            else
            {
                usedSearchTerms.add(term);
            }

            Query("rowid", RCEntity.TableName(), predicate, BindArguments.of(new Object[]{term}), (dataContext, reader) ->
            {
                if(reader == null)
                {
                    return;
                }

                while (reader.step())
                {
                    long rowid = reader.getInt64(0);
                    results.Append(new RCEntity(rowid, dataContext));
                }
            });

            // Stops at the first term that finds anything, so an exact title match hides broader
            // substring and singular matches.
            if(results.Length() > 0)
            {
                break;
            }
        }

        return(results.ToArray());
    }
}
