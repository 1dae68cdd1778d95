/*
 * Declares the abstract file stream used for both reading and writing, with CreateInstance
 * returning the RandomAccessFileStream implementation, and builds whole-file helpers on its
 * abstract Read and Length. The raw, hex and Base64 readers and FileContents open the file
 * read-only when it is closed and close it again only if they opened it. FileContentsAsUTF8
 * decodes through NextCharAsUTF8, which pulls bytes from NextByte's 4096-byte cache; that cache
 * and the pending low surrogate are state shared across those calls.
 */
package unnamed;

public abstract class FileBase extends unnamed.DisposableBase implements unnamed.RandomAccessStream, unnamed.WritableStream {
	public static unnamed.FileBase CreateInstance(){
		unnamed.FileBase retval;
		retval=new unnamed.RandomAccessFileStream();
		return retval;
	}

	@Override
	public abstract boolean OpenReadonly();

	@Override
	public abstract boolean OpenWriteOnly();

	public int GetOpenMode(){
		return this.mMode;
	}

	public abstract unnamed.FileEntry GetFileReference();

	@Override
	public abstract boolean Close();

	@Override
	public abstract boolean IsOpen();

	public abstract void Flush();

	@Override
	public abstract int Read(byte[] data, int size);

	@Override
	public abstract int Read(byte[] data, int offset, int size);

	@Override
	public abstract int Write(byte[] data, int size);

	@Override
	public abstract int Write(byte[] data, int size, int offset);

	@Override
	public abstract void Seek(int offset, int whence);

	@Override
	public abstract int Tell();

	@Override
	public abstract int Length();

	public abstract void SetFileReference(unnamed.FileEntry fe);

	public abstract int Open();

	public abstract int Open(int mode);

	public abstract int Open(unnamed.FileEntry fe,int mode);

	/**
	 * A null OTString writes nothing and returns 0.
	 */
	public int otWriteStringAsUTF8(unnamed.OTString str){
		if(str!=null){
			return this.otWriteStringAsUTF8(str.value);
		}
		return 0;
	}

	public int otWriteStringAsUTF8(String str){
		unnamed.ByteBuf buf;
		buf=new unnamed.ByteBuf(str);
		return this.Write(buf.getBytes(),buf.getLength());
	}

	/**
	 * Appends each byte as the char of the same value from 0 to 255, so byte 0xE9 becomes U+00E9;
	 * an empty file leaves str unchanged.
	 */
	public void otReadStringAsRawBytes(unnamed.MutableString str){
		boolean closeFile;
		closeFile=false;
		if(this.Length()==0){
			return;
		}
		if(!this.IsOpen()){
			this.Open(unnamed.FileBase.RDONLY);
			closeFile=true;
		}
		// The condition is constant; the loop ends only when Read returns 0 or less.
		while(0<(this.MAX_FILE_READ_SIZE+1)){
			byte[] buf;
			int len;
			buf=new byte[this.MAX_FILE_READ_SIZE];
			len=this.Read(buf,this.MAX_FILE_READ_SIZE);
			if(len<=0){
				break;
			}
			for (int i=0;i<len;i=i+1) {
				str.appendChar((char)(buf[i]&0xFF));
			}
		}
		if(closeFile){
			this.Close();
		}
		return;
	}

	public void otReadStringAsHex(unnamed.MutableString str){
		boolean closeFile;
		closeFile=false;
		if(this.Length()==0){
			return;
		}
		if(!this.IsOpen()){
			this.Open(unnamed.FileBase.RDONLY);
			closeFile=true;
		}
		while(0<(this.MAX_FILE_READ_SIZE+1)){
			byte[] buf;
			int len;
			buf=new byte[this.MAX_FILE_READ_SIZE];
			len=this.Read(buf,this.MAX_FILE_READ_SIZE);
			if(len<=0){
				break;
			}
			for (int i=0;i<len;i=i+1) {
				str.appendHex(buf[i],false);
			}
		}
		if(closeFile){
			this.Close();
		}
		return;
	}

