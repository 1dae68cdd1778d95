/*
 * Reads streams laid out by CryptoWriteStream, decrypting them when the header says so and
 * otherwise passing bytes through. The first Read, Length or Seek parses the header once, and its
 * flag byte decides whether later bytes come straight from source or are read in chunkSize blocks,
 * decrypted by the AES cipher and served from plainBuffer. Read, fillChunk, Seek and Tell share
 * plainBuffer and plainPos, and the last block is shortened by trailerSize.
 */
package unnamed;

public final class CryptoReadStream extends DisposableBase implements unnamed.RandomAccessStream {
	public CryptoReadStream(unnamed.RandomAccessStream source, unnamed.ByteBuf key) {
		this(source,key,(int)0);
		return;
	}

	private CryptoReadStream(unnamed.RandomAccessStream source, unnamed.ByteBuf key, int gcSuppress) {
		super();
		this.source=source;
		this.chunkBuffer=null;
		this.plainBuffer=null;
		this.plainPos=0;
		this.initialized=false;
		this.headerDataSize=0;
		this.headerValid=false;
		this.chunkSize=0;
		this.trailerSize=0;
		this.hasTrailer=false;
		this.headerFlags=(int)0x0;
		this.formatVersion=(int)0;
		this.headerFlags=(int)0;
		this.cipher=(new core.otFoundation.crypto.AesCrypto(key,false));
		return;
	}

	/**
	 * Disposes source and cipher only when disposing is true, but clears both references either
	 * way, so later calls find them null.
	 */
	@Override
	public final void Dispose(boolean disposing){
		if(disposing){
			if(this.source!=null){
				this.source.Dispose();
			}
			if(this.cipher!=null){
				this.cipher.Dispose();
			}
		}
		this.source=null;
		this.cipher=null;
		return;
	}

	@Override
	public final boolean Close(){
		boolean retval;
		retval=this.source.Close();
		// Only the offset in the current buffer is reset; the parsed header stays cached because
		// initialized remains set.
		this.plainPos=(int)0;
		return retval;
	}

	@Override
	public final boolean IsOpen(){
		return this.source.IsOpen();
	}

	@Override
	public final int Read(byte[] data, int size){
		int retval;
		retval=this.Read(data,(int)0,size);
		return retval;
	}

	@Override
	public final int Read(byte[] data, int offset, int size){
		int bytesRead;
		// Must run before buffered bytes are used, since it leaves the header bytes in plainBuffer
		// for a plain stream and clears plainBuffer for an encrypted one.
		this.readHeader();
		bytesRead=(int)0;
		while(size>(int)0){
			// Serves what is left of the current buffer first; for a plain stream this starts with
			// the header bytes readHeader consumed, so they come back as ordinary data.
			if(this.plainBuffer!=null){
				int bytesToReturn;
				bytesToReturn=core.otFoundation.math.otMath.min(this.plainBuffer.getLength()-this.plainPos,size);
				arrcpy(data,bytesRead+offset,this.plainBuffer.getBytes(),this.plainPos,bytesToReturn);
				size=size-bytesToReturn;
				this.plainPos=this.plainPos+bytesToReturn;
				bytesRead=bytesRead+bytesToReturn;
			}
			if(size>(int)0){
				this.plainBuffer=null;
				this.plainPos=(int)0;
				// Without the flag, the source is read straight into the caller's array; with it,
				// the next block is decrypted and copied out on the next pass of the loop.
				if(!this.hasTrailer){
					int read;
					read=this.source.Read(data,bytesRead+offset,size);
					if(read>(int)0){
						size=size-read;
						bytesRead=bytesRead+read;
					}else{
						break;
					}
				}else if(this.fillChunk()<=(int)0){
					break;
				}
			}
		}
		return bytesRead;
	}

