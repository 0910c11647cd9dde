// Stand-in for the app's update server (a remote server that cannot be reached here).
// Run: java stubs/server/updateserver/UpdateServer.java [port]   (0 or none: a free port)
// It serves on loopback the replies kept beside it, check.json for ?versionCode=..&versionFile=..
// and config.json for ?versionCode=..&OVPN=true, encrypted as the client's Crypto expects:
// Base64 text, AES-256-CBC, key = SHA-256 of "password", IV of zeros, PKCS5 padding.
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class UpdateServer {
    public static final Path DATA = Path.of("stubs", "server", "updateserver");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String file = query.contains("OVPN=true") ? "config.json" : query.contains("versionFile=") ? "check.json" : null;
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = encrypt(Files.readString(DATA.resolve(file))).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String encrypt(String text) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest("password".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://localhost:" + server.getAddress().getPort() + "/");
    }
}
