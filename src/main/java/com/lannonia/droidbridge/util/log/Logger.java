package com.lannonia.droidbridge.util.log;

import android.util.Log;

import java.io.IOException;
import java.security.PrivilegedActionException;

public class Logger {
	 
	private static String DROID_BRIDGE = "DroidBridge";
	
    /**
     * Send an INFO log message.
     * @param who Logger Tag. Used for filtering the output.
     * @param msg The message you would like logged.
     */
    public static void info(String who, String msg) {
          Log.i(who, msg);
    }
    
    /**
     * Send an INFO log message.
     * @param msg The message you would like logged.
     */
    public static void info(Object msg) {
          Log.i(DROID_BRIDGE, msg.toString());
    }
    
    /**
     * Send a WARN log message.
     * @param msg The message you would like logged.
     */
    public static void warn( String msg ) {
          Log.w(DROID_BRIDGE, msg);
    }
    
    /**
     * Send an ERROR log message.
     * @param msg The message you would like logged.
     */
    public static void error(Object msg) {
          Log.e(DROID_BRIDGE, msg.toString());
    }
    
    /**
     * Send an ERROR log message.
     * @param msg The message you would like logged.
     */
    public static void error(String msg) {
          Log.e(DROID_BRIDGE, msg);
    }
    
    /**
     * Send an ERROR log message.
     * @param tag
     * @param msg The message you would like logged.
     */
    public static void error(String tag, String msg, IllegalArgumentException ex) {
          Log.e(tag, msg, ex);
    }
    
  /**
   * Send an ERROR log message.
   * @param tag
   * @param msg The message you would like logged.
   */
  public static void error(String tag, String msg, NullPointerException ex) 
  {
      Log.e(tag, msg, ex);
  }
    
    /**
     * Send a DEBUG log message.
     * @param msg
     */
    public static void debug(String msg) {
          Log.d(DROID_BRIDGE, msg);
    }
    
    /**
     * Send a DEBUG log message.
     * @param msg
     * @param throwable
     */
    public static void debug(String msg, Throwable throwable) {
          Log.d(DROID_BRIDGE, msg, throwable);
    }
    
    /**
     * Add a log origin section.
     * @param originClass 
     *
     */
    public static void addLogOrigin(Class originClass) {
          Log.i(DROID_BRIDGE, originClass.getName());
    }
    
    /**
     * Log an IOException.
     * @param e the exception
     */
    public static void error(String msg, IOException e) {
          Log.e(DROID_BRIDGE, msg, e);
    }
    
    /**
     * Log a ClassNotFoundException.
     * @param e the exception
     */
    public static void debug(ClassNotFoundException e) {
          Log.d(DROID_BRIDGE, "Class not found exception", e);
    }
    
    /**
     * Log a IOException.
     * @param e the exception
     */
    public static void debug(IOException e) {
          Log.d(DROID_BRIDGE, "Input/output exception", e);
    }
    
    /**
	 * Log a PrivilegedActionException.
	 * @param message
	 * @param throwable
	 */
	public static void error(String message,
			PrivilegedActionException throwable) {
		Log.e(DROID_BRIDGE, message, throwable);
	}
	
	/**
	 * Log a PrivilegedActionException print out as a DEBUG.
	 * @param message
	 * @param throwable
	 */
	public static void debug(String message,
			PrivilegedActionException throwable) {
		Log.d(DROID_BRIDGE, message, throwable);
	}
	
    /**
     * Log a SecurityException.
     * @param message
     * @param throwable
     */
    public static void error(String message, SecurityException throwable) {
          Log.e(DROID_BRIDGE, message, throwable);
    }

    /**
     * Log a Exception.
     * @param message
     * @param throwable
     */
    public static void error(String message, Throwable throwable) {
          Log.e(DROID_BRIDGE, message, throwable);
    }

    
    
    /**
	 * Send a Debug log message.
	 * @param origin Logger tag
	 * @param msg The message you would like logged.
	 */
	public static void debug(String origin, String msg) {
		Log.d(origin, msg);
	}
}
