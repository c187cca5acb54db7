package com.galdarel.silver_arrow.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A file downloaded from a URL, here served by the test on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetFileDownloaderTest {
    private final File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.bin");

    private static boolean run(NetFileDownloader task) throws Exception {
        // get waits up to 10 seconds for the task's result. If the task takes longer, the test
        // fails with a timeout rather than hanging.
        boolean result = task.execute().get(10, TimeUnit.SECONDS);
        // Idling the main looper runs anything the task posted there before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void servedFileIsWritten() throws Exception {
        byte[] data = new byte[5000];
        // Bytes 0 to 255, repeating, make any shifted or missing byte show up in the comparison.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", exchange -> {
            // The response declares its full length of 5000 bytes, so the size of the body is
            // known.
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        server.start();
        try {
            NetFileDownloader task = new NetFileDownloader("http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin", target);
            assertTrue(run(task));
            assertArrayEquals(data, Files.readAllBytes(target.toPath()));
            // Progress is a percentage and reads 100 after a complete download.
            assertEquals(100, task.GetProgress());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void badUrlOrNoServerFails() throws Exception {
        // A string that is not a URL fails with false rather than throwing.
        assertFalse(run(new NetFileDownloader("not a url", target)));
        int closed;
        // The port is freed before use, so the download finds no server and returns false.
        try (ServerSocket socket = new ServerSocket(0)) { closed = socket.getLocalPort(); }
        assertFalse(run(new NetFileDownloader("http://127.0.0.1:" + closed + "/file.bin", target)));
    }
}
