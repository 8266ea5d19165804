package com.nornezo.quyue.network;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The callback every WebRetrofitService call takes; callers override onResponse and onFailure and
 * call super. A finished call is dropped from WebRetrofitService's request map.
 */
public class BaseCallBack<T> implements Callback<T> {

    private static final String TAG = "BaseCallBack";

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        WebRetrofitService.getInstance().removeRequest(call);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.i(TAG, "onFailure: " + t);
        WebRetrofitService.getInstance().removeRequest(call);
    }
}