	/**
	 * Reads up to chunkSize bytes and decrypts them into plainBuffer. Once the source position
	 * reaches the trailer region, the count drops by trailerSize: with chunkSize 1024 and
	 * trailerSize 100, a full last block yields 924 bytes, and an empty read gives -100, clamped
	 * to -1 so Read stops.
	 */
	private int fillChunk(){
		int dataRead;
		int targetPos;
		int chunkEnd;
		if(this.chunkBuffer==null){
			this.chunkBuffer=new unnamed.ByteBuf(this.chunkSize,this.chunkSize);
		}
		dataRead=this.source.Read(this.chunkBuffer.getBytes(),(int)0,this.chunkSize);
		this.chunkBuffer.setPosition(dataRead);
		if(dataRead>(int)0){
			this.plainBuffer=null;
			this.plainBuffer=this.cipher.decryptData(this.chunkBuffer);
		}
		if(this.hasTrailer){
			targetPos=this.source.Tell();
			chunkEnd=this.source.Length()-this.trailerSize;
			// the last chunk is shortened by the trailer size
			if(targetPos>=chunkEnd){
				dataRead=dataRead-this.trailerSize;
				if(dataRead<(int)-1){
					dataRead=(int)-1;
				}
				if(this.plainBuffer!=null){
					this.plainBuffer.setPosition(dataRead);
				}
			}
		}
		return dataRead;
	}

	/**
	 * Layout: 8 signature bytes, a version byte and a two-byte header size; for version 1, a
	 * two-byte flags field, a flag byte, a two-byte chunk size and a two-byte trailer size follow,
	 * 18 bytes in all, then padding up to the stated header size.
	 */
	private void readHeader(){
		unnamed.IntValue fileFormatVersion;
		unnamed.IntValue headerSize;
		if(this.initialized){
			return;
		}
		this.headerValid=false;
		this.formatVersion=(int)0;
		this.headerDataSize=(int)0;
		this.headerFlags=(int)0x0;
		this.hasTrailer=false;
		this.chunkSize=(int)0;
		this.trailerSize=(int)0;
		this.plainPos=(int)0;
		this.plainBuffer=(new unnamed.ByteBuf((int)18));
		fileFormatVersion=new unnamed.IntValue();
		headerSize=new unnamed.IntValue();
		// The && skips readHeaderFields after a failed signature check, and whatever was read
		// stays in plainBuffer for pass-through reading.
		this.headerValid=CryptoReadStream.checkMagic(this.source,this.plainBuffer)&&CryptoReadStream.readHeaderFields(this.source,this.plainBuffer,fileFormatVersion,headerSize);
		if(this.headerValid){
			this.formatVersion=fileFormatVersion.value;
			this.headerDataSize=headerSize.value;
			switch(this.formatVersion){
			case (int)1:
				// version 1 header: flags, trailer flag, chunk size, trailer size
				byte[] next;
				next=new byte[(int)7];
				this.plainBuffer.append(next,(int)0,this.source.Read(next,(int)7));
				{
					unnamed.ByteReader reader;
					reader=new unnamed.ByteReader(next);
					this.headerFlags=reader.readShort();
					this.hasTrailer=reader.readBool();
					this.chunkSize=reader.readShort();
					this.trailerSize=reader.readShort();
				}
			}
			int paddingLength;
			// With a 256-byte header and 18 bytes parsed, 238 padding bytes are read, which leaves
			// the source at the first data block.
			paddingLength=this.headerDataSize-this.plainBuffer.getLength();
			if(paddingLength>(int)0){
				byte[] padding;
				padding=new byte[paddingLength];
				this.plainBuffer.append(padding,(int)0,this.source.Read(padding,(int)0,paddingLength));
			}
		}
		// The header bytes are dropped for an encrypted stream so they are never returned as
		// plaintext.
		if(this.hasTrailer){
			this.plainBuffer=null;
		}
		this.initialized=true;
		return;
	}

