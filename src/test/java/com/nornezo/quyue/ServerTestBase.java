package com.nornezo.quyue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import com.nornezo.quyue.network.WebRetrofitService;

import localserver.ApiServer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the app under Robolectric against the local server in stubs/server, started once per run. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    static {
        // On a device Retrofit delivers callbacks on the main looper; it picks that platform by this name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    protected static ApiServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start(80);
        }
        server.reset();
    }

    /**
     * Lets every call the test started finish inside it: a reply that came later would run its callback in
     * the next test's setup, before Robolectric has made that test's ActivityThread.
     */
    @After
    public void finishCalls() {
        if (WebRetrofitService.retrofitService != null) {
            waitForAnswer();
        }
    }

    /** Lets the main looper run until the condition holds, as the network answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the main looper run for this long, for replies that change nothing on screen. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits until the app's requests are answered: OkHttp holds no call and the main looper has run their callbacks. */
    protected static void waitForAnswer() {
        WebRetrofitService.getInstance();
        try {
            Field api = WebRetrofitService.class.getDeclaredField("retrofitInterface");
            api.setAccessible(true);
            InvocationHandler proxy = Proxy.getInvocationHandler(api.get(null));
            Field outer = Arrays.stream(proxy.getClass().getDeclaredFields())
                    .filter(field -> field.getType() == Retrofit.class).findFirst().orElseThrow();
            outer.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) ((Retrofit) outer.get(proxy)).callFactory()).dispatcher();
            waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
