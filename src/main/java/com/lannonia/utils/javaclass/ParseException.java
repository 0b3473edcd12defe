/*
 * An unchecked error for malformed class data, so it can pass through methods that declare only
 * IOException.
 */
package com.lannonia.utils.javaclass;

public class ParseException extends Error
{
	public ParseException() {
		super();
	}
	public ParseException(String msg) {
		super(msg);
	}
}
