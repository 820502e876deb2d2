package com.lorvinia.djim.util;

/**
 * Item types (1, 2) and send states (3 to 5) use distinct numbers, so no value means both.
 */
public class Constants {
    /**
     * chatListView item type: left
     */
    public static final int CHAT_ITEM_TYPE_LEFT = 1;
    /**
     * chatListView item type: right
     */
    public static final int CHAT_ITEM_TYPE_RIGHT = 2;
    /**
     * chatListView item send state: sending
     */
    public static final int CHAT_ITEM_SENDING = 3;
    /**
     * chatListView item send state: send failed
     */
    public static final int CHAT_ITEM_SEND_ERROR = 4;

    /**
     * chatListView item send state: send successfully
     */
    public static final int CHAT_ITEM_SEND_SUCCESS = 5;


}
