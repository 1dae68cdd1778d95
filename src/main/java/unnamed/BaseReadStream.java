/*
 * Supplies a read-only stream skeleton in which readBytes and both Read overloads end in
 * readRange, which returns 0 here. ToOTString drains the stream in 512-byte chunks and decodes
 * them as UTF-8, carrying a multi-byte sequence split at a chunk edge over to the next chunk. Tell
 * and Length throw, while open, close and seek calls do nothing.
 */
package unnamed;

import core.otFoundation.text.otEncoding;

public abstract class BaseReadStream extends unnamed.DisposableBase implements unnamed.RandomAccessStream {
	public BaseReadStream(){
		this.buffer=null;
		this.bufferPos=0;
		this.bufferLimit=0;
		this.markPos=0;
		this.chunkSize=4;
		return;
	}

	public int readBytes(byte[] bytes, int maxLen){
		int retval;
		retval=this.readRange(bytes,0,maxLen);
		return retval;
	}

	@Override
	public OTString ToOTString(){
		boolean done;
		unnamed.MutableString text;
		char[] dstChars;
		done=false;
		text=new unnamed.MutableString();
		dstChars=new char[this.MAX_STACK_SIZE+1];
		byte[] rest=new byte[4];
		int restLen=0;
		while(!done){
			int dstChar;
			byte[] buf;
			int bytesRead;
			buf=new byte[this.MAX_STACK_SIZE];
			System.arraycopy(rest,0,buf,0,restLen);
			// Reads into the space after the carried bytes, so a sequence split across two reads
			// is decoded whole.
			int got=this.readRange(buf,restLen,this.MAX_STACK_SIZE-restLen);
			bytesRead=restLen+(got>0?got:0);
			// At end of stream (got 0 or less) nothing is held back, so bytes carried from the
			// last read are handed to the decoder as they are.
			restLen=(got>0?this.utf8Tail(buf,bytesRead):0);
			System.arraycopy(buf,bytesRead-restLen,rest,0,restLen);
			bytesRead-=restLen;
			// The loop ends only after a read returns nothing and no characters decode; a chunk
			// that decodes to zero characters while data still arrives is skipped.
			if((((dstChar=otEncoding.Utf8().GetChars(buf,0,bytesRead,dstChars,0)))-0)>0){
				dstChars[dstChar]=(char)0x0;
				text.appendChars(dstChars);
			}else if(got<=0){
				done=true;
			}
		}
		// Gives null rather than an empty string when nothing was decoded.
		return(text.buffer.length()>0?text.ToOTString():null);
	}

	/**
	 * Counts the trailing bytes of an unfinished UTF-8 sequence. For a buffer ending E2 82, one
	 * continuation byte is skipped and lead E2 needs 3 bytes, but only 2 are present, so 2 is
	 * returned; a buffer ending E2 82 AC returns 0.
	 */
	private int utf8Tail(byte[] b, int len){
		int i=len-1;
		int n=0;
		while(i>=0&&n<3&&(b[i]&0xC0)==0x80){
			i--;
			n++;
		}
		if(i<0){
			return 0;
		}
		int lead=b[i]&0xFF;
		int need=(lead>=0xF0?4:(lead>=0xE0?3:(lead>=0xC0?2:1)));
		return (need>n+1?n+1:0);
	}

	public int readRange(byte[] buf, int start, int len){
		int retval;
		retval=0;
		return retval;
	}

	@Override
	public int Read(byte[] data, int size){
		return this.readBytes(data,size);
	}

	@Override
	public int Read(byte[] data, int offset, int size){
		return this.readRange(data,offset,size);
	}

	@Override
	public int Tell(){
		throw new core.otFoundation.exception.otException(unnamed.BaseReadStream.ERROR_UNSUPPORTED);
	}

	@Override
	public int Length(){
		throw new core.otFoundation.exception.otException(unnamed.BaseReadStream.ERROR_UNSUPPORTED);
	}

	@Override
	public boolean Close(){
		return true;
	}

	@Override
	public boolean IsOpen(){
		return true;
	}

	@Override
	public boolean OpenReadonly(){
		return true;
	}

	@Override
	public void Seek(int offset, int direction){
	}

	protected byte[] buffer;

	protected int bufferPos;

	protected int bufferLimit;

	protected int markPos;

	protected int chunkSize;

	private static final String ERROR_UNSUPPORTED="Operation not supported.";

	private final int MAX_STACK_SIZE=512;
}
