/*
 * An unchecked error type that carries only a message string.
 */
package com.lannonia.utils.javaclass;

public class ScannerError extends Error
{
	public ScannerError(String message) {
		super(message);
	}
}