	/**
	 * Appends the bytes actually read to appendTo even on a mismatch, so the caller can replay
	 * them. Returns true only when exactly 8 bytes match the signature that CryptoWriteStream
	 * writes.
	 */
	public static boolean checkMagic(unnamed.RandomAccessStream source, unnamed.ByteBuf appendTo){
		byte[] headerBytes;
		int bytesRead;
		boolean magicMatch;
		headerBytes=new byte[(int)8];
		bytesRead=source.Read(headerBytes,(int)8);
		if(appendTo!=null){
			appendTo.append(headerBytes,(int)0,bytesRead);
		}
		magicMatch=!(bytesRead!=(int)8||headerBytes[(int)0]!=(byte)0xAE||headerBytes[(int)1]!=(byte)0x1E||headerBytes[(int)2]!=(byte)0x47||headerBytes[(int)3]!=(byte)0xDB||headerBytes[(int)4]!=(byte)0xFE||headerBytes[(int)5]!=(byte)0x93||headerBytes[(int)6]!=(byte)0xAF||headerBytes[(int)7]!=(byte)0x13);
		return magicMatch;
	}

	/**
	 * Reads 3 bytes: a one-byte version, then the header size. outFileFormatVersion may be null,
	 * but outHeaderSize is used without a check and must be given.
	 */
	public static boolean readHeaderFields(unnamed.RandomAccessStream source, unnamed.ByteBuf appendTo, unnamed.IntValue outFileFormatVersion, unnamed.IntValue outHeaderSize){
		byte[] headerBytes;
		int bytesRead;
		unnamed.ByteReader reader;
		headerBytes=new byte[(int)3];
		bytesRead=source.Read(headerBytes,(int)3);
		if(appendTo!=null){
			appendTo.append(headerBytes,(int)0,bytesRead);
		}
		if(bytesRead!=(int)3){
			return false;
		}
		reader=new unnamed.ByteReader(headerBytes);
		{
			int version;
			version=reader.readByte();
			if(outFileFormatVersion!=null){
				outFileFormatVersion.setValue(version);
			}
			outHeaderSize.setValue(reader.readShort());
		}
		return true;
	}

	@Override
	public final int Tell(){
		int pos;
		// Source position minus buffer length plus plainPos: with the source at 2304, a 1024-byte
		// buffer and plainPos 100, Tell returns 1380.
		pos=this.source.Tell()-(this.plainBuffer!=null?this.plainBuffer.getLength():(int)0x0)+this.plainPos;
		return pos;
	}

	@Override
	public final int Length(){
		this.readHeader();
		// The trailer bytes are excluded from the length of an encrypted stream.
		return(!this.hasTrailer?this.source.Length():this.source.Length()-this.trailerSize);
	}

	@Override
	public final void Seek(int position, int direction){
		int chunkStartOffset;
		this.readHeader();
		if(direction!=(int)0){
			throw new core.otFoundation.exception.otException("Unsupported SeekDir for otCryptoReadStream");
		}
		// Positions inside the header, and any position when chunkSize is 0, go straight to the
		// source and discard buffered data.
		if((!(position<this.headerDataSize)&&this.chunkSize>(int)0)){
			int relativePosition;
			relativePosition=position-this.headerDataSize;
			// Rounds down to a block boundary: header 256, chunk 1024 and position 2000 give
			// relative 1744, block start 1280 and plainPos 720.
			chunkStartOffset=relativePosition/this.chunkSize*this.chunkSize+this.headerDataSize;
			// The block is re-read only when the loaded block does not already start at that
			// offset.
			if((this.chunkBuffer==null)||(chunkStartOffset!=(this.source.Tell()-this.chunkBuffer.getLength()))){
				this.source.Seek(chunkStartOffset,direction);
				this.fillChunk();
			}
			this.plainPos=relativePosition%this.chunkSize;
		}else{
			this.source.Seek(position,direction);
			this.plainPos=(int)0;
			this.plainBuffer=null;
		}
		return;
	}

	@Override
	public final boolean OpenReadonly(){
		return this.source.OpenReadonly();
	}

	protected unnamed.RandomAccessStream source;

	protected unnamed.ByteBuf chunkBuffer;

	protected unnamed.ByteBuf plainBuffer;

	protected int plainPos;

	protected boolean initialized;

	protected int headerDataSize;

	protected boolean headerValid;

	protected int chunkSize;

	protected int trailerSize;

	protected boolean hasTrailer;

	protected int headerFlags;

	protected int formatVersion;

	protected core.otFoundation.crypto.AesCrypto cipher;
}
