/*
 * Opens a connection by name: names starting with "mposition" get the shared
 * AndroidPositionConnection instance, and every other name yields null; flags is unused.
 */
package com.lannonia.droidbridge.iden.io;

import com.lannonia.droidbridge.iden.position.AndroidPositionConnection;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Factory class for creating instances of various connection types.
 * 
 */
public class ConnectionFactory {

	public final static String PROTOCOL_MPOSITION="mposition";
	
	public static Connection open(String name, int flags) throws java.io.IOException{
		AndroidPositionConnection connection=null;
		
		if(name.startsWith(PROTOCOL_MPOSITION)){
			connection=AndroidPositionConnection.getInstance(name);
		}
		
		return connection;
	}
}
