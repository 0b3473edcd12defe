/*
 * Writes ints and shorts low byte first, the layout BinaryInputStream reads back; write(int) keeps
 * only the low eight bits of each shifted value.
 */
package com.lannonia.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BinaryOutputStream extends FilterOutputStream
{
	public BinaryOutputStream( OutputStream out )
	{
		super( out );
	}

	public void writeInt( int val ) throws IOException 
	{
		write( val );
		write( val >> 8 );
		write( val >> 16 );
		write( val >> 24 );
	}

	public void writeShort( int val ) throws IOException 
	{
		write( val );
		write( val >> 8 );
	}

	/**
	 * Each char becomes two little-endian bytes, with no length prefix or terminator.
	 */
	public void writeChars( String str ) throws IOException
	{
		for ( int i = 0; i < str.length(); ++i )
		{
			writeShort( str.charAt( i ) );
		}
	}

	public void writeByte( int val ) throws IOException
	{
		write( val );
	}
}
