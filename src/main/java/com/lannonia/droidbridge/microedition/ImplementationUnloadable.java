package com.lannonia.droidbridge.microedition;

/**
 * Classes implementing this interface provide the ability to gracefully
 * unload themselves, so that the MIDlet classes no longer keep resources
 * from the garbage collector.
 * This method should only release resources that are associated with the MIDlet,
 * not resources that are owned by the activity or the app.
 */
public interface ImplementationUnloadable {

	/**
	 * Called on unload when MIDlet is destroyed. This must work so that
	 * it can delete the MIDlet activity class and things it references
	 * from being referenced anywhere, therefore making all of its resources 
	 * available for garbage collection.
	 * Implementations should make sure that this resets their state
	 * so that they are ready if a new MIDlet is created.
	 */
	public void unregisterImplementation();
}
