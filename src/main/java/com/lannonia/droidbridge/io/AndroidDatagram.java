package com.lannonia.droidbridge.io;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;

import javax.microedition.io.Datagram;

public class AndroidDatagram implements Datagram {

	/**
	 * URI string, either given to setAddress or built by setInetAddressAndPort.
	 */
	private String address;
	private InetAddress inetAddress;
	private int port;
	private byte[] buffer;
	/**
	 * Index in buffer where the payload starts.
	 */
	private int offset;
	/**
	 * Absolute index in buffer of the next byte to read or write.
	 */
	private int pointer;
	/**
	 * Payload size in bytes, counted from offset.
	 */
	private int length;
	
	/**
	 * The cursor starts at the end of the array. Until reset, setData or setPointer moves it,
	 * reads throw EOFException and writes report no room.
	 */
	AndroidDatagram(int bufferLength){
		buffer = new byte[bufferLength];
		offset = 0;
		pointer = bufferLength;
		length = bufferLength;
	}
	
	/**
	 * Keeps a reference to the caller's array, so the caller's later changes to it show through.
	 */
	AndroidDatagram(byte[] buffer, int length){
		this.buffer = buffer;
		this.offset = 0;
		this.pointer = length;
		this.length = length;
	}
	
	@Override
	public String getAddress() {
		return this.address;
	}

	@Override
	public byte[] getData() {
		return this.buffer;
	}

	@Override
	public int getLength() {
		return this.length;
	}

	@Override
	public int getOffset() {
		return this.offset;
	}

	@Override
	public void reset() {
		length = 0;
		offset = 0;
		pointer = 0;
	}

	@Override
	public void setAddress(String addr) throws IOException {
		if (addr == null) 
			throw new NullPointerException ("null address");

			// The new string is stored before parsing, so a malformed address still replaces the
			// old one even though an IllegalArgumentException is thrown.
			this.address = addr;
			extractHostAndPortFromAddress();
	}

	@Override
	public void setAddress(Datagram reference) {
		// Throws ClassCastException for any Datagram that is not an AndroidDatagram.
		AndroidDatagram aref = (AndroidDatagram) reference;
		this.address = aref.address;
		this.inetAddress = aref.inetAddress;
		this.port = aref.port;
	}

	@Override
	public void setData(byte[] buffer, int offset, int length) {
		if (buffer == null)
			throw new IllegalArgumentException("null buffer");
		
		if (offset + length > buffer.length)
			throw new IllegalArgumentException("invalid length");
		
		this.buffer = buffer;
		this.offset = offset;
		this.length = length;
		// Moves the cursor to the payload start, so the next read or write begins at offset.
		this.pointer = offset;
	}

	@Override
	public void setLength(int length) {
		// The cursor is not moved, so shrinking length below the cursor makes the next read hit
		// EOF.
		if (this.offset + length > this.buffer.length)
			throw new IllegalArgumentException("invalid length");
		
		this.length = length;
	}

	@Override
	public boolean readBoolean() throws IOException {
		byte b = readByte();
		return (b != 0);
	}

	@Override
	public byte readByte() throws IOException {
		// The valid read range is [offset, offset + length).
		if (pointer >= offset + length)
			throw new EOFException();
		
		return buffer[pointer++];
	}

	@Override
	public char readChar() throws IOException {
		if (pointer > offset + length - 2)
			throw new EOFException();
		
		// b1 keeps its sign, but the char cast keeps only 16 bits. For example, bytes 0x12 0x34
		// give 0x1234.
		int b1 = buffer[pointer++];
		int b2 = buffer[pointer++] & 0xFF;
		return (char)((b1 << 8) + b2);
	}

	@Override
	public double readDouble() throws IOException {
		long bits = readLong();
		return Double.longBitsToDouble(bits);
	}

	@Override
	public float readFloat() throws IOException {
		int bits = readInt();
		return Float.intBitsToFloat(bits);
	}

	@Override
	public void readFully(byte[] buffer) throws IOException {
		if (buffer == null)
			throw new NullPointerException("null buffer");
		
		int len = buffer.length;
		// Copies only when len bytes remain before offset + length.
		if (pointer > offset + length - len)
			throw new EOFException();
		
		System.arraycopy(this.buffer, pointer, buffer, 0, len);
		pointer += len;
	}

