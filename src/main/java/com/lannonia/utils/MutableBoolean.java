/*
 * A boolean holder that a callee can set to hand an extra flag back to its caller.
 */
package com.lannonia.utils;

public class MutableBoolean
{
    public boolean value;
}
