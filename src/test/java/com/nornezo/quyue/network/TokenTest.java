/*
 * Tests how WebRetrofitService handles tokens against the test server. entranceStatus sends one
 * entrance call and waits for its reply body, so each test makes a request that needs a token and
 * reads the status the body carries. Tests cover a refresh after the server expires tokens, no
 * OkHttp log line containing the token, and a fallback to app auth when the stored refresh token
 * is unknown.
 */
package com.nornezo.quyue.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.nornezo.quyue.ServerTestBase;
import com.nornezo.quyue.network.rsp.EntranceRsp;
import com.nornezo.quyue.utils.TokenKeeper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;

public class TokenTest extends ServerTestBase {

    private int entranceStatus() {
        // The callback may run on another thread, so the body is handed over through an
        // AtomicReference that the wait can read.
        AtomicReference<EntranceRsp> answer = new AtomicReference<>();
        WebRetrofitService.getInstance().getEntrance("", new BaseCallBack<EntranceRsp>() {
            @Override
            public void onResponse(Call<EntranceRsp> call, Response<EntranceRsp> response) {
                answer.set(response.body());
            }
        });
        waitFor(() -> answer.get() != null);
        // The status is read from the reply body, which the wait above has made non-null.
        return answer.get().getStatusCode();
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRetried() {
        WebRetrofitService.getInstance().appAuth();
        String old = TokenKeeper.getToken();
        // With the tokens expired, the call can only return 200 with a new token, which must
        // differ from the one appAuth stored.
        server.expireTokens();
        assertEquals(200, entranceStatus());
        assertNotEquals(old, TokenKeeper.getToken());
    }

    @Test
    public void aReleaseBuildLogsNoTokens() {
        List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler collects every message logged under OkHttpClient's logger name while the
        // calls below run.
        Logger okhttp = Logger.getLogger(OkHttpClient.class.getName());
        okhttp.addHandler(handler);
        try {
            // appAuth returns the token it obtained, which no logged line may contain.
            String token = WebRetrofitService.getInstance().appAuth();
            assertEquals(200, entranceStatus());
            assertFalse(logged.stream().anyMatch(line -> line.contains(token)));
        } finally {
            // Removed in finally, so the handler stops collecting even when an assertion fails.
            okhttp.removeHandler(handler);
        }
    }

    @Test
    public void anUnknownRefreshTokenFallsBackToAppAuth() {
        // Stores a token pair the server does not know; the call must still succeed, and the token
        // afterwards must not be "stale".
        TokenKeeper.setToken("stale", "unknown");
        assertEquals(200, entranceStatus());
        assertNotEquals("stale", TokenKeeper.getToken());
    }
}
