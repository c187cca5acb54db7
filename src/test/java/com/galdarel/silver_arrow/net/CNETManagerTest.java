/*
 * Runs the save-server calls end to end against a local HTTPS stub that answers with the request's
 * own body. The test can then read back the multipart form the client built. call() sets the
 * environment, account, API and parameters in that order, then polls the state. A state of 2 means
 * an answer arrived and its bytes are in the response buffer, 3 means the request failed, and cEnd
 * brings the state back to -1.
 */
package com.galdarel.silver_arrow.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdarel.adv_ppp.GameScreen;
import com.galdarel.adv_ppp.Wait;
import com.galdarel.stubs.SaveServer;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.ConscryptMode;

/** The engine's save-server calls, posted by the game screen's worker. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CNETManagerTest extends GameScreen {
    private SaveServer server;

    @Before
    public void startServer() throws Exception {
        // The stub answers paths under /api with 200. Other paths, such as /other, get 404.
        server = new SaveServer("/api");
        // The trust store properties are set before start, so they are in place before any HTTPS
        // connection is made to the stub's self-made localhost certificate.
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        start(true);
    }

    @After
    public void stopServer() {
        // Closing the stub also deletes its temporary key store and folder.
        server.close();
    }

    /** Sets the call's parameters as the engine does, and waits for the answer; returns it. */
    private String call(int api, String url) {
        CNETManager.cSetEnv("agent", "TITLE");
        CNETManager.cSetAccount("a@b.c", "PRODUCT", "PIN", "user1");
        CNETManager.cSetAPI(api, url);
        CNETManager.cSetParam("3", "7", "en", "0", "12");
        // States below 2 count as still running, so the wait ends on success (2) or failure (3).
        Wait.until(() -> CNETManager.cGetState() >= 2);
        // ISO-8859-1 maps each byte to one char, so binary parts survive and the string length
        // equals the byte count. Any state other than 2 returns null.
        return CNETManager.cGetState() == 2
                ? new String(CNETManager.cGetResponseDataBuf(), 0, CNETManager.cGetResponseDataSize(), StandardCharsets.ISO_8859_1)
                : null;
    }

    private static String authcode(String text) throws Exception {
        // The authcode is the MD5 of the colon-joined ASCII text. %032X prints it as 32 upper-case
        // hex digits, zero-padded so leading zero bytes are kept.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.US_ASCII));
        return String.format("%032X", new BigInteger(1, md5));
    }

    private static String field(String name, String value) {
        // This matches the tail of one form part: the quoted name, a blank line, the value, then
        // CRLF.
        return "name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
    }

    @Test
    public void saveIsPostedAndAnswered() throws Exception {
        // Game data is posted as the "save" part and system data as the "globalsave" part. Both
        // use the filename "dummy".
        CNETManager.cSetBinaryGameData(new byte[] {'G', 'A', 'M', 'E'}, 4);
        CNETManager.cSetBinarySystemData(new byte[] {'S', 'Y', 'S'}, 3);
        String posted = call(CNET.SERVER_API_SAVE, "https://localhost:" + server.port() + "/api/save");

        assertEquals(2, CNETManager.cGetState());
        assertTrue(posted.contains(field("userid", "user1")));
        assertTrue(posted.contains(field("titlecode", "TITLE")));
        assertTrue(posted.contains(field("groupno", "3")));
        assertTrue(posted.contains(field("slotno", "7")));
        // For a save, the authcode hashes user id, title code and product key:
        // "user1:TITLE:PRODUCT".
        assertTrue(posted.contains(field("authcode", authcode("user1:TITLE:PRODUCT"))));
        assertTrue(posted.contains("name=\"save\"; filename=\"dummy\"\r\nContent-type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\nGAME\r\n"));
        assertTrue(posted.contains("name=\"globalsave\"; filename=\"dummy\"\r\nContent-type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\nSYS\r\n"));

        CNETManager.cEnd();
        assertEquals(-1, CNETManager.cGetState());
    }

    @Test
    public void answerOfTwoMegabytesOrMoreIsReadWhole() throws Exception {
        // A 3 MiB payload is echoed back, so the answer exceeds 2 MiB. The posted string being
        // longer than the payload shows the whole answer was read.
        byte[] game = new byte[3 * 1024 * 1024];
        CNETManager.cSetBinaryGameData(game, game.length);
        CNETManager.cSetBinarySystemData(new byte[] {'S'}, 1);
        String posted = call(CNET.SERVER_API_SAVE, "https://localhost:" + server.port() + "/api/save");

        assertEquals(2, CNETManager.cGetState());
        assertTrue(posted.length() > game.length);
        assertTrue(posted.contains(field("userid", "user1")));
    }

    @Test
    public void pinSendsAccountFields() throws Exception {
        String posted = call(CNET.SERVER_API_PIN, "https://localhost:" + server.port() + "/api/pin");
        assertTrue(posted.contains(field("emailaddr", "a@b.c")));
        assertTrue(posted.contains(field("productkey", "PRODUCT")));
        assertTrue(posted.contains(field("lang", "en")));
        assertTrue(posted.contains(field("authcode", authcode("a@b.c:TITLE:PRODUCT"))));
    }

    @Test
    public void errorAnswerOrNoServerEndsInState3() throws Exception {
        // /other gets 404 from the stub, and that ends in state 3.
        call(CNET.SERVER_API_SAVE, "https://localhost:" + server.port() + "/other");
        assertEquals(3, CNETManager.cGetState());

        int closed;
        // Binding port 0 finds a free port, and closing the socket leaves nothing listening there,
        // so the next connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) { closed = socket.getLocalPort(); }
        call(CNET.SERVER_API_REV, "https://localhost:" + closed + "/api");
        assertEquals(3, CNETManager.cGetState());
    }
}
