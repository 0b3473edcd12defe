/*
 * Reads little-endian binary values from a wrapped stream: 32-bit ints, unsigned 16-bit shorts,
 * single bytes, booleans, floats and fixed-length UTF-8 strings. Every multi-byte read goes
 * through the blocking read(byte[],int,int), which either delivers the full count or throws
 * EOFException. One scratch buffer is shared by all read methods and grows only when a request
 * needs more room.
 */
package com.lannonia.utils;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BinaryInputStream extends FilterInputStream
{
	private byte[] buffer;
	
	public BinaryInputStream( InputStream in )
	{
		super( in );
	}
	/**
	 * Unlike InputStream.read, this never returns a short count: it returns length or throws
	 * EOFException, so callers can decode the buffer without checking.
	 */
	public final int read( byte[] buffer, int offset, int length ) throws IOException
	{
		int nread = 0;
		while ( nread < length )
		{
			int nbytes = in.read( buffer, offset + nread, length - nread );
			if ( nbytes == -1 )
				throw new EOFException();
			nread += nbytes;
		}
		return nread;
	}
	public int readInt() throws IOException
	{
		if ( buffer == null || buffer.length < 4 )
			buffer = new byte[4];
		read( buffer, 0, 4 );
		int b0, b1, b2, b3;
		b0 = buffer[0] & 0xFF;
		b1 = buffer[1] & 0xFF;
		b2 = buffer[2] & 0xFF;
		b3 = buffer[3] & 0xFF;
		// Little-endian: bytes 01 00 00 00 give 1, and the & 0xFF masks stop bytes above 0x7F from
		// sign-extending.
		int val = (b3 << 24) + (b2 << 16) + (b1 << 8) + b0;
		return val;
	}
	
	public int readShort() throws IOException
	{
		if ( buffer == null || buffer.length < 4 )
			buffer = new byte[4];
		read( buffer, 0, 2 );
		int b0, b1;
		b0 = buffer[0] & 0xFF;
		b1 = buffer[1] & 0xFF;
		// The result is unsigned, 0..65535: bytes FF FF give 65535, not -1.
		int val = (b1 << 8) + b0;
		return val;
	}
	public byte readByte() throws IOException
	{
		int temp = in.read();
		if ( temp < 0 )
			throw new EOFException();
		return (byte)temp;
	}
	public int readUnsignedByte() throws IOException
	{
		int temp = in.read();
		if ( temp < 0 )
			throw new EOFException();
		return temp;
	}
	public boolean readBoolean() throws IOException
	{
	    int temp = in.read();
		if ( temp < 0 )
			throw new EOFException();
		return (temp != 0);
	}
	public final float readFloat() throws IOException 
	{
		return Float.intBitsToFloat( readInt() );
	}
    public String readUTFs( int dataLen ) throws IOException
    {
		// The buffer is sized one past dataLen to hold the terminator written below, which the
		// decoded string leaves out.
		if ( buffer == null || buffer.length < dataLen + 1 )
			buffer = new byte[dataLen + 1];
		read( buffer, 0, dataLen  );
		buffer[dataLen] = '\0';
		return new String( buffer, 0, dataLen, "UTF8" );
	}

}
