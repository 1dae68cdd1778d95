/*
 * A callback interface whose single method receives a ReaderWindow to act on.
 */
package unnamed;

public abstract interface Handler2
  extends Listener
{
  
  public abstract void handle(ReaderWindow window);
}
