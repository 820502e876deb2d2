/*
 * Integer values carried as the "messageFlag" extra of "update" broadcasts.
 */
package com.example.risenstapp.ibeacon;

public class MessageFlag {
    /**
     * 无消息标志
     */
    public static final int NO_MESSAGE = 0;
    /**
     * 有消息标志
     */
    public static final int HAVE_MESSAGE = 1;
}
