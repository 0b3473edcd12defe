/*
 * Reads string values by integer key from a resource holding key/value pairs, and caches each
 * value found in a Hashtable. Each cache miss reopens the resource and scans it from the start.
 */
package sk.minotra.a.text;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Manages string data loaded from a resource file.
 *
 */
public final class StringTable {
    public StringTable(final MIDlet midlet, final String path) {
        resourcePath = path;
        this.midlet = midlet;
        // let get ready cache
        cache = new Hashtable();
    }


    /**
     * The resource starts with an int count, followed by that many pairs of readUTF strings, key
     * first. The first matching key wins and its value is returned trimmed. The method returns
     * null if the key is absent or on any error, including a missing resource.
     */
    private String readEntry(final String key) {
        InputStream dis = null;
        try {
            // open the file
            dis = MIDLetManager.getResourceAsStream(midlet.getClass(), resourcePath);
            final DataInputStream data = new DataInputStream(dis);
            // scan the key/value pairs for the requested key
            for (int i = data.readInt(); i > 0; i--) {
                String k = data.readUTF();
                String v = data.readUTF();
                if (k.equals(key)) {
                    return v.trim();
                }
            }
            return null;
        } catch (Throwable t) {
            return null;
        } finally {
            // no longer interested in the file
            if (dis != null) {
                // Closing is attempted even after an early return, and any failure to close is
                // ignored.
                try {
                    dis.close();
                } catch (Exception t) {
                }
            }
        }
    }


    public final String getString(int key) {
        // Keys are compared in decimal form, so 42 looks up "42".
        String k = String.valueOf(key);

        if (cache.containsKey(k)) {
            return (String) cache.get(k);
        } else {
            String v = readEntry(k);
            // Only found values are cached, so repeated lookups of an absent key reread the
            // resource every time.
            if (v != null) {
                cache.put(k, v);
            }
            return v;
        }
    }

    private Hashtable cache = null;
    private String resourcePath;
    private MIDlet midlet;
}
