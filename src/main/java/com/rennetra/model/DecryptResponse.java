package com.rennetra.model;

/** The body of a failed request: the server's message. */
public class DecryptResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
