/*
 * Connection filter whose accepts writes a ConsentSet record with Version 1 to the given database
 * and returns whether Save succeeded; getCount always reports 2.
 */
package unnamed;

public final class ConsentSaver extends ComparableObject implements ConnectionFilter {
    public static ConnectionFilter create(){
        return new ConsentSaver();
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final boolean accepts(EntityDatabase connection) {
        ConsentSet consents = new ConsentSet(connection);
        consents.PutInt64("Version", 1L);

        return consents.Save();
    }
}
