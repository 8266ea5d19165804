package com.nornezo.quyue.network.bean;

/**
 * The envelope of every answer: statusCode (200 = ok) and msg; the rsp classes extend it and add
 * their own data.
 */
public class BaseResponse {

    private int statusCode;
    private String msg;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMsg() {
        return msg;
    }
}
