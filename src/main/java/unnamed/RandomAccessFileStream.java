/*
 * Implements the file-stream contracts over java.io.RandomAccessFile, with a non-null file field
 * meaning the stream is open. A caller sets a FileEntry with SetFileReference (or passes one to
 * Open(entry, flags)), opens it, then reads, writes and seeks, and finally calls Close or Dispose,
 * which sync the descriptor to storage before closing. I/O errors are logged through ConsoleLogger
 * rather than thrown, and each method reports failure through its return value.
 */
package unnamed;

import core.otFoundation.application.android.ConsoleLogger;
import core.otFoundation.datasource.java.extRandomAccessFile;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFileStream extends FileBase {

	private static final String TAG = "nn";

	/**
	 * Must be set before opening; Open reads the File from it and throws NullPointerException if
	 * it is still null.
	 */
	FileEntry fileReference = null;
	private RandomAccessFile file = null;
	boolean logging = false;

	/*
	 * Constructor
	 */
	public RandomAccessFileStream() {
		super();
		
		if ( logging ) {
			Log2.getInstance().printLocation();
		}
		this.file = null;
	}

	
	/*
	 * Dispose
	 */
	@Override
	public void Dispose(boolean disposing) {
		// Only an explicit dispose releases the file; Dispose(false) leaves it open.
		if (disposing) {
			if (this.file != null) {
				try {
					try {
						// Syncing first pushes written data to the storage device; the finally
						// still closes the file if the sync throws.
						this.file.getFD().sync();
					} finally {
						this.file.close();
					}
					
				} catch (IOException e) {
					ConsoleLogger.loge(TAG, "Couldn't Dispose", e);
				}
				this.file = null;
			}
		}
	}

	
	/*
	 * Open
	 */
	@Override
	public int Open() {
		return this.Open(0);
	}
	
	
	/*
	 * SetFileReference (non-Javadoc)
	 */
	@Override
	public void SetFileReference(FileEntry fe) {
		this.fileReference = fe;
	}

	
	/*
	 * GetFileReference (non-Javadoc)
	 */
	@Override
	public FileEntry GetFileReference() {
		return this.fileReference;
	}

	
	/*
	 * Close
	 */
	@Override
	public boolean Close() {
		
		if ( logging ) {
			Log2.getInstance().printLocation();
		}

		try {
			if (this.file != null) {
				try {
					this.file.getFD().sync();
				} finally {
					this.file.close();
				}
			}
		} catch (IOException e) {
			ConsoleLogger.loge(TAG, "Couldn't close", e);
		}
		// Cleared whether or not the close succeeded, and the result is always true.
		this.file = null;
		return true;
	}

	
	/*
	 * IsOpen
	 */
	@Override
	public boolean IsOpen() {
		return ( this.file != null );
	}

	
	/*
     * Read
     */
    @Override
    public int Read(byte[] data, int length) {
        if (logging) {
            Log2.getInstance().printMessage(
                    "data.length = " + data.length + " length = " + length);
        }
        // -1 covers three cases: stream not open, end of file, and an I/O error.
        int len = -1;
        if (this.file != null) {
            try {
                // Always fills data from index 0.
                len = this.file.read(data, 0, length);
            } catch (IOException e) {
                ConsoleLogger.loge(TAG, "Couldn't read", e);
            }
        }
        if (logging) {
            Log2.getInstance().printMessage("len =" + len);
        }
        return len;
    }

    
	/*
	 * Read
	 */
	@Override
	public int Read(byte[] data, int start, int length) {

		if (logging) {
			Log2.getInstance().printMessage(
					"data.length = " + data.length + 
					" start = " + start + 
					" length = " + length
			);
		}
		
		int len = -1;
		if (this.file != null) {
			try {
				len = this.file.read(data, start, length);
			} catch (IOException e) {
				ConsoleLogger.loge(TAG, "Couldn't read", e);
			}
		}

		if (logging) {
			Log2.getInstance().printMessage("len =" + len);
		}
		return len;
	}

	
	/*
	 * WriteData
	 */
	@Override
	public int Write(byte[] data, int length) {

		if (logging) {
			Log2.getInstance().printMessage(
					"data.length = " + data.length + 
					" length = " + length
			);
		}

		int result = -1;
		if (this.file != null) {
			try {
				this.file.write(data, 0, length);
				// On success the full length is reported, since RandomAccessFile.write writes
				// every byte or throws.
				result = length;
			} catch (IOException e) {
				ConsoleLogger.loge(TAG, "Couldn't write", e);
			}
		}

		if (logging) {
            Log2.getInstance().printMessage("result =" + result);
        }
		return result;
	}


	/*
	 * WriteData
	 */
	@Override
	public int Write(byte[] data, int length, int position) {

	    if ( logging ) {
            Log2.getInstance().printMessage(
                    "data.length = " + data.length + 
                    " length = " + length + 
                    " offset = "
            );
        }

	    // Unlike Write(data, length), this returns 0 rather than -1 when the stream is not open;
	    // -1 here means an I/O error.
	    int result = 0;
		if (this.file != null) {
			try {
				// Moves the file pointer, so later reads and writes continue right after the
				// written bytes.
				this.file.seek( position );
				this.file.write(data, 0, length);
				result = length;
			} catch (IOException e) {
				ConsoleLogger.loge(TAG, "Couldn't write", e);
				result = -1;
			}
		}

		if (logging) {
			Log2.getInstance().printMessage("result =" + result);
		}
		return result;
	}
	
	
	/*
	 * GetPosition
	 */
	@Override
	public int Tell() {

		if ( logging ) {
			Log2.getInstance().printLocation();
		}

		// Stays 0 when the stream is not open or the pointer can't be read, the same value as a
		// stream at its start.
		int pos = 0;
		if (this.file != null) {
			try {
				pos = (int) this.file.getFilePointer();
			} catch (IOException e) {
				ConsoleLogger.loge(TAG, "Couldn't tell", e);
			}
		}

		if ( this.logging ) {
			Log2.getInstance().printMessage("pos =" + pos);
		}
		
		return pos;
	}

	
	/*
	 * SetPosition: whence 0 = start, 1 = current, 2 = back from the end
	 */
	@Override
	public void Seek(int position, int whenceOpposite) {
		if ( this.logging ) {
			Log2.getInstance().printLocation();
		}

		if ( this.file != null ) {
			// Whence values other than 0, 1 or 2 leave the position unchanged.
			if ( whenceOpposite == 0 ) {
				try {
					this.file.seek( position );
				} catch (IOException e) {
					ConsoleLogger.loge(TAG, "Couldn't seek", e);
				}
			}

			if ( whenceOpposite == 1 ) {
				
				// Relative move: at position 40, Seek(-10, 1) goes to 30.
				long newPos = (long) this.Tell() + position;
				
				try {
					this.file.seek( newPos );
				} catch (IOException e) {
					ConsoleLogger.loge(TAG, "Couldn't seek", e);
				}
			}

			if ( whenceOpposite == 2 ) {
				long len = 0;
				try {
					len = this.file.length();
				} catch (IOException e) {
					ConsoleLogger.loge(TAG, "Couldn't seek", e);
				}
				
				try {
					// The offset counts back from the end: with length 1000, Seek(10, 2) goes to
					// 990.
					this.file.seek( (len-position) );
				} catch (IOException e) {
					ConsoleLogger.loge(TAG, "Couldn't seek", e);
				}
			}
		}
	}

	
	/*
	 * Length
	 */
	@Override
	public int Length() {
		int len = 0;
		try {
			if ( this.file != null ) {
				// Narrowed to int; 0 also means the stream is not open.
				len = (int)this.file.length();
			}
		} catch (Exception e) {
			ConsoleLogger.loge(TAG, "couldn't get length", e);
		}

		return len;
	}


    @Override
    public int Open ( int flags )
    {
        // Flags 1, 2, 4 and 16 all open read-write, 0 opens read-only, and any other value returns
        // 203 without touching the file; 0 means success.
        switch ( flags )
        {
            case 1:
            case 2:
            case 4:
            case 16:
                this.file = new extRandomAccessFile(this.fileReference.getFile(), "rw").getRaf ();
                break;
            case 0: /* open read-only */
                this.file = new extRandomAccessFile(this.fileReference.getFile(), "r").getRaf ();
                break;
            default:
                return 203;
        }
        // 203 also covers the case where the wrapper yields no RandomAccessFile.
        if ( this.file != null ) return 0;
        else return 203;
    }

    @Override
    public int Open ( FileEntry entry, int flags )
    {
        // The given entry replaces any earlier one before opening.
        this.SetFileReference ( entry );
        return this.Open ( flags );
    }

    @Override
    public int otWriteModify (
        int leng, byte [] data, int data2
    )
    {
        return 0;
    }

    @Override
    public void Flush ()
    {
        if ( this.logging ) Log2.getInstance ().printLocation ();
    }

    @Override
    public boolean OpenReadonly ()
    {
        if ( logging ) {
            Log2.getInstance().printMessage( "// TODO Auto-generated method stub" );
        }
        return this.Open(0) == 0;
    }

    @Override
    public boolean OpenWriteOnly ()
    {
        if ( logging ) {
            Log2.getInstance().printMessage( "// TODO Auto-generated method stub" );
        }
        // Flag 1 opens in "rw" mode, so the stream can also be read.
        return this.Open(1) == 0;
    }

}
