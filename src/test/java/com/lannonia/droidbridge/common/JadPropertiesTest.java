/*
 * Feeds a small descriptor through JadProperties.load and checks two things: plain attribute
 * lookup, and how the numbered MIDlet-n entries are split into name, icon and class name.
 */
package com.lannonia.droidbridge.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.Test;

public class JadPropertiesTest {

    @Test
    public void readsSuiteAttributesAndMidletEntries() throws Exception {
        // The first line ends in CRLF and the others in LF, so both line endings must be read. The
        // line that starts with a space continues the line before it, so "b.Sec" and "ond" join
        // into the class name "b.Second".
        String jad = "MIDlet-Name: Suite\r\n"
                + "MIDlet-1: First, /icon.png, a.First\n"
                + "MIDlet-2: Second, , b.Sec\n"
                + " ond\n"
                + "MIDlet-Vendor: Somebody\n";
        JadProperties jp = new JadProperties();
        jp.load(new ByteArrayInputStream(jad.getBytes("UTF-8")));

        assertEquals("Suite", jp.getSuiteName());
        assertEquals("Somebody", jp.getProperty("MIDlet-Vendor"));
        Vector<JadMidletEntry> entries = jp.getMidletEntries();
        assertEquals(2, entries.size());
        assertEquals("First", entries.get(0).getName());
        assertEquals("/icon.png", entries.get(0).getIcon());
        assertEquals("a.First", entries.get(0).getClassName());
        // The blank middle field of MIDlet-2 comes back as an empty string, not null.
        assertEquals("", entries.get(1).getIcon());
        assertEquals("b.Second", entries.get(1).getClassName());
    }
}
