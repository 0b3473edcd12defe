/*
 * Writes a jar into a temporary folder from two minimal class files built by hand, runs a
 * JARPreprocessor with a JARScanner registered, and checks what the scanner's Analyzer found. It
 * checks the number of classes, the optional APIs used and the class names the Analyzer could not
 * place. classFile writes only the magic number, the version, a constant pool of paired name and
 * class entries, the flags, the this/super indices and zero counts, which is all the scan needs.
 */
package com.lannonia.utils.javaclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JARScannerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A class file of the given version whose constant pool names the given classes; the first is the class itself. */
    private static byte[] classFile(int major, int minor, String... classNames) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0xCAFEBABE);
        out.writeShort(minor);
        out.writeShort(major);
        // The constant pool count is the number of entries plus one. Each name adds a Utf8 entry
        // at 2i+1 and a Class entry at 2i+2 that points to it, so three names give a count of 7
        // and entries 1 to 6.
        out.writeShort(classNames.length * 2 + 1);
        for (int i = 0; i < classNames.length; i++) {
            out.writeByte(1);
            out.writeUTF(classNames[i]);
            out.writeByte(7);
            out.writeShort(i * 2 + 1);
        }
        // 0x21 is ACC_PUBLIC | ACC_SUPER.
        out.writeShort(0x21);
        // this_class is entry 2, the Class of the first name, and super_class is entry 4, the
        // Class of the second name.
        out.writeShort(2);
        out.writeShort(4);
        // Eight zero bytes stand for the four u2 counts: interfaces, fields, methods and
        // attributes.
        out.writeLong(0);
        return bytes.toByteArray();
    }

    @Test
    public void reportsOptionalApisAndUnknownClassesOfAJar() throws Exception {
        File jar = tmp.newFile("midlet.jar");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
        zip.putNextEntry(new ZipEntry("game/Main.class"));
        // The main class is version 46.0 and names an m3g class, its sibling Helper, two array
        // descriptors and one class outside any known package.
        zip.write(classFile(46, 0, "game/Main", "java/lang/Object", "javax/microedition/m3g/World",
                "game/Helper", "[I", "[Ljava/lang/String;", "org/other/Unknown"));
        zip.putNextEntry(new ZipEntry("game/Helper.class"));
        zip.write(classFile(45, 3, "game/Helper", "java/lang/Object", "javax/microedition/lcdui/Canvas"));
        zip.close();

        // The scanner must be registered before scan() so it sees each class entry.
        JARPreprocessor preprocessor = new JARPreprocessor(jar.getPath());
        JARScanner scanner = new JARScanner();
        preprocessor.addPreprocessor(scanner);
        preprocessor.scan();

        Analyzer analyzer = scanner.getAnalyzer();
        // There are two .class entries, so two classes are counted.
        assertEquals(2, analyzer.getNumClasses());
        // Only the m3g reference counts as an optional API. The lcdui Canvas used by Helper is not
        // reported.
        assertEquals(Arrays.asList(Analyzer.J2ME_API_JSR184_MOBILE_3D), analyzer.getUsedApis());
        // The unknown name is reported with a trailing ';'. The game classes, java/lang/Object and
        // the array descriptors are left out of the list.
        assertArrayEquals(new String[] { "org/other/Unknown;" }, analyzer.getUnknownClasses());
    }
}
