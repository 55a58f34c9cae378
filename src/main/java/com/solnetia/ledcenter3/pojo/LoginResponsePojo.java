package com.solnetia.ledcenter3.pojo;

/**
 * Reply of the login check, mapped by Gson: code 0 means the login succeeded, msg is the
 * server's message.
 */
public class LoginResponsePojo {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
