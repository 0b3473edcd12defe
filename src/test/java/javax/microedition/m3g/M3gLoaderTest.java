/*
 * Builds M3G files byte by byte and checks what the Loader makes of them. W writes little-endian
 * values into a 4 KiB buffer, and obj, section and file wrap raw records in the object, section
 * and file framing, each one inside the next. scene() puts ten linked objects into three sections,
 * the middle one deflated, behind a header section. checkScene then follows the references the
 * loader resolved. The other tests feed the loader one record, or files that are wrong at one
 * point each, and expect an IOException.
 */
package javax.microedition.m3g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.Adler32;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lannonia.droidbridge.MidpTestRunner;
import com.lannonia.utils.BinaryInputStream;

/** Loader logs through android.util.Log, so javax.microedition runs inside the Robolectric sandbox. */
@RunWith(MidpTestRunner.class)
public class M3gLoaderTest {

	/** Little-endian writer for scene bytes. */
	static final class W {
		/**
		 * Writing more than 4096 bytes throws BufferOverflowException; bytes() copies only the
		 * part written so far, up to position().
		 */
		final ByteBuffer b = ByteBuffer.allocate(1 << 12).order(ByteOrder.LITTLE_ENDIAN);
		/**
		 * Each int is cut to its low 8 bits, so 255 and -1 give the same byte.
		 */
		W b(int... v) { for (int x : v) b.put((byte) x); return this; }
		W i(int... v) { for (int x : v) b.putInt(x); return this; }
		W f(float... v) { for (float x : v) b.putFloat(x); return this; }
		W w(byte[]... v) { for (byte[] x : v) b.put(x); return this; }
		byte[] bytes() { return Arrays.copyOf(b.array(), b.position()); }
	}

	/** Object3D part with no tracks and no parameters, then an empty Transformable and a default Node. */
	static W node() {
		return new W().i(0, 0, 0).b(0, 0).b(1, 1, 255).i(-1).b(0);
	}

	/**
	 * An object is framed as a type byte, then the record's length as a little-endian int, then
	 * the record.
	 */
	static byte[] obj(int type, W data) {
		byte[] d = data.bytes();
		return new W().b(type).i(d.length).w(d).bytes();
	}

	/**
	 * Objects are concatenated in order, so their position in the file gives their index, starting
	 * after the header section's object.
	 */
	static byte[] section(boolean zip, byte[]... objects) {
		byte[] data = new W().w(objects).bytes();
		byte[] payload = data;
		if (zip) {
			Deflater d = new Deflater();
			d.setInput(data);
			d.finish();
			byte[] out = new byte[data.length + 64];
			// Deflater's default output carries a zlib header; the 64 spare bytes leave room for
			// records that barely compress, and deflate returns how many bytes it wrote.
			payload = Arrays.copyOf(out, d.deflate(out));
		}
		// The scheme byte, two length ints and the closing checksum add 13 bytes to the payload;
		// the second length is always the uncompressed size. An 8-byte payload gives 21.
		byte[] head = new W().b(zip ? 1 : 0).i(13 + payload.length, data.length).w(payload).bytes();
		Adler32 sum = new Adler32();
		sum.update(head);
		// The checksum covers the whole section up to itself and is stored as a little-endian int.
		return new W().w(head).i((int) sum.getValue()).bytes();
	}

	/**
	 * Every file starts with the file identifier and an uncompressed header section holding one
	 * object of type 0, followed by the given sections.
	 */
	static byte[] file(byte[]... sections) {
		return new W().w(Loader.M3G_FILE_ID, section(false, obj(0, new W().b(1, 0, 0).i(0, 0).b('t', 0))))
				.w(sections).bytes();
	}

