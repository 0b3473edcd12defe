/*
 * Receives an integer code for each API reported as used.
 */
package com.lannonia.utils.javaclass;

public interface IScannerCallback {
	public void reportUsedApi(int apiCode);
}
