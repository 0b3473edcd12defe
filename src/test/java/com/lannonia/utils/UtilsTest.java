/*
 * Checks two helpers. Merging a relative name with a full path must replace the last segment of
 * the path, and FileUtils and the droidbridge Utils must give the same result. Reading from a
 * ZipEntryInputStream must fail once that stream is closed.
 */
package com.lannonia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aRelativeNameIsMergedBesideTheFileOfAFullPath() {
        // "/suite/game.jad" with "game.jar" gives "/suite/game.jar": the relative name replaces
        // whatever follows the last slash.
        assertEquals("/suite/game.jar", FileUtils.mergeRelativePath("/suite/game.jad", "game.jar"));
        assertEquals("/suite/game.jar",
                com.lannonia.droidbridge.common.util.Utils.mergeRelativePath("/suite/game.jad", "game.jar"));
    }

    @Test
    public void closingAnEntryStreamClosesTheEntry() throws Exception {
        File jar = tmp.newFile("midlet.jar");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new ZipEntry("a.txt"));
        out.write("abc".getBytes());
        out.close();
        ZipFile zip = new ZipFile(jar);
        ZipEntryInputStream in = new ZipEntryInputStream(zip, "a.txt");
        // read returns the first byte of the entry written above as an int, so it compares equal
        // to 'a'.
        assertEquals('a', in.read());
        in.close();
        // After close, a read must throw IOException; a returned byte or -1 fails the check.
        try {
            in.read();
            fail("read after close");
        } catch (IOException expected) {
        }
        // The ZipFile is closed here, after the entry stream, so the temporary jar is released.
        zip.close();
    }
}