	/** Camera 2, background 3, vertex array 4, vertex buffer 5, strips 6 | zipped: material 7, appearance 8, mesh 9 | group 10, world 11. */
	static byte[] scene() {
		byte[] camera = obj(Loader.CAMERA, new W().i(0, 0, 0).b(1).f(0, 0, 5, 1, 1, 1, 0, 0, 0, 0).b(0)
				.b(1, 1, 255).i(-1).b(0).b(Camera.PERSPECTIVE).f(90, 2, 1, 10));
		byte[] background = obj(Loader.BACKGROUND, new W().i(0, 0, 0).b(0x10, 0x20, 0x30, 0xFF).i(0)
				.b(Background.BORDER, Background.REPEAT).i(0, 0, 8, 8).b(1, 0));
		// delta encoded shorts: (0,0,0), (10,0,0), (0,10,0)
		byte[] positions = obj(Loader.VERTEX_ARRAY, new W().i(0, 0, 0).b(2, 3, 1).b(3, 0)
				.b(0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0xF6, 0xFF, 10, 0, 0, 0));
		byte[] vertices = obj(Loader.VERTEX_BUFFER, new W().i(0, 0, 0).b(255, 255, 255, 255).i(4).f(0, 0, 0, 1).i(0, 0, 0));
		byte[] strips = obj(Loader.TRIANGLE_STRIP_ARRAY, new W().i(0, 0, 0).b(0x81).i(3).b(0, 1, 2).i(1, 3));
		byte[] material = obj(Loader.MATERIAL, new W().i(0, 0, 0).b(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13).f(20).b(1));
		byte[] appearance = obj(Loader.APPEARANCE, new W().i(0, 0, 0).b(-2).i(0, 0, 0, 7, 0));
		byte[] mesh = obj(Loader.MESH, new W().i(7, 0, 1, 5, 2).b('h', 'i').b(1).f(1, 2, 3, 1, 1, 1, 90, 0, 0, 1).b(0)
				.b(1, 0, 0x80).i(3).b(0).i(5, 1, 6, 8));
		byte[] group = obj(Loader.GROUP, node().i(1, 9));
		byte[] world = obj(Loader.WORLD, node().i(2, 10, 2, 2, 3));
		return file(section(false, camera, background, positions, vertices, strips),
				section(true, material, appearance, mesh), section(false, group, world));
	}

	/**
	 * The returned array holds the header object at index 0, so file object n sits at index n - 1:
	 * the camera (2) at 1 and the world (11) at 10.
	 */
	static void checkScene(Object3D[] objects) {
		assertEquals(11, objects.length);
		World world = (World) objects[10];
		Camera camera = (Camera) objects[1];
		// Reference ints in the records are object indices, and the loader turns them into the
		// objects built earlier.
		assertSame(camera, world.mActiveCamera);
		assertSame(world, camera.getParent());
		assertEquals(0xFF102030, world.mBackground.getColor());
		assertNull(world.mBackground.getImage());
		Group group = (Group) world.mChildren.get(0);
		Mesh mesh = (Mesh) group.mChildren.get(0);
		assertSame(group, mesh.getParent());
		// the node part of the record survives: alpha 0x80, scope 3, picking off
		assertEquals(0x80 / 255f, mesh.getAlphaFactor(), 1e-6);
		assertEquals(3, mesh.getScope());
		assertFalse(mesh.isPickingEnabled());
		assertEquals(7, mesh.mUserID);
		assertArrayEquals("hi".getBytes(), mesh.mUserParameters.get(5));
		float[] v = new float[4];
		mesh.getVertexBuffer().mPositions.getVertex(2, v);
		// The delta encoded positions add up, so vertex 2 is (0,10,0). The fourth slot stays 0
		// because the array has three components.
		assertArrayEquals(new float[] { 0, 10, 0, 0 }, v, 0);
		assertArrayEquals(new int[] { 0, 1, 2 }, ((TriangleStripArray) mesh.getIndexBuffer(0)).mIndices);
		assertEquals(-2, mesh.getAppearance(0).getLayer());
		assertEquals(20f, mesh.getAppearance(0).getMaterial().getShininess(), 0);
		assertEquals(0x0B0C0D, mesh.getAppearance(0).getMaterial().getColor(Material.SPECULAR));
		float[] params = new float[4];
		assertEquals(Camera.PERSPECTIVE, camera.getProjection(params));
		assertArrayEquals(new float[] { 90, 2, 1, 10 }, params, 0);
	}

