/*
 * Wraps one zip entry's stream and counts down the entry's uncompressed size as bytes are read, so
 * available() reports what is left. Bulk reads keep reading until the requested length is filled,
 * so a short count means the entry has ended. The first mark call puts a BufferedInputStream in
 * front of the raw stream, and all later reads go through it so reset can rewind; the remaining
 * count is saved and restored along with it.
 */
package com.lannonia.utils;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipEntryInputStream extends InputStream
{
    private InputStream mIn;
    private InputStream mBufIn;
    private int mAmountRemain;
    private int mSavedAmountRemain;

    public ZipEntryInputStream( ZipFile zip, String name ) throws IOException
    {
        ZipEntry entry = zip.getEntry( name );
        if ( entry == null )
        {
            throw new FileNotFoundException( "entry not found in zip" );
        }
        mIn = zip.getInputStream( entry );
        if ( mIn == null )
        {
            throw new IOException( "cannot get input stream for entry: " + name );
        }
        // ZipEntry.getSize returns -1 when the size is unknown, and the countdown starts from
        // whatever value it gives.
        mAmountRemain = (int)entry.getSize();
    }
    public int read() throws IOException
    {
        // Once mark has created mBufIn, reading mIn directly would skip the buffer and make reset
        // lose data, so reads always prefer mBufIn.
        InputStream in = mBufIn != null ? mBufIn : mIn;
        int res = in.read();
        if ( res >= 0 )
            --mAmountRemain;
        return res;
    }
    public int read(byte[] b, int off, int len) throws IOException
    {
        InputStream in = mBufIn != null ? mBufIn : mIn;
        int res = in.read( b, off, len );
        if ( res >= 0 )
        {
            if ( res != len )
            {
                // short read: keep reading until the requested length is filled or the stream ends
                mAmountRemain -= res;
                int result = res, remain = len - res;
                int aoffset = off + res;
                while ( remain > 0 )
                {
                    int read = in.read( b, aoffset, remain );
                    // End of stream after some bytes stops the loop but still returns the partial
                    // count, so -1 comes back only when the very first read hit the end.
                    if ( read < 0 )
                        break;
                    mAmountRemain -= read;
                    remain -= read;
                    aoffset += read;
                    result += read;
                }
                res = result;
            }
            else
                mAmountRemain -= res;
        }
        return res;
    }

    public int available()
    {
        return mAmountRemain;
    }
    public synchronized void mark( int readlimit )
    {
        if ( mBufIn == null )
        {
            // readlimit also sets the initial buffer size; a later mark with a larger limit reuses
            // this stream, which BufferedInputStream grows as needed.
            mBufIn = new BufferedInputStream( mIn, readlimit );
        }
        mBufIn.mark( readlimit );
        mSavedAmountRemain = mAmountRemain;
    }

    public synchronized void reset() throws IOException
    {
        // reset without an earlier mark fails, because the raw zip stream cannot rewind.
        if ( mBufIn == null )
            throw new IOException( "mark never called" );
        mBufIn.reset();
        mAmountRemain = mSavedAmountRemain;
    }
    
    public void close() throws IOException
    {
        // closing the raw entry stream releases its inflater; mBufIn only wraps it
        mIn.close();
    }

    public boolean markSupported()
    {
        return true;
    }
}