	@Override
	public void readFully(byte[] buffer, int offset, int length) throws IOException {
		if (buffer == null)
			throw new NullPointerException("null buffer");
		
		if ((offset < 0) || (length < 0) || ((offset + length) > buffer.length))
			throw new IndexOutOfBoundsException("invalid offset or count");
		
		// The parameters shadow the fields, so the bounds use this.offset and this.length.
		if (pointer > this.offset + this.length - length)
			throw new EOFException();
		
		System.arraycopy(this.buffer, pointer, buffer, offset, length);
		pointer += length;
	}

	@Override
	public int readInt() throws IOException {
		if (pointer > offset + length - 4)
			throw new EOFException();
		
		// Only b1 stays signed, so the sign fills the top byte. For example, bytes 0xFF 0xFF 0xFF
		// 0xFE give -2.
		int b1 = buffer[pointer++];
		int b2 = buffer[pointer++] & 0xFF;
		int b3 = buffer[pointer++] & 0xFF;
		int b4 = buffer[pointer++] & 0xFF;
		
		return (b1 << 24) + (b2 << 16) + (b3 << 8) + b4;
	}

	@Override
	public String readLine() throws IOException {
		throw new IOException("not implemented in MIDP");
	}

	@Override
	public long readLong() throws IOException {
		int i1 = readInt();
		int i2 = readInt();
		// The low word is masked so it does not sign-extend. For example, i1 = 0 and i2 = -1 give
		// 4294967295, not -1.
		return (((long)i1) << 32) + (i2 & 0xFFFFFFFFL);
	}

	@Override
	public short readShort() throws IOException {
		if (pointer > offset + length - 2)
			throw new EOFException();
		
		int b1 = buffer[pointer++];
		int b2 = buffer[pointer++] & 0xFF;
		// For example, bytes 0xFF 0xFE: b1 = -1, so -256 + 254 = -2.
		return (short)((b1 << 8) + b2);
	}

	@Override
	public String readUTF() throws IOException {
		int len = readUnsignedShort();
		
		// The check runs after the two-byte length prefix has already moved the cursor.
		if (pointer > offset + length - len)
			throw new EOFException();
		
		// Decodes len bytes with the "utf8" charset.
		String result = new String(buffer, pointer, len, "utf8");
		pointer += len;
		return result;
	}

	@Override
	public int readUnsignedByte() throws IOException {
		int b = readByte();
		return (b & 0xFF);
	}

	@Override
	public int readUnsignedShort() throws IOException {
		int s = readShort();
		return (s & 0xFFFF);
	}

	@Override
	public int skipBytes(int n) throws IOException {
		// Skips at most the bytes left in the payload. For example, with length 10, the cursor 7
		// bytes in and n = 5, it skips 3 and returns 3.
		int at = this.pointer - this.offset;
		int toSkip = Math.min(n, this.length - at);
		pointer += toSkip;
		return toSkip;
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		if (buffer == null)
			throw new NullPointerException("null buffer");
		
		// Room is measured to the end of the whole array, not to offset + length.
		int remain = this.buffer.length - pointer;
		
		if (remain < buffer.length)
			throw new IOException("not enough room in buffer");
		
		System.arraycopy(buffer, 0, this.buffer, pointer, buffer.length);
		pointer += buffer.length;
		length = pointer - offset;
	}

	@Override
	public void write(int b) throws IOException {
		if (pointer >= buffer.length)
			throw new IOException("not enough room in buffer");
	
		buffer[pointer++] = (byte)b;
		// length tracks the end of the last write. For example, with offset 2, writing one byte at
		// pointer 2 gives length 1.
		length = pointer - offset;
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		if (buffer == null)
			throw new NullPointerException("null buffer argument");
		
		if ((offset < 0) || (length < 0) || ((offset + length) > buffer.length))
			throw new IndexOutOfBoundsException("invalid offset or count");
		
		int remain = this.buffer.length - pointer;
		
		if (remain < length)
			throw new IOException("not enough room in buffer");
		
		System.arraycopy(buffer, offset, this.buffer, pointer, length);
		pointer += length;
		this.length = pointer - this.offset;
	}

	@Override
	public void writeBoolean(boolean val) throws IOException {
		writeByte(val ? 1 : 0);
	}

	@Override
	public void writeByte(int val) throws IOException {
		this.write(val);
	}

	@Override
	public void writeBytes(String str) throws IOException {
		throw new IOException("not implemented in MIDP");
	}

