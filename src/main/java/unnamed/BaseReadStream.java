package unnamed;

import core.otFoundation.text.otEncoding;

public abstract class BaseReadStream extends unnamed.DisposableBase implements unnamed.RandomAccessStream {
	public BaseReadStream(){
		this.buffer=null;
		this.bufferPos=(int)0;
		this.bufferLimit=(int)0;
		this.markPos=(int)0;
		this.chunkSize=(int)4;
		return;
	}

	public int readBytes(byte[] bytes, int maxLen){
		int retval;
		retval=this.readRange(bytes,(int)0,maxLen);
		return retval;
	}

	@Override
	public OTString ToOTString(){
		boolean done;
		unnamed.MutableString var;
		char[] dstChars;
		done=false;
		var=new unnamed.MutableString();
		dstChars=new char[this.MAX_STACK_SIZE+(int)1];
		while(!done){
			int dstChar;
			byte[] buf;
			int bytesRead;
			buf=new byte[this.MAX_STACK_SIZE];
			bytesRead=this.readRange(buf,(int)0,this.MAX_STACK_SIZE);
			if((((dstChar=otEncoding.Utf8().GetChars(buf,(int)0,bytesRead,dstChars,(int)0)))-(int)0)>(int)0){
				dstChars[dstChar]=(char)0x0;
				var.appendChars(dstChars);
			}else{
				done=true;
			}
		}
		return(var.buffer.length()>(int)0?var.ToOTString():null);
	}

	public int readRange(byte[] buf, int start, int len){
		int retval;
		retval=(int)0;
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

	private final int MAX_STACK_SIZE=(int)512;
}
