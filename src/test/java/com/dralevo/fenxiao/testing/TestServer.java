package com.dralevo.fenxiao.testing;

import android.os.Looper;

import java.net.BindException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests that talk to the server stand-in (stubs/server/AppServer).
 * <p>
 * {@link #start()} starts the stand-in in this process, once, on a free loopback port (or on the port
 * of a loopback fenxiao.server the test JVM was started with), and sets the system property
 * fenxiao.server to its address. Call it in {@code @BeforeClass}, before any app
 * class is used: EnvironmentVariable and UrlConstants read the property when they load. (Each
 * Robolectric sandbox loads its own copy of this class and so starts its own server before its own
 * app classes load.) The returned server lets a test read what it stored (find, file, lastCode),
 * register a WeChat code (addWechatCode), pay a bill (markPaid) or make calls fail (failures).
 * <p>
 * {@link #waitUntil} runs the main looper, where Volley, Qiniu and observeOn(ui) deliver, until a
 * condition holds.
 */
public final class TestServer {

    private static AppServer server;

    private TestServer() {
    }

    public static synchronized AppServer start() {
        if (server == null) {
            // A loopback address already in the property (set for the whole test JVM) keeps its port.
            String preset = System.getProperty("fenxiao.server", "");
            int port = preset.startsWith("http://127.0.0.1:") ? URI.create(preset).getPort() : 0;
            try {
                try {
                    server = AppServer.start(port);
                } catch (BindException taken) {
                    server = AppServer.start(0);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("fenxiao.server", server.url());
        }
        return server;
    }

    /** Idles the main looper until condition holds; fails after 10 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the server");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
