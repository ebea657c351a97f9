package com.rennetra.model;

/** The sealed reply of a request of the second style: {"response": "<cipher text>"}. */
public class EncryptionModel {

    private String response;

    public String getResponse() {
        return response;
    }
}
