/*
 * Pluggable XML reader that turns a stream into otCoreSaxReader events and can be cancelled.
 */
package core.otFoundation.xml.sax2;

import unnamed.Listener;
import unnamed.RandomAccessStream;

public interface ISaxReader extends Listener{

abstract public void Parse(RandomAccessStream inStream, otCoreSaxReader inReader, int inFlags);

abstract public void CancelParsing();
}
