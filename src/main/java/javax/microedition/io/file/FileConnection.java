/*
 * Declares the operations on one file or directory reached through a stream connection. These
 * cover queries of existence, attributes and sizes and of the file system's space; changes such as
 * create, delete, mkdir, rename, truncate and the hidden, readable and writable flags; and
 * directory listing. Queries such as exists, canRead and lastModified declare no IOException,
 * while the changes, fileSize, directorySize and list do.
 */
package javax.microedition.io.file;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

/**
 * A connection to a file or directory opened with Connector.open("file:///...").
 */
public interface FileConnection extends StreamConnection
{
	long availableSize();

	boolean canRead();

	boolean canWrite();

	void create() throws IOException;

	void delete() throws IOException;

	long directorySize(boolean includeSubDirs) throws IOException;

	boolean exists();

	long fileSize() throws IOException;

	String getName();

	String getPath();

	String getURL();

	boolean isDirectory();

	boolean isHidden();

	boolean isOpen();

	long lastModified();

	Enumeration list() throws IOException;

	Enumeration list(String filter, boolean includeHidden) throws IOException;

	void mkdir() throws IOException;

	/**
	 * Unlike the inherited openOutputStream(), this one takes a byteOffset at which writing
	 * starts.
	 */
	OutputStream openOutputStream(long byteOffset) throws IOException;

	void rename(String newName) throws IOException;

	void setFileConnection(String fileName) throws IOException;

	void setHidden(boolean hidden) throws IOException;

	void setReadable(boolean readable) throws IOException;

	void setWritable(boolean writable) throws IOException;

	long totalSize();

	void truncate(long byteOffset) throws IOException;

	long usedSize();
}
