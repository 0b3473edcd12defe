package com.lannonia.droidbridge.microedition;

import java.util.Map;

/**
 * When implementation classes need to be initialized with parameters
 * that are known upon MIDlet start, they should implement this interface.
 */
public interface ImplementationInitialization {
	
	/**
	 * Name of the parameter that provides the emulator identification
	 * as found in e.g. the system properties.
	 */
	public static final String PARAM_EMULATOR_ID = "emulatorID";
	
	/**
	 * Called when the implementation needs initializing. It's important
	 * that the request is handled synchronously, e.g. method only
	 * returns when initialization is complete.
	 * @param iniParams the initialization parameters
	 */
	public void registerImplementation(Map iniParams);
	
	/**
	 * Called when the MIDlet is starting and the application
	 * state should be revived. This method does not 
	 * need to be synchronous or even block.
	 */
	public void notifyMIDletStart();
	
	/**
	 * Called when the MIDlet is destroyed. This method does not 
	 * need to be synchronous or even block.
	 */
	public void notifyMIDletDestroyed();
}
