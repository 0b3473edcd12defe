package com.lannonia.droidbridge.device.ui;

public interface MessageListener {

    /** Error message type. */
    static int ERROR = 0;

    /** Information message type. */
    static int INFO = 1;

    /** Warning message type. */
    static int WARN = 2;

    /**
     * Show a message window.
     *
     * @param type
     *            Message type
     * @param message
     *            Message
     */
    void showMessage(final int type, final String title, final String message, final Throwable ex);

}
