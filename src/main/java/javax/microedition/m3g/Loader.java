/*
 * Parses M3G scene data from a byte array or a named resource into an array of Object3D instances.
 * Both public entry points wrap the input in a BinaryInputStream and pass it to the private load.
 * That method checks the leading identifier bytes, then reads the file section by section through
 * one reused M3GSectionLoader. Each object in a section is built by createObject from its type
 * byte. Every built object is appended to a shared Vector that later constructors receive, so
 * references in the data can point back to objects already loaded, and the returned array keeps
 * load order.
 */
package javax.microedition.m3g;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.util.log.Logger;
import com.lannonia.utils.BinaryInputStream;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Loader {
    // Base common file format types
    static final int FILE_HEADER = 0;
    /**
     * Type values are read as the unsigned byte that leads each object record in a section, and
     * createObject maps each one to a constructor.
     */
    static final int EXTERNAL_REFERENCE = 255;
    // internal file format object types
    static final int ANIMATION_CONTROLLER = 1;
    static final int ANIMATION_TRACK = 2;
    static final int APPEARANCE = 3;
    static final int BACKGROUND = 4;
    static final int CAMERA = 5;
    static final int COMPOSITING_MODE = 6;
    static final int FOG = 7;
    static final int POLYGON_MODE = 8;
    static final int GROUP = 9;
    static final int IMAGE_2D = 10;
    static final int TRIANGLE_STRIP_ARRAY = 11;
    static final int LIGHT = 12;
    static final int MATERIAL = 13;
    static final int MESH = 14;
    static final int MORPHING_MESH = 15;
    static final int SKINNED_MESH = 16;
    static final int TEXTURE_2D = 17;
    static final int SPRITE = 18;
    static final int KEYFRAME_SEQUENCE = 19;
    static final int VERTEX_ARRAY = 20;
    static final int VERTEX_BUFFER = 21;
    static final int WORLD = 22;
    
    /**
     * Compared byte by byte with the first twelve bytes of the stream, and only an exact match
     * selects the M3G parser.
     */
    static final byte[] M3G_FILE_ID = {
            (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, // " JSR184“
            0x0D, 0x0A, 0x1A, 0x0A };

    /**
     * Checked only after the M3G identifier fails to match and the stream has been reset.
     */
    static final byte[] PNG_FILE_ID = {
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A }; // PNG
    
    public static Object3D[] load(byte[] data, int offset) throws IOException {
        Object3D[] objects = null;
        BinaryInputStream bis = new BinaryInputStream(new ByteArrayInputStream(data));
        // Identifier matching starts after the skipped offset bytes, not at data[0].
        bis.skip(offset);
        try {
            objects = Loader.load(bis);
        } catch (IOException e) {
            Logger.debug("Loader: load m3g file error");
            throw e;
        }
        return objects;
    }
    
    public static Object3D[] load(String name) throws IOException {
        Object3D[] objects = null;

        InputStream iStream = MIDLetManager.getResourceAsStream(Loader.class, name);
        
        try {
            BinaryInputStream bis = new BinaryInputStream(iStream);
  
            objects = Loader.load(bis);
        } catch (IOException e) {
            Logger.debug("Loader: load m3g file error");
            throw e;
        } finally {
            iStream.close();
        }
        return objects;
    }

    private static Object3D[] load(BinaryInputStream biStream) throws IOException {
        Object3D[] objects = null;

        // check file identifier
        byte[] buffer = new byte[256]; // buffer for file identifier comparing
        try {
            // On a match hasFileIdentifier has already consumed the identifier bytes, so the
            // stream is positioned at the first section.
            if (hasFileIdentifier(biStream, buffer, M3G_FILE_ID)) {
                objects = loadM3GFile(biStream, buffer);
            } else {
                biStream.reset(); // rewind the input stream
                if (hasFileIdentifier(biStream, buffer, PNG_FILE_ID)) {
                    objects = loadPNGFile(biStream, buffer);
                } else {
                    throw new IOException("Loader: the file identifier is not recognized");                    
                }
            }
        } catch (IOException e) {
            Logger.debug("Loader: load m3g file error");
            throw e;
        }
        
        return objects;
    }
    
    /**
     * Returns true only if a single read delivers exactly id.length bytes and each one equals the
     * matching id byte. A short read or an IOException yields false instead of propagating, and
     * only the first id.length bytes of buffer are used.
     */
    private static boolean hasFileIdentifier(BinaryInputStream biStream, byte[] buffer, byte[] id) {
        try {
            int readBytes = biStream.read(buffer, 0, id.length);
            if (readBytes == id.length) {
                for(int i = 0; i < id.length; i++){
                    if (buffer[i] != id[i]) {
                        return false;
                    }
                }
                return true;
            }
        } catch (IOException e) {
            Logger.debug("Loader: load m3g file error");
            e.printStackTrace();
        }
        return false;
    }
    
    private static Object3D[] loadM3GFile(BinaryInputStream biStream, byte[] buffer) throws IOException {
        Vector<Object3D> coll = new Vector<Object3D>();
        M3GSectionLoader secLoader = new M3GSectionLoader();

        // read file section by section
        int sectionIndex = 0;
        // At most 1000 sections are read, after which the loop ends and the objects collected so
        // far are returned.
        while (sectionIndex < 1000) { 
            sectionIndex++;
            try {
                secLoader.compressionScheme = -1; // stays -1 only if the file ends before this section
                // Compression is allowed only from the second section on, so a compressed first
                // section is rejected by the section loader.
                secLoader.load(biStream, sectionIndex > 1);
                // check correctness of the file
                if (secLoader.uncompressedLength < 0 ||
                        (sectionIndex == 1 && secLoader.uncompressedLength == 0)) {
                    // A negative length is rejected, and so is an empty first section, because the
                    // first section must hold the file header.
                    throw new IOException("Loader: file header section reading error"); 
                }
                
                // if the section contains any object
                if (secLoader.uncompressedLength != 0) {
                    // The reused section buffer can be longer than this section's data, so the
                    // stream is bounded to uncompressedLength.
                    BinaryInputStream objBis = new BinaryInputStream(new ByteArrayInputStream(secLoader.objectSection, 0, secLoader.uncompressedLength));
                    int count = 0;
                    // read the objects of the section one by one
                    while (count < secLoader.uncompressedLength) {
                        int objType = objBis.readUnsignedByte();
                        int objDataLen = objBis.readInt();
                        // The first section may contain only file header objects, and later
                        // sections may contain none.
                        if ((sectionIndex == 1 && objType != FILE_HEADER) ||
                             ((sectionIndex > 1) && objType == FILE_HEADER)) {
                            throw new IOException("Loader: file header section reading error"); 
                        }
                        // Each record is a one-byte type plus a four-byte length, hence the 5. For
                        // example, records with data lengths 12 and 20 move count from 0 to 17 to
                        // 42, ending the loop when uncompressedLength is 42.
                        count += 5;
                        // resolve and create the object
                        coll.add(createObject(objType, objBis, objDataLen, coll));
                        count += objDataLen;
                    }
                }
            } catch (EOFException e) { // end of file
                // An end of stream counts as a normal finish only between sections, where
                // compressionScheme is still -1. Any value of 0 or more means the stream ended
                // inside a section, and running out during the first section is always an error.
                if (sectionIndex == 1 || secLoader.compressionScheme >= 0)
                    throw new IOException("Loader: unexpected end of file");
                Logger.debug("Loader: the end of m3g file is reached successfully.");
                break;
            } catch (ClassCastException e) {
                Logger.debug("Loader: cannot resolve - unexpected object class");
                e.printStackTrace();
                break;
            }
        }

        return coll.toArray(new Object3D[coll.size()]);
    }

    private static Object3D[] loadPNGFile(BinaryInputStream biStream, byte[] buffer) throws IOException {
        throw new IOException("Loader.loadPNGFile is not implemented");
    }
    
    /**
     * Each constructor reads its own fields from bis, which sits just past the five-byte record
     * header, and receives objLen so it can check that the fields it read fit.
     */
    private static Object3D createObject(int objectType, BinaryInputStream bis,
            int objLen, Vector<Object3D> objects) throws IOException {
        Object3D object; 
        switch (objectType) {
        case FILE_HEADER:
            object = new FileHeaderObject(bis, objLen);
            break;
        case ANIMATION_CONTROLLER:
            object = new AnimationController(bis, objLen, objects);
            break;
        case ANIMATION_TRACK:
            object = new AnimationTrack(bis, objLen, objects);
            break;
        case APPEARANCE:
            object = new Appearance(bis, objLen, objects);
            break;
        case BACKGROUND:
            object = new Background(bis, objLen, objects);
            break;
        case CAMERA:
            object = new Camera(bis, objLen, objects);
            break;
        case COMPOSITING_MODE:
            object = new CompositingMode(bis, objLen, objects);
            break;
        case FOG:
            object = new Fog(bis, objLen, objects);
            break;
        case TRIANGLE_STRIP_ARRAY:
            object = new TriangleStripArray(bis, objLen, objects);
            break;
        case POLYGON_MODE:
            object = new PolygonMode(bis, objLen, objects);
            break;
        case GROUP:
            object = new Group(bis, objLen, objects);
            break;
        case IMAGE_2D:
            object = new Image2D(bis, objLen, objects);
            break;
        case TEXTURE_2D:
            object = new Texture2D(bis, objLen, objects);
            break;
        case LIGHT:
            object = new Light(bis, objLen, objects);
            break;
        case MATERIAL:
            object = new Material(bis, objLen, objects);
            break;
        case MESH:
            object = new Mesh(bis, objLen, objects);
            break;
        case MORPHING_MESH:
            object = new MorphingMesh(bis, objLen, objects);
            break;
        case SKINNED_MESH:
            object = new SkinnedMesh(bis, objLen, objects);
            break;
        case SPRITE:
            object = new Sprite3D(bis, objLen, objects);
            break;
        case KEYFRAME_SEQUENCE:
            object = new KeyframeSequence(bis, objLen, objects);
            break;
        case VERTEX_ARRAY:
            object = new VertexArray(bis, objLen, objects);
            break;
        case VERTEX_BUFFER:
            object = new VertexBuffer(bis, objLen, objects);
            break;
        case WORLD:
            object = new World(bis, objLen, objects);
            break;
        case EXTERNAL_REFERENCE: // to implement
            throw new IOException("Loader: External references support not implemented yet");
        default:
            throw new IOException("Loader: unknown object type");
        }
        return object;
    }
}
