// Stand-in for the debug sockets' far end for runs (the IDE link ecli://host:port and the Weex hot reload): a minimal
// WebSocket server (RFC 6455) on 127.0.0.1, text frames only. It echoes every text a client sends and
// pushes a text to every client with push().
package com.quaralia.stub;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WebSocketServer {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();

    private WebSocketServer(int port) throws IOException {
        server = new ServerSocket();
        // the port may be rebound while connections of a stopped server are still closing
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 8);
        Thread accept = new Thread(this::acceptLoop, "stub-websocket");
        accept.setDaemon(true);
        accept.start();
    }

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public static WebSocketServer start(int port) {
        try {
            return new WebSocketServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getLocalPort(); }

    /** The number of clients connected now. */
    public int clientCount() { return clients.size(); }

    /** The texts the clients sent, in order. */
    public List<String> received() { return List.copyOf(received); }

    /** Sends a text frame to every connected client. */
    public void push(String text) {
        for (Socket client : clients) {
            send(client, 0x1, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void stop() {
        try {
            server.close();
            for (Socket client : clients) client.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "stub-websocket-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // closed
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            // The opening handshake: an HTTP Upgrade request answered with the key's accept value.
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String key = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            }
            if (key == null) return;
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.ISO_8859_1)));
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            clients.add(client);
            DataInputStream frames = new DataInputStream(client.getInputStream());
            while (true) {
                int b0 = frames.readUnsignedByte();
                int b1 = frames.readUnsignedByte();
                long length = b1 & 0x7f;
                if (length == 126) length = frames.readUnsignedShort();
                else if (length == 127) length = frames.readLong();
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) frames.readFully(mask);
                byte[] payload = new byte[(int) length];
                frames.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                int opcode = b0 & 0x0f;
                if (opcode == 0x1) {
                    String text = new String(payload, StandardCharsets.UTF_8);
                    received.add(text);
                    send(client, 0x1, payload);
                } else if (opcode == 0x9) {
                    send(client, 0xA, payload);
                } else if (opcode == 0x8) {
                    send(client, 0x8, payload);
                    return;
                }
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            // the client went away
        } finally {
            clients.remove(client);
        }
    }

    /** One unmasked, final frame (a server's frames are never masked). */
    private static void send(Socket client, int opcode, byte[] payload) {
        try {
            synchronized (client) {
                OutputStream out = client.getOutputStream();
                out.write(0x80 | opcode);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else {
                    out.write(126);
                    out.write(payload.length >>> 8);
                    out.write(payload.length & 0xff);
                }
                out.write(payload);
                out.flush();
            }
        } catch (IOException ignored) {
            // the reader sees the client gone
        }
    }
}
