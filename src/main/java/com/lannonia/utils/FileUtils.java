/*
 * Static helpers for temporary directories, recursive deletion, stream copying and slash-separated
 * path strings. The path-string helpers split only on '/' and '.', not on the platform separator,
 * and never touch the file system; createTempDir, recursiveDelete and makePackageDir do.
 */
package com.lannonia.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class FileUtils
{
	/**
	 * Create a new, empty directory in the system's temporary directory.
     * @return the temporary directory object
     * @throws IOException failed to create the temp directory
	 */
	public static File createTempDir() throws IOException
    {
        File sysTempDir = new File( System.getProperty( "java.io.tmpdir" ) );

        File newTempDir;
        int attemptCount = 0;
        do
        {
            attemptCount++;
            // Gives up on the tenth pass, after nine random names in a row already existed.
            if (attemptCount > 9)
                throw new IOException( "The highly improbable has occurred! Failed to create a unique temporary directory after 9 attempts." );

            String dirName = UUID.randomUUID().toString();
            newTempDir = new File( sysTempDir, dirName );
        } while( newTempDir.exists() );

        // mkdirs also creates any missing parent directories; a false result becomes an
        // IOException.
        if ( !newTempDir.mkdirs() )
        {
            throw new IOException( "Failed to create temp dir named " + newTempDir.getAbsolutePath() );
        }
        return newTempDir;
    }

	/**
	 * Deletes children depth-first and stops at the first failure, returning false and leaving the
	 * remaining files in place.
	 */
	public static boolean recursiveDelete( File fileOrDir )
	{
        if ( fileOrDir.isDirectory() )
		{
			for ( File innerFile : fileOrDir.listFiles() )
			{
				if ( !recursiveDelete( innerFile ) )
                    return false;
			}
		}
        return fileOrDir.delete();
	}
	
	/**
	 * Copies in 1 KB chunks until end of stream; neither stream is flushed or closed here.
	 */
	public static void copyFile( InputStream in, OutputStream out ) throws IOException
	{
		byte[] buffer = new byte[1024];
		for ( ;; )
		{
			int read = in.read( buffer );
			if ( read < 0 )
				break;
			out.write( buffer, 0, read );
		}
	}

	/**
	 * Returns the number of bytes read, which is below buffer.length only if the stream ended
	 * first; an empty buffer returns 0 without reading.
	 */
	public static int copyBuffer( InputStream dis, byte[] buffer ) throws IOException
	{
		int length = buffer.length;
		int offset = 0;
		for ( ;; )
		{
			if ( length <= 0 )
				break;
			int read = dis.read( buffer, offset, length );
			if ( read < 0 )
				break;
			offset += read;
			length -= read;
		}
		return offset;
	}
	public static String justFileName( String pathName )
	{
		String result = pathName;
		// Only '/' counts as a separator: "a/b/c.txt" gives "c.txt", and a name with no '/' comes
		// back unchanged.
		int last = result.lastIndexOf( '/' );
		if ( last >= 0 )
		{
			result = result.substring( last + 1);
		}
		return result;
	}
	public static String filePrefix( String fileName )
	{
		// Cuts at the last dot: "a.tar.gz" gives "a.tar", and fileSuffix gives "gz"; with no dot,
		// this returns the whole name and fileSuffix returns "".
		int lastDot = fileName.lastIndexOf( '.' );
		if ( lastDot >= 0 )
		{
			fileName = fileName.substring( 0, lastDot );
		}
		return fileName;
	}
	 
	public static String fileSuffix( String fileName )
	{
		String result = "";
		int lastDot = fileName.lastIndexOf( '.' );
		if ( lastDot >= 0 )
		{
			result = fileName.substring( lastDot + 1 );
		}
		return result;
	}
	
	public static String mergeRelativePath( String fullPath, String relativePath )
	{
		String result;
		// A relativePath starting with '/' is returned as is; otherwise ("a/", "c.jar") gives
		// "a/c.jar", and a fullPath with no '/' adds nothing, so ("b.jad", "c.jar") gives "c.jar".
		if ( relativePath.length() > 0 && relativePath.charAt( 0 ) == '/' )
		{
			result = relativePath;
		}
		else
		{
			StringBuffer buf = new StringBuffer();
			if ( fullPath.length() > 0 )
			{
				if ( fullPath.charAt( fullPath.length() - 1 ) == '/' )
				{
					buf.append( fullPath );
				}
				else
				{
					int last = fullPath.lastIndexOf( '/' );
					if ( last >= 0 )
					{
						buf.append( fullPath.substring( 0, last + 1 ) );
					}
				}
			}
			buf.append( relativePath );
			result = buf.toString();
		}
		return result;
	}

	public static File makePackageDir( File baseDir, String packageName )
	{
		// "com.x.y" maps to baseDir/com/x/y; the mkdirs result is ignored, so an existing
		// directory is fine.
		String packageDirName = packageName.replace( '.', '/' );
		File packageDir = new File( baseDir, packageDirName );
		packageDir.mkdirs();
		return packageDir;
	}
}