	public void otReadStringAsBase64(unnamed.MutableString str){
		char[] sixthet;
		char[] chars;
		String alphabet;
		boolean closeFile;
		closeFile=false;
		if(this.Length()==0){
			return;
		}
		if(!this.IsOpen()){
			this.Open(unnamed.FileBase.RDONLY);
			closeFile=true;
		}
		// Each 3 bytes become four 6-bit indexes into this alphabet: 0x4D 0x61 0x6E give 19, 22, 5
		// and 46, which encode as TWFu.
		alphabet="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		sixthet=new char[3];
		chars=new char[4];
		{
			int index;
			index=0;
			while(0<(this.MAX_FILE_READ_SIZE+1)){
				byte[] buf;
				int len;
				buf=new byte[this.MAX_FILE_READ_SIZE];
				len=this.Read(buf,this.MAX_FILE_READ_SIZE);
				if(len<=0){
					break;
				}
				for (int i=0;i<len;i=i+1) {
					// A negative byte is sign-extended into the char, but only its low 8 bits
					// survive the masks below.
					sixthet[index]=(char)buf[i];
					index=index+1;
					if(index==3){
						chars[0]=(char)((sixthet[0]&0xFC)>>2);
						chars[1]=(char)(((sixthet[0]&0x03)<<4)+((sixthet[1]&0xF0)>>4));
						chars[2]=(char)(((sixthet[1]&0x0F)<<2)+((sixthet[2]&0xC0)>>6));
						chars[3]=(char)(sixthet[2]&0x3F);
						for (int j=0;j<4;j=j+1) {
							str.appendChar(alphabet.charAt(chars[j]));
						}
						index=0;
					}
				}
			}
			// encode the remaining bytes and pad with '='
			if(index>0){
				for (int i=index;i<3;i=i+1) {
					sixthet[i]=(char)0x0;
				}
				chars[0]=(char)((sixthet[0]&0xFC)>>2);
				chars[1]=(char)(((sixthet[0]&0x03)<<4)+((sixthet[1]&0xF0)>>4));
				chars[2]=(char)(((sixthet[1]&0x0F)<<2)+((sixthet[2]&0xC0)>>6));
				chars[3]=(char)(sixthet[2]&0x3F);
				for (int i=0;i<(index+1);i=i+1) {
					str.appendChar(alphabet.charAt(chars[i]));
				}
				while(index<3){
					str.appendChar('=');
					index=index+1;
				}
			}
		}
		if(closeFile){
			this.Close();
		}
		return;
	}

	/**
	 * Reads the whole file with one Read call and sets the buffer position to the count actually
	 * read; an empty file gives null.
	 */
	public unnamed.ByteBuf FileContents(){
		boolean closeFile;
		int bufLen;
		unnamed.ByteBuf contents;
		closeFile=false;
		contents=null;
		if(!this.IsOpen()){
			this.Open(unnamed.FileBase.RDONLY);
			closeFile=true;
		}
		bufLen=this.Length();
		if(bufLen>0){
			contents=new unnamed.ByteBuf(bufLen);
			contents.setPosition(this.Read(contents.getBytes(),bufLen));
		}
		if(closeFile){
			this.Close();
		}
		return contents;
	}

	public unnamed.MutableString FileContentsAsUTF8(){
		boolean closeFile;
		int ch;
		unnamed.MutableString contents;
		closeFile=true;
		// Capacity comes from Length before the file is opened.
		contents=new unnamed.MutableString(this.Length()+1);
		if(this.IsOpen()){
			closeFile=false;
		}else{
			this.Open(unnamed.FileBase.RDONLY);
		}
		// Decoding stops at the first zero char, which NextCharAsUTF8 returns at end of data, for
		// an unrecognised lead byte and for a real U+0000 in the file.
		while((ch=this.NextCharAsUTF8())!=(char)0x0){
			contents.appendChar((char)ch);
		}
		if(closeFile){
			this.Close();
		}
		return contents;
	}

	/**
	 * Decodes one character from NextByte's cache; continuation bytes are masked but not checked.
	 * The bytes C3 A9 give 0xE9.
	 */
	public char NextCharAsUTF8(){
		int retval;
		// The low half of a surrogate pair from the previous call is returned before any new byte
		// is read.
		if(this.mPendingLowSurrogate!=(char)0){
			char low;
			low=this.mPendingLowSurrogate;
			this.mPendingLowSurrogate=(char)0;
			return low;
		}
		retval=this.NextByte();
		// The sign extension from NextByte does no harm because every test and use masks the
		// value.
		if((retval&0x80)!=0){
			if((retval&0xE0)==0xC0){
				byte second;
				second=this.NextByte();
				retval=((retval&0x1F)<<6)|(second&0x3F);
			}else{
				switch((retval&0xF0)){
				case 0xE0:
					{
						byte second;
						byte third;
						second=this.NextByte();
						third=this.NextByte();
						retval=((retval&0xF)<<12)|((second&0x3F)<<6)|(third&0x3F);
					}
					break;
				case 0xF0:
					if((retval&0x8)==0x0){
						byte third;
						byte second;
						byte fourth;
						second=this.NextByte();
						third=this.NextByte();
						fourth=this.NextByte();
						// F0 9F 98 80 gives 0x1F600, which is returned as high surrogate 0xD83D,
						// with 0xDE00 kept for the next call.
						retval=((retval&0x7)<<18)|((second&0x3F)<<12)|((third&0x3F)<<6)|(fourth&0x3F);
						if(retval>0xFFFF){
							this.mPendingLowSurrogate=Character.lowSurrogate(retval);
							return Character.highSurrogate(retval);
						}
					}else if((retval&0xC)==0x8){
						byte second;
						byte third;
						byte fourth;
						byte fifth;
						second=this.NextByte();
						third=this.NextByte();
						fourth=this.NextByte();
						fifth=this.NextByte();
						retval=((retval&0x3)<<24)|((second&0x3F)<<18)|((third&0x3F)<<12)|((fourth&0x3F)<<6)|(fifth&0x3F);
					}else if((retval&0xE)==0xC){
						byte second;
						byte third;
						byte fourth;
						byte fifth;
						byte sixth;
						second=this.NextByte();
						third=this.NextByte();
						fourth=this.NextByte();
						fifth=this.NextByte();
						sixth=this.NextByte();
						retval=((retval&0x1)<<30)|((second&0x3F)<<24)|((third&0x3F)<<18)|((fourth&0x3F)<<12)|((fifth&0x3F)<<6)|(sixth&0x3F);
					}else{
						return (char)0;
					}
					break;
				default:
					return (char)0;
				}
			}
		}
		return (char)retval;
	}

