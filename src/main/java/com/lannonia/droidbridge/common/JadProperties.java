package com.lannonia.droidbridge.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

/**
 * The attributes of a JAD file or a JAR manifest ("Key: value" lines; a
 * manifest line that starts with a space continues the previous value).
 */
public class JadProperties {

    private HashMap<String, String> mProperties = new HashMap<String, String>();

    public JadProperties() {
    }

    public void load(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String key = null;
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith(" ") && key != null) {
                mProperties.put(key, mProperties.get(key) + line.substring(1));
                continue;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                key = null;
                continue;
            }
            key = line.substring(0, colon).trim();
            mProperties.put(key, line.substring(colon + 1).trim());
        }
    }

    public String getProperty(String key) {
        return mProperties.get(key);
    }

    public String getSuiteName() {
        return getProperty("MIDlet-Name");
    }

    /** The "MIDlet-n: name, icon, class" entries, from MIDlet-1 up to the first gap. */
    public Vector<JadMidletEntry> getMidletEntries() {
        Vector<JadMidletEntry> result = new Vector<JadMidletEntry>();
        String value;
        for (int i = 1; (value = getProperty("MIDlet-" + i)) != null; i++) {
            String[] parts = value.split(",", 3);
            if (parts.length == 3) {
                result.add(new JadMidletEntry(parts[0].trim(), parts[1].trim(), parts[2].trim()));
            }
        }
        return result;
    }
}