	@Override
	public void writeChar(int val) throws IOException {
		// Writes the high byte first.
		if (buffer.length - pointer < 2)
			throw new IOException("not enough room in buffer");
			
		buffer[pointer++] = (byte)(val >> 8);
		buffer[pointer++] = (byte)(val);
		length = pointer - offset;
	}

	@Override
	public void writeChars(String str) throws IOException {
		// Each char takes two bytes. If room runs out partway through, the chars already written
		// stay in the buffer when the exception is thrown.
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			writeChar(ch);
		}
	}

	@Override
	public void writeDouble(double val) throws IOException {
		long bits = Double.doubleToLongBits(val);
		writeLong(bits);
	}

	@Override
	public void writeFloat(float val) throws IOException {
		int bits = Float.floatToIntBits(val);
		writeInt(bits);
	}

	@Override
	public void writeInt(int val) throws IOException {
		if (buffer.length - pointer < 4)
			throw new IOException("not enough room in buffer");
			
		buffer[pointer++] = (byte)(val >> 24);
		buffer[pointer++] = (byte)(val >> 16);
		buffer[pointer++] = (byte)(val >> 8);
		buffer[pointer++] = (byte)(val);
		length = pointer - offset;
	}

	@Override
	public void writeLong(long val) throws IOException {
		int remain = buffer.length - pointer;
		
		if (remain < 8)
			throw new IOException("not enough room in buffer");
			
		buffer[pointer++] = (byte)(val >> 56);
		buffer[pointer++] = (byte)(val >> 48);
		buffer[pointer++] = (byte)(val >> 40);
		buffer[pointer++] = (byte)(val >> 32);
		buffer[pointer++] = (byte)(val >> 24);
		buffer[pointer++] = (byte)(val >> 16);
		buffer[pointer++] = (byte)(val >> 8);
		buffer[pointer++] = (byte)(val);
		length = pointer - offset;
	}

	@Override
	public void writeShort(int val) throws IOException {
		if (buffer.length - pointer < 2)
			throw new IOException("not enough room in buffer");
			
		buffer[pointer++] = (byte)(val >> 8);
		buffer[pointer++] = (byte)(val);
		length = pointer - offset;
	}

	@Override
	public void writeUTF(String str) throws IOException {
		// Writes a two-byte big-endian byte count, then the UTF-8 bytes. readUTF reads the same
		// layout.
		byte[] bytes = str.getBytes("utf8");
		int len = bytes.length;
		int needed = len + 2;
		int remain = buffer.length - pointer;

		if (remain < needed)
			throw new IOException("not enough room in buffer");
		
		buffer[pointer++] = (byte)(len >> 8);
		buffer[pointer++] = (byte)(len);
		
		System.arraycopy(bytes, 0, buffer, pointer, len);
		pointer += len;
		length = pointer - offset;
	}
	
    private void extractHostAndPortFromAddress() throws IOException {
        String port_s;
        String address = this.address;

        if (!address.startsWith("datagram:"))
            throw new IllegalArgumentException("invalid protocol in : " + this.address);
        
        address = address.substring("datagram:".length());

        if (!address.startsWith("//"))
            throw new IllegalArgumentException("invalid host in: " + this.address);

        address = address.substring("//".length());
        int colon = address.indexOf(':');
        String host;
        
        if (colon < 0) { // no colon 
            host = address;
            port = -1;
        } else {
            if(colon > 0) {
                host = address.substring(0,colon);
            } else { // empty host
                host = null;
            }
            port_s = address.substring(colon + 1);

            try {
                port = Integer.parseInt (port_s);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("invalid port in: " + this.address);
            }
        }

        if (host != null) {
            // An unresolvable host throws UnknownHostException, which is an IOException.
            inetAddress = InetAddress.getByName(host);
        }
    }

    InetAddress getInetAddress () {
        return inetAddress;
    }

    int getPort () {
        return port;
    }

    void setInetAddressAndPort(InetAddress address, int port){
        inetAddress = address;
        this.port = port;
        String uri = "datagram://" + address.getHostAddress();
        if (port > 0){
        	uri = uri + ":" + port;
        }
        this.address = uri;
    }

    /**
     * Sets the absolute buffer index that the next read or write will use.
     */
    void setPointer(int value) {
    	pointer = value;
    }
}
