/*
 * Serves reads, seeks and position queries from an in-memory byte array, either given directly
 * with its valid length or built by UTF-8 encoding a string. Read, Seek and Tell share one
 * position field, and open and close calls do nothing.
 */
package unnamed;

import core.otFoundation.text.otEncoding;

public final class ByteArrayReadStream extends unnamed.DisposableBase implements unnamed.RandomAccessStream {
	/**
	 * Keeps a reference to data rather than a copy; reads stop at length even if the array is
	 * longer.
	 */
	public ByteArrayReadStream(byte[] data, int length, boolean fromStack, boolean nullTerminated){
		this.position=0;
		this.length=length;
		this.fromString=false;
		this.data=data;
		return;
	}

	public ByteArrayReadStream(String str){
		int bufferSize;
		unnamed.CharBlockData charData;
		this.position=0;
		// A null string gives an empty stream whose reads return 0.
		if(str!=null){
			charData=otEncoding.GetChars(str);
			bufferSize=otEncoding.Utf8().GetByteCount(charData);
			this.data=new byte[bufferSize];
			this.length=bufferSize;
			otEncoding.Utf8().GetBytes(charData.getData(),0,charData.getLength(),this.data,0);
			this.fromString=true;
		}else{
			this.data=null;
			this.length=0;
		}
		return;
	}

	@Override
	public final int Read(byte[] data, int size){
		int retval;
		retval=this.Read(data,0,size);
		return retval;
	}

	@Override
	public final int Read(byte[] data, int offset, int size){
		int bytesRead;
		bytesRead=0;
		if(this.position<this.length){
			int bytesToCopy;
			// Copies the smaller of the bytes left and size: with length 10, position 7 and size
			// 5, 3 bytes are copied.
			bytesToCopy=this.length-this.position;
			if(bytesToCopy>size){
				bytesToCopy=size;
			}
			arrcpy(data,offset+bytesRead,this.data,this.position,bytesToCopy);
			bytesRead=bytesRead+bytesToCopy;
		}
		this.position=this.position+bytesRead;
		return bytesRead;
	}

	@Override
	public final void Seek(int offset, int direction){
		// 0: from start, 1: from current position, 2: from end
		if(direction==0){
			this.position=offset;
		}else if(direction==1){
			this.position=this.position+offset;
		}else if(direction==2){
			// Offset counts back from the end, so length 10 and Seek(3, 2) give position 7. The
			// position is not clamped in any direction; at or past length, Read just returns 0.
			this.position=this.length-offset;
		}
		return;
	}

	@Override
	public final int Tell(){
		return this.position;
	}

	@Override
	public final int Length(){
		return this.length;
	}

	@Override
	public final boolean Close(){
		return true;
	}

	@Override
	public final void Dispose(boolean disposing){
		return;
	}

	@Override
	public final boolean IsOpen(){
		return true;
	}

	@Override
	public final boolean OpenReadonly(){
		return true;
	}

	private byte[] data;

	private int length;

	private boolean fromString;

	private int position;
}
