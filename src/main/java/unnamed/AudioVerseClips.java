/*
 * Supplies the schema for the audio_verse_clips table, with integer start_verse and end_verse
 * columns built once through a Lazy2 holder; GetTableName reports the definition's full name.
 */
package unnamed;

public final class AudioVerseClips extends ManagedDataObject2 {
    public static Lazy2<TableDefinition> tableDefinition = new Lazy2<>(() -> createTableDefinition());

    private static TableDefinition createTableDefinition() {
        TableDefinition t = new TableDefinition("audio_verse_clips");
        t.createColumn("start_verse", 2/*integer*/, 0);
        t.createColumn("end_verse", 2/*integer*/, 0);
        return t;
    }

    public static TableDefinition getTableDefinition() { return tableDefinition.get(); }

    @Override
    public final OTString GetTableName() {
        return getTableDefinition().getFullName();
    }

}