	@Test
	public void loadsSceneFromResourceAndFromBytes() throws Exception {
		byte[] scene = scene();
		// Three junk bytes come before the file, and the offset 3 tells load where the file
		// begins.
		checkScene(Loader.load(new W().b(7, 7, 7).w(scene).bytes(), 3));
		// The file is written next to robolectric.properties so that it is on the classpath as a
		// root resource; the finally deletes it even when a check fails.
		File dir = new File(M3gLoaderTest.class.getResource("/robolectric.properties").toURI()).getParentFile();
		File res = new File(dir, "m3g-loader-test.m3g");
		try (FileOutputStream out = new FileOutputStream(res)) {
			out.write(scene);
		}
		try {
			checkScene(Loader.load("/m3g-loader-test.m3g"));
		} finally {
			res.delete();
		}
	}

	@Test
	public void aShortStartIndexIsUnsigned() throws IOException {
		// The start index 0x40, 0x9C read little-endian is 0x9C40 = 40000. Read as a signed short
		// it would be -25536.
		byte[] strips = new W().i(0, 0, 0).b(2).b(0x40, 0x9C).i(1, 3).bytes();
		TriangleStripArray array = new TriangleStripArray(
				new BinaryInputStream(new ByteArrayInputStream(strips)), strips.length, new Vector<Object3D>());
		assertEquals(40000, array.mStartIndex);
	}

	@Test
	public void brokenFilesFailWithIOException() {
		byte[] bg = obj(Loader.BACKGROUND, new W().i(0, 0, 0).b(0, 0, 0, 0).i(0).b(32, 32).i(0, 0, 0, 0).b(1, 1));
		byte[] good = file(section(false, bg));
		byte[] badId = good.clone();
		// Index 1 lies inside the file identifier.
		badId[1] = 'X';
		byte[] zippedHeader = good.clone();
		// Index 12 is the first byte after the 12-byte identifier, the header section's scheme
		// byte, so this marks the header as deflated.
		zippedHeader[12] = 1;
		byte[] badScheme = file(section(false, bg));
		// The last section is scheme (1), total length (4), uncompressed length (4), record,
		// checksum (4), so length minus record minus 13 is its scheme byte; 2 is neither scheme
		// used here.
		badScheme[good.length - bg.length - 13] = 2;
		byte[] badLength = file(section(false, bg));
		// Twelve bytes before the record is the low byte of the section's total length, so the
		// declared length becomes one byte too long.
		badLength[good.length - bg.length - 12]++;
		byte[] zipped = section(true, bg);
		byte[] zipBroken = file(zipped);
		// The section's payload starts 9 bytes in, after the scheme and two lengths, so this
		// spoils the first byte of the zlib stream.
		zipBroken[zipBroken.length - zipped.length + 9] ^= 0x55; // zlib header
		byte[][] broken = { badId, zippedHeader, badScheme, badLength, zipBroken,
				file(section(false, Arrays.copyOf(bg, bg.length - 2))), // object runs past its section
				Arrays.copyOf(good, good.length - 6), // truncated section
				Arrays.copyOf(good, 12), // no header section
				file(section(false, obj(Loader.WORLD, node().i(0, 0, 99)))), // reference to an object not loaded yet
				file(section(false, obj(Loader.EXTERNAL_REFERENCE, new W().b('x', 0)))) };
		// Each case must throw IOException. Any other exception fails the test, and the loop index
		// in the message names the file that loaded.
		for (int i = 0; i < broken.length; i++) {
			try {
				Loader.load(broken[i], 0);
				fail("file " + i + " loaded");
			} catch (IOException expected) {
			}
		}
	}
}
