/*
 * Encrypts everything written in 1024-byte blocks and writes the ciphertext to target after a
 * fixed-size header that CryptoReadStream parses. Write collects plaintext in buffer, and
 * flushBlock encrypts and emits it when the buffer is full and more data is pending; Close flushes
 * the last partial block with zero padding. OpenWriteOnly must come before any data so the header
 * is written first, and while writingHeader is set, header bytes skip the encryption path.
 */
package unnamed;

public final class CryptoWriteStream extends DisposableBase implements unnamed.WritableStream {
	public CryptoWriteStream(unnamed.WritableStream target,unnamed.ByteBuf key,int fileType){
		super();
		this.target=target;
		this.padCount=(int)0;
		this.buffer=null;
		this.dirty=false;
		this.writingHeader=false;
		this.fileType=fileType;
		this.cipher=(new core.otFoundation.crypto.AesCrypto(key,false));
		return;
	}

	/**
	 * Close runs before the target is disposed so buffered data is encrypted and written first.
	 */
	@Override
	public final void Dispose(boolean disposing){
		if(disposing){
			this.Close();
			if(this.target!=null){
				this.target.Dispose();
			}
			if(this.cipher!=null){
				this.cipher.Dispose();
			}
		}
		this.target=null;
		this.cipher=null;
		return;
	}

	@Override
	public final boolean Close(){
		if(this.dirty){
			this.flushBlock();
			// When the final block needed padding, writeHeader runs again to write a header
			// carrying padCount.
			if(this.padCount>(int)0){
				this.writeHeader();
			}
		}
		boolean retval;
		retval=this.target.Close();
		return retval;
	}

	@Override
	public final int Write(byte[] data, int size){
		int retval;
		retval=this.Write(data,size,(int)0);
		return retval;
	}

	/**
	 * Size comes before offset here. For 2500 bytes into an empty buffer, two full 1024-byte
	 * blocks are flushed and 452 bytes stay buffered until the next write or Close.
	 */
	@Override
	public final int Write(byte[] data, int size, int offset){
		int bytesWritten;
		if(this.writingHeader){
			return this.target.Write(data,size,offset);
		}
		if(this.buffer==null){
			this.buffer=(new unnamed.ByteBuf(1024,1024));
		}
		bytesWritten=(int)0;
		while(size>(int)0){
			int bytesToCopy;
			if((size>(int)0)&&(this.buffer.getLength()<this.buffer.getLimit())){
				bytesToCopy=size;
				if(bytesToCopy>(this.buffer.getLimit()-this.buffer.getLength())){
					bytesToCopy=this.buffer.getLimit()-this.buffer.getLength();
				}
				this.buffer.append(data,offset+bytesWritten,bytesToCopy);
				bytesWritten=bytesWritten+bytesToCopy;
				size=size-bytesToCopy;
				this.dirty=true;
			}
			if((size>(int)0)&&(this.buffer.getLength()>(int)0)){
				this.flushBlock();
			}
		}
		return bytesWritten;
	}

	private void flushBlock(){
		// pad the block with zeros up to a multiple of 1024 bytes
		if((this.buffer.getLength()%(int)1024)!=(int)0){
			this.padCount=(int)0;
			while(((this.buffer.getLength()%(int)1024)!=(int)0)&&this.buffer.getLength()<this.buffer.getLimit()){
				this.buffer.append((byte)0);
				this.padCount=this.padCount+1;
			}
		}
		unnamed.ByteBuf ciphertext;
		ciphertext=this.cipher.encryptData(this.buffer);
		if(ciphertext==null){
			throw new core.otFoundation.exception.otException("Error encrypting file!");
		}
		this.target.Write(ciphertext.getBytes(),ciphertext.getLength());
		this.buffer.reset();
		this.dirty=false;
		return;
	}

	private void writeHeader(){
		this.writingHeader=true;
		this.writeHeaderBlock(this.fileType,true,(int)1024,this.padCount);
		this.writingHeader=false;
		return;
	}

	/**
	 * Field order matches CryptoReadStream.readHeader: signature, version 1, header size, file
	 * type, encrypted flag, chunk size and final padding, 18 bytes, then zeros up to the 256 bytes
	 * from MelvoVioBinaryHeaderSize.
	 */
	private void writeHeaderBlock(int fileType, boolean encrypted, int ecbChunkSize, int lastEncryptedChunkPadding){
		int headerSize;
		byte[] headerBytes;
		unnamed.ByteWriter writer;
		int bytesWritten;
		headerSize=unnamed.FileBase.MelvoVioBinaryHeaderSize();
		headerBytes=new byte[headerSize];
		writer=new unnamed.ByteWriter(headerBytes);
		// file magic
		writer.writeByte((byte)0xAE);
		writer.writeByte((byte)0x1E);
		writer.writeByte((byte)0x47);
		writer.writeByte((byte)0xDB);
		writer.writeByte((byte)0xFE);
		writer.writeByte((byte)0x93);
		writer.writeByte((byte)0xAF);
		writer.writeByte((byte)0x13);
		writer.writeByte((byte)1);
		writer.writeShort(headerSize);
		writer.writeShort(fileType);
		writer.writeBool(encrypted);
		writer.writeShort(ecbChunkSize);
		writer.writeShort(lastEncryptedChunkPadding);
		while(writer.getPosition()<headerSize){
			writer.writeByte((byte)(int)0);
		}
		// Goes through Write, which passes the bytes straight to target because writingHeader is
		// set; a short write is only logged.
		bytesWritten=this.Write(headerBytes,headerSize);
		if(bytesWritten!=headerSize){
			core.otFoundation.logging.otLogger.Instance().LogWarning(String.format("Tried to write file header length %d and actually wrote %d",Integer.valueOf(headerSize),Integer.valueOf(bytesWritten)));
		}
		return;
	}

	@Override
	public final int Tell(){
		if(this.buffer!=null){
			// Buffered plaintext not yet encrypted counts as written.
			return this.target.Tell()+this.buffer.getLength();
		}
		return this.target.Tell();
	}

	@Override
	public final boolean OpenWriteOnly(){
		boolean opened;
		opened=this.target.OpenWriteOnly();
		if(opened){
			this.writeHeader();
		}
		return opened;
	}

	protected unnamed.WritableStream target;

	protected int padCount;

	protected unnamed.ByteBuf buffer;

	protected boolean dirty;

	protected boolean writingHeader;

	protected int fileType;

	protected core.otFoundation.crypto.AesCrypto cipher;
}
