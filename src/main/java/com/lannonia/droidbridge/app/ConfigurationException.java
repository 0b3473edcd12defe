/*
 * A checked exception that carries only a message; serialVersionUID pins its serialized form.
 */
package com.lannonia.droidbridge.app;

public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String msg) {
        super(msg);
    }
}
