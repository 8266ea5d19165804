package com.nornezo.quyue.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.network.rsp.EntranceRsp;
import com.nornezo.quyue.utils.TokenKeeper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;

public class TokenTest extends ServerTestBase {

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
    public void anExpiredTokenIsRefreshedAndTheCallRetried() {
        WebRetrofitService.getInstance().appAuth();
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
