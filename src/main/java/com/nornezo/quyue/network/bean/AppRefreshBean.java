package com.nornezo.quyue.network.bean;

import com.google.gson.JsonElement;

/**
 * The answer of tokenrefresh, read through public fields; data stays a JSON tree, so
 * String.valueOf(data) is its JSON text ({"token":...,"refreshToken":...}).
 */
public class AppRefreshBean {

    public int statusCode;
    public JsonElement data;
}
