/*
 * Reads text from a random-access stream by decoding, in one call, every byte from the current
 * position to the end with the given encoding. It disposes the stream on explicit disposal unless
 * it was told to leave the stream open.
 */
package unnamed;

import core.otFoundation.text.otEncoding;

public final class EncodedStreamReader extends TextReader {
	// Fields
	private boolean disposed;
	private RandomAccessStream stream;
	private otEncoding encoding;
	private boolean leaveOpen;

	// Constructors
	public EncodedStreamReader(RandomAccessStream stream, otEncoding encoding) {
		// Without a leaveOpen argument, disposing the reader also disposes the stream.
		this(stream, encoding, false);
	}
	public EncodedStreamReader(RandomAccessStream stream, otEncoding encoding, boolean leaveOpen) {
		this.stream = stream;
		this.encoding = encoding;
		this.leaveOpen = leaveOpen;
	}

	// Methods
	@Override
	public final void Dispose(boolean calledDirectly) {
		// The stream is disposed at most once, only on a direct call, and never when leaveOpen is
		// true.
		if (calledDirectly && !leaveOpen && !disposed) {
			disposed = true;
			if (stream != null) {
				stream.Dispose();
			}
		}
	}
	// Reads everything from the current position to the end of the stream
	private ByteBlock readRemaining() {
		int pos = stream.Tell();
		int len = stream.Length() - pos;
		byte[] bytes = new byte[len];
		// Read may return fewer bytes than requested, so the block is sized by the count actually
		// read.
		len = stream.Read(bytes, 0, len);
		return new ByteBlock(bytes, len, false);
	}
	public final String getText() {
		return encoding.GetString(readRemaining());
	}
}
