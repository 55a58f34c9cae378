package com.solnetia.ledcenter3.net.entity;

/**
 * Envelope of the weather service reply, {"status":…, "desc":…, "data":…}. status 1000 means
 * success, 1002 an unknown city; desc is the service's message.
 */
public class ResponseEntity<T> {
    private int status;
    private String desc;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public T getData() {
        return data;
    }
}
