package unnamed;

/**
 * The kind of a daily-reading section: the object that made it (a reading plan's selection
 * callback).
 */
public interface Category2
{
}