	/**
	 * Returns the next byte from a lazily allocated 4096-byte cache and refills the cache with
	 * Read when it runs out, returning 0 once Read yields nothing. mFileDataIndex points at the
	 * byte last returned. Cached bytes are already consumed from the file, so calling Read
	 * directly after NextByte skips them.
	 */
	public byte NextByte(){
		boolean firstRead;
		firstRead=false;
		if(this.mFileData==null){
			this.mFileDataSize=4096;
			this.mFileData=new byte[this.mFileDataSize];
			this.mFileDataIndex=0;
			this.mFileDataLen=0;
			firstRead=true;
		}
		// firstRead makes the first call fill the cache instead of advancing past index 0.
		if((((this.mFileDataIndex+1)<this.mFileDataLen))&&((!firstRead))){
			this.mFileDataIndex=this.mFileDataIndex+1;
		}else{
			this.mFileDataLen=this.Read(this.mFileData,this.mFileDataSize);
			if(this.mFileDataLen<=0){
				return (byte)0;
			}
			this.mFileDataIndex=0;
		}
		return mFileData[this.mFileDataIndex];
	}

	public int Read(unnamed.ByteBuf data){
		int dataRead;
		// Reads from offset 0 up to the buffer limit and records the count as the buffer position.
		dataRead=this.Read(data.getBytes(),0,data.getLimit());
		data.setPosition(dataRead);
		return dataRead;
	}

	public int Write(unnamed.ByteBlockData dbd){
		return this.Write(dbd.getData(),dbd.getLength());
	}

	public int Read(Byte[] arr, int size){
		return this.Read(arr,0,size);
	}

	public int Read(Byte[] arr, int offset, int size){
		return unnamed.ByteStreamUtil.readInto(this,arr,offset,size);
	}

	/**
	 * Unboxes with Apache Commons Lang ArrayUtils.toPrimitive, which throws NullPointerException
	 * on a null element.
	 */
	public int Write(Byte[] arr, int size){
		return this.Write(org.apache.commons.lang3.ArrayUtils.toPrimitive(arr),size);
	}

	/**
	 * As in the byte[] form, size comes before offset.
	 */
	public int Write(Byte[] arr, int size, int offset){
		return this.Write(org.apache.commons.lang3.ArrayUtils.toPrimitive(arr),size,offset);
	}

	public abstract int otWriteModify(int offset, byte[] data, int size);

	/**
	 * Header length that CryptoWriteStream.writeHeaderBlock pads its header to.
	 */
	public static int MelvoVioBinaryHeaderSize(){
		return 256;
	}

	private final int MAX_FILE_READ_SIZE=512;

	protected byte[] mFileData=null;

	private char mPendingLowSurrogate=(char)0;

	protected int mFileDataIndex=0;

	protected int mFileDataLen=0;

	protected int mFileDataSize=0;

	protected int mMode;

	protected int mMelvoVioBinaryHeaderSize;

	protected int mMelvoVioBinaryHeaderVersion;

	protected int mMelvoVioBinaryHeaderFileType;

	protected boolean mMelvoVioBinaryHeaderIsEncrypted;

	protected int mMelvoVioBinaryHeaderEncryptionCBCChainSize;

	protected int mMelvoVioBinaryHeaderFinalEncryptionChunkPadding;

	protected boolean mHasMelvoVioBinaryHeader;

	protected boolean mReadMelvoVioBinaryHeader;

	/**
	 * Open mode values; the helpers here pass RDONLY to Open, and GetOpenMode reports mMode.
	 */
	public static final int RDONLY=0;

	public static final int WRONLY=1;

	public static final int RDWR=2;

	public static final int RDONLY_B=3;

	public static final int WRONLY_B=4;

	public static final int RDWR_B=5;

	public static final int APPEND_B=6;

	public static final int CRDWR_B=7;

	public static final int APPEND=8;

	public static final int CRDWR=16;

	public static final int OLIVE_TREE_UNKNOWN_FILE=0;

	public static final int OLIVE_TREE_WORD_DICTIONARY_INDEX_FILE=1;

	public static final int OLIVE_TREE_SEARCH_INDEX_FILE=2;

	public static final int IMAGE_FILE=3;
}
