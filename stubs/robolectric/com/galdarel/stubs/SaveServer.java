// Stand-in for the game's save server (CNET's HTTPS endpoint), which is not part of this project.
// It listens on 127.0.0.1 with a certificate for localhost that it makes at start (the JDK's
// keytool), and answers each request to its path with 200 and the request's own body, so that a
// caller sees what was posted; other paths get 404. Clients trust it through trustStore().
package com.galdarel.stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SaveServer implements AutoCloseable {
    private static final String PASSWORD = "changeit";

    private final File keyStore;
    private final HttpsServer server;

    public SaveServer(String path) throws Exception {
        File dir = Files.createTempDirectory("save-server").toFile();
        keyStore = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-alias", "server",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) { keys.load(in, PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(path, exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The key store holding the server's certificate, to be trusted as javax.net.ssl.trustStore. */
    public File trustStore() {
        return keyStore;
    }

    public String trustStorePassword() {
        return PASSWORD;
    }

    @Override
    public void close() {
        server.stop(0);
        keyStore.delete();
        keyStore.getParentFile().delete();
    }
}
