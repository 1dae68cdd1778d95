/*
 * Callback that HistoryManager implements to prune history when the library changes.
 */
package unnamed;

public interface LibraryChangeListener extends Listener
{
  void OnLibraryChange(LibraryChangeEvent e);
}
