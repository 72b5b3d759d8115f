// Stand-in for the IM push server: a plain WebSocket endpoint (RFC 6455, unfragmented text
// frames) on 127.0.0.1 with a free port. The app connects with ?app_access_token=<device token>;
// a token signed in as a user is greeted with connectPush and gets that user's pushes, any other
// with connectFailPush. Every text frame a client sends (acks, disconnect) is kept for tests.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PushServer {

    private static final Pattern KEY = Pattern.compile("(?im)^Sec-WebSocket-Key:\\s*(\\S+)");
    private static final Pattern PROTOCOL = Pattern.compile("(?im)^Sec-WebSocket-Protocol:\\s*(\\S+)");
    private static final Pattern TOKEN = Pattern.compile("^GET \\S*[?&]app_access_token=([^&\\s]*)");

    private final ShopState state;
    private final ServerSocket server;
    /** Open connections and the user each is signed in as. */
    private final Map<Socket, String> users = new ConcurrentHashMap<Socket, String>();
    final List<String> received = new CopyOnWriteArrayList<String>();

    PushServer(ShopState state) throws IOException {
        this.state = state;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        start(this::accept);
    }

    String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    void stop() {
        try {
            server.close();
            for (Socket socket : users.keySet()) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    boolean connected(String userId) {
        return users.containsValue(userId);
    }

    /** Sends a text frame to every connection of the user; returns how many got it. */
    int send(String userId, String text) throws IOException {
        int count = 0;
        for (Map.Entry<Socket, String> e : users.entrySet()) {
            if (e.getValue().equals(userId)) {
                write(e.getKey(), 0x1, text.getBytes(StandardCharsets.UTF_8));
                count++;
            }
        }
        return count;
    }

    private static void start(Runnable task) {
        Thread t = new Thread(task, "push-server");
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                start(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String head = readHead(in);
            Matcher key = KEY.matcher(head);
            Matcher token = TOKEN.matcher(head);
            // Only the key and the app_access_token query are required; the Upgrade, Connection
            // and Sec-WebSocket-Version headers, which RFC 6455 has a server check before it
            // switches protocols, are not looked at.
            if (!key.find() || !token.find()) {
                s.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            Matcher protocol = PROTOCOL.matcher(head);
            String accept = Base64.getEncoder().encodeToString(sha1(key.group(1) + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"));
            s.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n"
                    + (protocol.find() ? "Sec-WebSocket-Protocol: " + protocol.group(1) + "\r\n" : "") + "\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            String userId = state.userOfToken(token.group(1));
            write(s, 0x1, ("{\"event\":\"" + (userId != null ? "connectPush" : "connectFailPush") + "\",\"data\":{}}")
                    .getBytes(StandardCharsets.UTF_8));
            if (userId != null) {
                users.put(s, userId);
            }
            while (true) {
                // Only the opcode bits are kept, so the FIN bit is ignored: binary and
                // continuation frames are read and dropped, and a text message split over several
                // frames reaches received as its first piece only, where RFC 6455 has a server
                // join the fragments into one message.
                int opcode = next(in) & 0x0f;
                byte[] payload = readPayload(in);
                if (opcode == 0x8) {
                    write(s, 0x8, payload);
                    return;
                } else if (opcode == 0x9) {
                    write(s, 0xA, payload);
                } else if (opcode == 0x1) {
                    received.add(new String(payload, StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            users.remove(socket);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
            head.write(next(in));
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    /** The rest of a client frame after its first byte: length, mask and the unmasked payload. */
    private static byte[] readPayload(InputStream in) throws IOException {
        int second = next(in);
        long length = second & 0x7f;
        int extra = length == 126 ? 2 : length == 127 ? 8 : 0;
        if (extra > 0) {
            length = 0;
            for (int i = 0; i < extra; i++) {
                length = (length << 8) | next(in);
            }
        }
        byte[] mask = new byte[4];
        // A client frame without the mask bit is read here as plain payload, whereas RFC 6455 has
        // a server close the connection when a client frame is not masked.
        if ((second & 0x80) != 0) {
            for (int i = 0; i < 4; i++) {
                mask[i] = (byte) next(in);
            }
        }
        byte[] payload = new byte[(int) length];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (next(in) ^ mask[i % 4]);
        }
        return payload;
    }

    private static int next(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    /** Writes one unmasked server frame. */
    private static void write(Socket socket, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length & 0xff);
        }
        frame.write(payload);
        OutputStream out = socket.getOutputStream();
        synchronized (socket) {
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    private static byte[] sha1(String text) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.US_ASCII));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
