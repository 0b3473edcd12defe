/*
 * Exercises the FileConnection objects that Connector.open returns, running on Robolectric's file
 * system and content resolver. Each test first starts the program through the FakeCallStart rule.
 * It then takes the private directory URL from the fileconn.dir.private system property, and most
 * URLs are built by appending to it. The tests cover the roots and their system properties, the
 * file lifecycle from create to delete, gallery URLs served by a fake MediaStore provider,
 * escaping between URLs and paths, wildcard filters in list, and the checks on access mode and
 * closed connections.
 */
package com.lannonia.droidbridge.device.android.file;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lannonia.droidbridge.MidpTestRunner;
import com.lannonia.droidbridge.device.FakeCallStart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.microedition.io.Connector;
import javax.microedition.io.file.ConnectionClosedException;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.io.file.IllegalModeException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(MidpTestRunner.class)
public class FileConnectionTest {

	/** The phone's image gallery: rows of (id, title, mime type), each with the bytes written to its uri. */
	public static class ImagesProvider extends ContentProvider {
		/**
		 * Rows are kept by position, and a row's uri id is its index plus one. delete sets a row
		 * to null instead of removing it, so the ids of later rows stay the same.
		 */
		private final List<ContentValues> mRows = new ArrayList<ContentValues>();

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			mRows.add(values);
			// The id is the row count after adding, so the first insert gets id 1 and the second
			// gets id 2.
			Uri image = ContentUris.withAppendedId(uri, mRows.size());
			// Both stream suppliers share this buffer, so bytes written through the output stream
			// can be read back later.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Robolectric's resolver opens content streams from here
			shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(image, () -> bytes);
			// Each read gets a fresh stream over a snapshot of the bytes written so far.
			shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(image,
					() -> new ByteArrayInputStream(bytes.toByteArray()));
			return image;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "title", "mime_type" });
			for (int i = 0; i < mRows.size(); i++) {
				ContentValues row = mRows.get(i);
				// Only the first selection argument is used, and it must equal the title exactly.
				// Deleted rows are null and are skipped. The reported id i + 1 matches the id that
				// insert gave out.
				if (row != null && row.getAsString("title").equals(args[0]))
					c.addRow(new Object[] { i + 1, args[0], row.getAsString("mime_type") });
			}
			return c;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Turns the uri id back into a list index and blanks that row.
			mRows.set((int) ContentUris.parseId(uri) - 1, null);
			return 1;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private String mPrivate;

	@Rule
	public final FakeCallStart mStart = new FakeCallStart();

	@Before
	public void start() {
		// Read only after the rule has started the program, because JUnit rules wrap @Before
		// methods. listsRootsAndDirectoryProperties shows the value ends in a slash, so names are
		// appended directly.
		mPrivate = System.getProperty("fileconn.dir.private");
	}

	private static FileConnection open(String url, int mode) throws IOException {
		return (FileConnection) Connector.open(url, mode);
	}

	private static String read(FileConnection fc) throws IOException {
		InputStream in = fc.openInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		in.close();
		return out.toString("ISO-8859-1");
	}

	/**
	 * Sorting makes the comparison with List.of independent of the order list returns; the raw
	 * cast allows sorting the String elements.
	 */
	private static List<Object> sorted(Enumeration names) {
		List<Object> result = Collections.list(names);
		Collections.sort((List) result);
		return result;
	}

	@Test
	public void listsRootsAndDirectoryProperties() throws Exception {
		// Exactly two roots are expected: "/" first, then the memory card root, whose name is
		// taken from the enumeration itself.
		Enumeration roots = FileSystemRegistry.listRoots();
		assertEquals("/", roots.nextElement());
		String card = (String) roots.nextElement();
		assertFalse(roots.hasMoreElements());
		assertEquals("file:///" + card, System.getProperty("fileconn.dir.memorycard"));
		assertEquals("SD Card", System.getProperty("fileconn.dir.memorycard.name"));
		assertEquals("Root;SD Card", System.getProperty("fileconn.dir.roots.name"));
		assertEquals(Uri.fromFile(RuntimeEnvironment.getApplication().getFilesDir()) + "/", mPrivate);
		assertTrue(open("file:///" + card, Connector.READ).isDirectory());
		assertTrue(open("file:///" + "/", Connector.READ).isDirectory());
	}

	@Test
	public void createsWritesRenamesListsAndDeletes() throws Exception {
		// A directory URL ends in "/". Opening one that doesn't exist yet is allowed, and mkdir
		// then creates it.
		FileConnection dir = open(mPrivate + "docs/", Connector.READ_WRITE);
		assertFalse(dir.exists());
		dir.mkdir();
		FileConnection fc = open(mPrivate + "docs/a.txt", Connector.READ_WRITE);
		fc.create();
		OutputStream out = fc.openOutputStream();
		out.write("hello".getBytes());
		out.close();
		// Opening at offset fileSize(), here 5, appends after "hello". Opening at 0 and writing
		// one byte overwrites only the first byte, giving "Hello world", which is 11 bytes.
		out = fc.openOutputStream(fc.fileSize());
		out.write(" world".getBytes());
		out.close();
		out = fc.openOutputStream(0);
		out.write('H');
		out.close();
		assertEquals("Hello world", read(fc));
		assertEquals(11, fc.fileSize());
		// truncate(5) keeps the first five bytes, "Hello".
		fc.truncate(5);
		assertEquals("Hello", read(fc));
		// rename takes a bare name and keeps the file in the same directory; getName and getURL
		// then follow the new name.
		fc.rename("b.txt");
		assertEquals("b.txt", fc.getName());
		assertEquals(mPrivate + "docs/b.txt", fc.getURL());
		// A WRITE-only connection can also create files and make directories.
		open(mPrivate + "docs/c.dat", Connector.WRITE).create();
		open(mPrivate + "docs/sub/", Connector.WRITE).mkdir();
		// Directories are listed with a trailing slash. The "*.txt" filter drops c.dat and sub/.
		assertEquals(List.of("b.txt", "c.dat", "sub/"), sorted(dir.list()));
		assertEquals(List.of("b.txt"), sorted(dir.list("*.txt", false)));
		// 5 is the size of b.txt, since c.dat is empty and false leaves out subdirectories.
		assertEquals(5, dir.directorySize(false));
		fc.delete();
		assertFalse(fc.exists());
		// After delete, fileSize returns -1 instead of throwing.
		assertEquals(-1, fc.fileSize());

		// On a READ connection, both writing and deleting throw IllegalModeException.
		FileConnection reading = open(mPrivate + "docs/c.dat", Connector.READ);
		try {
			reading.openOutputStream();
			fail("a READ connection writes");
		} catch (IllegalModeException expected) {
		}
		try {
			reading.delete();
			fail();
		} catch (IllegalModeException expected) {
		}
	}

	@Test
	public void writesAndReadsGalleryImage() throws Exception {
		// Registers ImagesProvider under the MediaStore authority, so queries and inserts on
		// gallery uris reach it.
		Robolectric.setupContentProvider(ImagesProvider.class, MediaStore.AUTHORITY);
		// A URL under C:/DATA/IMAGES/ is a gallery image. Here a WRITE connection opens its output
		// stream without calling create first.
		String url = "file:///C:/DATA/IMAGES/shot.png";
		FileConnection fc = open(url, Connector.WRITE);
		OutputStream out = fc.openOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		fc.close();
		fc = open(url, Connector.READ);
		assertEquals("\u0089PNG", read(fc));
		// On this gallery path any IOException is accepted, not only IllegalModeException.
		try {
			fc.openOutputStream();
			fail("a READ connection writes");
		} catch (IOException expected) {
		}
		// a one-letter name; the gallery reads its own copy of the bytes
		fc = open("file:///C:/DATA/IMAGES/a.jpg", Connector.READ_WRITE);
		out = fc.openOutputStream();
		out.write("JFIF".getBytes());
		out.close();
		// A READ_WRITE connection reads back what it just wrote through that same connection.
		assertEquals("JFIF", read(fc));
	}

	@Test
	public void mapsUrlsToPathsAndNames() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		new File(files, "my dir").mkdir();
		// A space in a name is %20 in the URL. getName decodes it, getURL keeps it escaped, and
		// getPath gives the parent directory's path with a trailing slash.
		FileConnection dir = open(mPrivate + "my%20dir/", Connector.READ);
		assertTrue(dir.isDirectory());
		assertEquals("my dir/", dir.getName());
		assertEquals(files.getPath() + "/", dir.getPath());
		assertEquals(mPrivate + "my%20dir/", dir.getURL());
		// the "/" root, as "file:///" + root + path
		assertTrue(open("file:////" + files.getPath().substring(1) + "/my%20dir/", Connector.READ).exists());
		// ".." moves the connection to the parent, so its name becomes the files directory's own
		// name plus "/".
		dir.setFileConnection("..");
		assertEquals(files.getName() + "/", dir.getName());
	}

	@Test
	public void filtersMatchWholeNamesWithWildcards() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// Each name tests one edge: text after ".txt", upper case, a leading dot, and parentheses.
		for (String name : new String[] { "a.txt", "a.txt.bak", "B.TXT", ".h.txt", "x(1).txt" })
			new File(files, name).createNewFile();
		FileConnection dir = open(mPrivate, Connector.READ);
		// A filter must match the whole name and is case-sensitive. a.txt.bak and B.TXT fail
		// "*.txt", and .h.txt appears only when hidden files are included.
		assertEquals(List.of("a.txt", "x(1).txt"), sorted(dir.list("*.txt", false)));
		assertEquals(List.of(".h.txt", "a.txt", "x(1).txt"), sorted(dir.list("*.txt", true)));
		assertEquals(List.of("a.txt", "a.txt.bak"), sorted(dir.list("a*", false)));
		// Parentheses in a filter are literal characters, not pattern syntax.
		assertEquals(List.of("x(1).txt"), sorted(dir.list("x(1).txt", false)));
	}

	@Test
	public void modesAndClosedConnectionsAreEnforced() throws Exception {
		FileConnection fc = open(mPrivate + "m.txt", Connector.WRITE);
		fc.create();
		// Calling create on a file that already exists throws IOException.
		try {
			fc.create();
			fail("the file exists");
		} catch (IOException expected) {
		}
		// exists and openInputStream both need read access, so a WRITE connection gets
		// IllegalModeException.
		try {
			fc.exists();
			fail("a WRITE connection reads");
		} catch (IllegalModeException expected) {
		}
		try {
			fc.openInputStream();
			fail();
		} catch (IllegalModeException expected) {
		}
		try {
			// openOutputStream on a missing file throws IOException instead of creating the file.
			open(mPrivate + "none.txt", Connector.WRITE).openOutputStream();
			fail("no such file");
		} catch (IOException expected) {
		}
		// After close, isOpen is false and further calls throw ConnectionClosedException.
		fc.close();
		assertFalse(fc.isOpen());
		try {
			fc.delete();
			fail();
		} catch (ConnectionClosedException expected) {
		}
	}
}
