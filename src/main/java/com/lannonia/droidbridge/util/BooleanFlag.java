package com.lannonia.droidbridge.util;

/**
 * Simple Boolean flag class that can be passed by-reference to a method.
 * 
 * Usage example:
 * 
 * BooleanFlag foo = new BooleanFlag();
 * m.bar(foo);
 * ...
 * 
 * // implementation
 * void bar(BooleanFlag boolFlag) {
 *   boolFlag.value = true;
 * }
 *
 */
public class BooleanFlag {
    public boolean value = false;
}
