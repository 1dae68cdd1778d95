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

	public int otWriteStringAsUTF8(unnamed.OTString str){
		if(str!=null){
			return this.otWriteStringAsUTF8(str.value);
		}
		return (int)0;
	}

	public int otWriteStringAsUTF8(String str){
		unnamed.ByteBuf buf;
		buf=new unnamed.ByteBuf(str);
		return this.Write(buf.getBytes(),buf.getLength());
	}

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
		while((int)0<(this.MAX_FILE_READ_SIZE+(int)1)){
			byte[] buf;
			int len;
			buf=new byte[this.MAX_FILE_READ_SIZE];
			len=this.Read(buf,this.MAX_FILE_READ_SIZE);
			if(len<=(int)0){
				break;
			}
			for (int i=(int)0;i<len;i=i+1) {
				str.appendChar((char)(buf[i]&(int)0xFF));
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
		while((int)0<(this.MAX_FILE_READ_SIZE+(int)1)){
			byte[] buf;
			int len;
			buf=new byte[this.MAX_FILE_READ_SIZE];
			len=this.Read(buf,this.MAX_FILE_READ_SIZE);
			if(len<=(int)0){
				break;
			}
			for (int i=(int)0;i<len;i=i+1) {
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
		alphabet="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		sixthet=new char[(int)3];
		chars=new char[(int)4];
		{
			int index;
			index=(int)0;
			while((int)0<(this.MAX_FILE_READ_SIZE+(int)1)){
				byte[] buf;
				int len;
				buf=new byte[this.MAX_FILE_READ_SIZE];
				len=this.Read(buf,this.MAX_FILE_READ_SIZE);
				if(len<=(int)0){
					break;
				}
				for (int i=(int)0;i<len;i=i+1) {
					sixthet[index]=(char)buf[i];
					index=index+1;
					if(index==(int)3){
						chars[(int)0]=(char)((sixthet[(int)0]&(int)0xFC)>>(int)2);
						chars[(int)1]=(char)(((sixthet[(int)0]&(int)0x03)<<(int)4)+((sixthet[(int)1]&(int)0xF0)>>(int)4));
						chars[(int)2]=(char)(((sixthet[(int)1]&(int)0x0F)<<(int)2)+((sixthet[(int)2]&(int)0xC0)>>(int)6));
						chars[(int)3]=(char)(sixthet[(int)2]&(int)0x3F);
						for (int j=(int)0;j<(int)4;j=j+1) {
							str.appendChar(alphabet.charAt(chars[j]));
						}
						index=(int)0;
					}
				}
			}
			// encode the remaining bytes and pad with '='
			if(index>(int)0){
				for (int i=index;i<(int)3;i=i+1) {
					sixthet[i]=(char)0x0;
				}
				chars[(int)0]=(char)((sixthet[(int)0]&(int)0xFC)>>(int)2);
				chars[(int)1]=(char)(((sixthet[(int)0]&(int)0x03)<<(int)4)+((sixthet[(int)1]&(int)0xF0)>>(int)4));
				chars[(int)2]=(char)(((sixthet[(int)1]&(int)0x0F)<<(int)2)+((sixthet[(int)2]&(int)0xC0)>>(int)6));
				chars[(int)3]=(char)(sixthet[(int)2]&(int)0x3F);
				for (int i=(int)0;i<(index+(int)1);i=i+1) {
					str.appendChar(alphabet.charAt(chars[i]));
				}
				while(index<(int)3){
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
		if(bufLen>(int)0){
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
		contents=new unnamed.MutableString(this.Length()+(int)1);
		if(this.IsOpen()){
			closeFile=false;
		}else{
			this.Open(unnamed.FileBase.RDONLY);
		}
		while((ch=this.NextCharAsUTF8())!=(char)0x0){
			contents.appendChar((char)ch);
		}
		if(closeFile){
			this.Close();
		}
		return contents;
	}

	public char NextCharAsUTF8(){
		int retval;
		if(this.mPendingLowSurrogate!=(char)0){
			char low;
			low=this.mPendingLowSurrogate;
			this.mPendingLowSurrogate=(char)0;
			return low;
		}
		retval=this.NextByte();
		if((retval&(int)0x80)!=(int)0){
			if((retval&(int)0xE0)==(int)0xC0){
				byte second;
				second=this.NextByte();
				retval=((retval&(int)0x1F)<<(int)6)|(second&(int)0x3F);
			}else{
				switch((retval&(int)0xF0)){
				case (int)0xE0:
					{
						byte second;
						byte third;
						second=this.NextByte();
						third=this.NextByte();
						retval=((retval&(int)0xF)<<(int)12)|((second&(int)0x3F)<<(int)6)|(third&(int)0x3F);
					}
					break;
				case (int)0xF0:
					if((retval&(int)0x8)==(int)0x0){
						byte third;
						byte second;
						byte fourth;
						second=this.NextByte();
						third=this.NextByte();
						fourth=this.NextByte();
						retval=((retval&(int)0x7)<<(int)18)|((second&(int)0x3F)<<(int)12)|((third&(int)0x3F)<<(int)6)|(fourth&(int)0x3F);
						if(retval>(int)0xFFFF){
							this.mPendingLowSurrogate=Character.lowSurrogate(retval);
							return Character.highSurrogate(retval);
						}
					}else if((retval&(int)0xC)==(int)0x8){
						byte second;
						byte third;
						byte fourth;
						byte fifth;
						second=this.NextByte();
						third=this.NextByte();
						fourth=this.NextByte();
						fifth=this.NextByte();
						retval=((retval&(int)0x3)<<(int)24)|((second&(int)0x3F)<<(int)18)|((third&(int)0x3F)<<(int)12)|((fourth&(int)0x3F)<<(int)6)|(fifth&(int)0x3F);
					}else if((retval&(int)0xE)==(int)0xC){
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
						retval=((retval&(int)0x1)<<(int)30)|((second&(int)0x3F)<<(int)24)|((third&(int)0x3F)<<(int)18)|((fourth&(int)0x3F)<<(int)12)|((fifth&(int)0x3F)<<(int)6)|(sixth&(int)0x3F);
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

	public byte NextByte(){
		boolean firstRead;
		firstRead=false;
		if(this.mFileData==null){
			this.mFileDataSize=(int)4096;
			this.mFileData=new byte[this.mFileDataSize];
			this.mFileDataIndex=(int)0;
			this.mFileDataLen=(int)0;
			firstRead=true;
		}
		if((((this.mFileDataIndex+(int)1)<this.mFileDataLen))&&((!firstRead))){
			this.mFileDataIndex=this.mFileDataIndex+1;
		}else{
			this.mFileDataLen=this.Read(this.mFileData,this.mFileDataSize);
			if(this.mFileDataLen<=(int)0){
				return (byte)0;
			}
			this.mFileDataIndex=(int)0;
		}
		return(byte)mFileData[this.mFileDataIndex];
	}

	public int Read(unnamed.ByteBuf data){
		int dataRead;
		dataRead=this.Read(data.getBytes(),(int)0,data.getLimit());
		data.setPosition(dataRead);
		return dataRead;
	}

	public int Write(unnamed.ByteBlockData dbd){
		return this.Write(dbd.getData(),dbd.getLength());
	}

	public int Read(Byte[] arr, int size){
		return this.Read(arr,(int)0,size);
	}

	public int Read(Byte[] arr, int offset, int size){
		return unnamed.ByteStreamUtil.readInto(this,arr,offset,size);
	}

	public int Write(Byte[] arr, int size){
		return this.Write(org.apache.commons.lang3.ArrayUtils.toPrimitive(arr),size);
	}

	public int Write(Byte[] arr, int size, int offset){
		return this.Write(org.apache.commons.lang3.ArrayUtils.toPrimitive(arr),size,offset);
	}

	public abstract int otWriteModify(int offset, byte[] data, int size);

	public static int MelvoVioBinaryHeaderSize(){
		return (int)256;
	}

	private final int MAX_FILE_READ_SIZE=(int)512;

	protected byte[] mFileData=null;

	private char mPendingLowSurrogate=(char)0;

	protected int mFileDataIndex=(int)0;

	protected int mFileDataLen=(int)0;

	protected int mFileDataSize=(int)0;

	protected int mMode;

	protected int mMelvoVioBinaryHeaderSize;

	protected int mMelvoVioBinaryHeaderVersion;

	protected int mMelvoVioBinaryHeaderFileType;

	protected boolean mMelvoVioBinaryHeaderIsEncrypted;

	protected int mMelvoVioBinaryHeaderEncryptionCBCChainSize;

	protected int mMelvoVioBinaryHeaderFinalEncryptionChunkPadding;

	protected boolean mHasMelvoVioBinaryHeader;

	protected boolean mReadMelvoVioBinaryHeader;

	public static final int RDONLY=(int)0;

	public static final int WRONLY=(int)1;

	public static final int RDWR=(int)2;

	public static final int RDONLY_B=(int)3;

	public static final int WRONLY_B=(int)4;

	public static final int RDWR_B=(int)5;

	public static final int APPEND_B=(int)6;

	public static final int CRDWR_B=(int)7;

	public static final int APPEND=(int)8;

	public static final int CRDWR=(int)16;

	public static final int OLIVE_TREE_UNKNOWN_FILE=(int)0;

	public static final int OLIVE_TREE_WORD_DICTIONARY_INDEX_FILE=(int)1;

	public static final int OLIVE_TREE_SEARCH_INDEX_FILE=(int)2;

	public static final int IMAGE_FILE=(int)3;
}
