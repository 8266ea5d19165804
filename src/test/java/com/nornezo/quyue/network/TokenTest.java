package com.nornezo.quyue.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;

import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.network.rsp.AppAuthRsp;
import com.nornezo.quyue.network.rsp.EntranceRsp;
import com.nornezo.quyue.utils.TokenKeeper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;

public class TokenTest extends ServerTestBase {

    private void authorize() {
        AtomicReference<AppAuthRsp> answer = new AtomicReference<>();
        WebRetrofitService.getInstance().appAuth("", new BaseCallBack<AppAuthRsp>() {
            @Override
            public void onResponse(Call<AppAuthRsp> call, Response<AppAuthRsp> response) {
                answer.set(response.body());
                TokenKeeper.setToken(response.body().getData().getToken(), response.body().getData().getRefreshToken());
            }
        });
        waitFor(() -> answer.get() != null);
        assertEquals(200, answer.get().getStatusCode());
    }

    private int entranceStatus() {
        AtomicReference<EntranceRsp> answer = new AtomicReference<>();
        WebRetrofitService.getInstance().getEntrance("", new BaseCallBack<EntranceRsp>() {
            @Override
            public void onResponse(Call<EntranceRsp> call, Response<EntranceRsp> response) {
                answer.set(response.body());
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get().getStatusCode();
    }

    @Test
    public void appAuthStoresTheTokens() {
        authorize();
        assertFalse(TokenKeeper.getToken().isEmpty());
        assertFalse(TokenKeeper.getRefreshToken().isEmpty());
        assertEquals(200, entranceStatus());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRetried() {
        authorize();
        String old = TokenKeeper.getToken();
        server.expireTokens();
        assertEquals(200, entranceStatus());
        assertNotEquals(old, TokenKeeper.getToken());
    }

    @Test
    public void anUnknownRefreshTokenFallsBackToAppAuth() {
        TokenKeeper.setToken("stale", "unknown");
        assertEquals(200, entranceStatus());
        assertNotEquals("stale", TokenKeeper.getToken());
    }
}
