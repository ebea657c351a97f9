package com.rennetra.model;

/** The opened envelope of the read receipt and of the message fetch: the user's unread count. */
public class ReadReceipt {

    private int unread_count;

    public int getUnread_count() {
        return unread_count;
    }
}
