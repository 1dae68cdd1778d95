/*
 * Opens each install-folder file whose name starts with ot_Mapper, ignoring case, as an SQLite
 * database and looks up lemma forms for a word across all of them. getInstance builds one shared
 * mapper on first use, so the folder is scanned once. lookupLemmas matches the Base64-encoded word
 * against lemma_form in each database and falls back to inflected_form matches, returning the
 * collected forms as an array.
 */
package unnamed;

public final class LemmaMapper extends ComparableObject
{
    protected SortableList<ComparableObject> mappers;
    static LemmaMapper instance;
    
    public LemmaMapper()
    {
        super();
        mappers = new SortableList<ComparableObject>();
        TypedArray2<FileEntry> files = AppFolders.getAppData().GetInstallFolder().listFiles();
        int count = files.Length();
        for (int i=0; i < count; i++)
        {
           // Each matching file becomes one entry in mappers, and they are searched in folder
           // listing order.
           FileEntry file = files.GetAt(i);
           if (OTString.fromString(file.getName()).startsWithIgnoreCase("ot_Mapper", false))
            {
                SqliteDatabase database = new SqliteDatabase(1);
                database.open(file, 1);
                mappers.add(database);
            }
        }
    }
    
    public static LemmaMapper getInstance()
    {
        if (instance == null) instance = new LemmaMapper();
        return instance;
    }
    
    public final TypedArray2<String> lookupLemmas(String form) 
    {
        TypedList<String> lemmas = new TypedList<String>(String.class);
        
        // A null word yields an empty array.
        if (form == null) return lemmas.ToArray();
        
        ObjectSet<String> forms = new ObjectSet<String>(new String[0]);
        // The query parameter is the Base64 form of the word, so both columns are compared with
        // encoded text.
        String escape = Base64Codec.encode(form, true);
        ValueList escapes = ValueList.fromString(escape);
        int count = mappers.size();
        for (int i = 0; i < count; i++)
        {
            SqliteDatabase database = ComparableObject.asType(mappers.get(i), SqliteDatabase.class);
            if (database == null) continue;
            
            IQueryResult lemmaCursor = database.rawQuery("select lemma_form from mappings where lemma_form = ?",
                    escapes);
            
            try {
                // Only the first row is read; a hit means the word is itself a stored lemma form.
                while ((lemmaCursor != null) && lemmaCursor.hasRow())
                {
                    OTString nextForm = lemmaCursor.getOTString(0);
                    if (nextForm != null) forms.add(nextForm.value);
                    break;
                }
            }finally {
                if (lemmaCursor != null) lemmaCursor.Dispose();
            }

            // forms is shared across databases, so once any earlier database has produced a form,
            // later ones skip the inflected lookup. Example: with no lemma hit in the first
            // database, its inflected rows are added, and the second database then runs only the
            // lemma query.
            if (forms.items.size() == 0)
            {
                IQueryResult inflectedCursor = database.rawQuery("select lemma_form from mappings where inflected_form = ?",
                        escapes);
                try
                {
                    while ((inflectedCursor != null) && (inflectedCursor.canStep()))
                    {
                        OTString nextForm = inflectedCursor.getOTString(0);
                        if (nextForm != null) forms.add(nextForm.value);
                    }
                }finally {
                    if (inflectedCursor != null) inflectedCursor.Dispose();
                }

            }
        }
        // Copies the collected forms into the typed list, because the method returns an array.
        for (String value : forms)
        {
            lemmas.Append(value);
        }
        return lemmas.ToArray();
    }
}
