/*
 * Stand-in for the media server, which is not part of this repository: it listens on 127.0.0.1 at
 * the port it is given, accepts the SDK's connections, reads the frames they send (the header
 * layout of communicate/core/Basic/MessageHeader, little-endian) and prints each one. It relays
 * nothing: while the SDK's trial check refuses every logon, no client gets past it.
 *
 * Run: java stubs/server/MediaServerStandIn.java <port> [maxLengthOfUserId, default 11]
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class MediaServerStandIn {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        int maxLen = args.length > 1 ? Integer.parseInt(args[1]) : 11;
        // token, client type, message type, message ID, body length, two IDs; rounded up to 4
        // by widening the two ID fields
        int headerLen = (12 + 2 * (1 + maxLen) + 3) / 4 * 4;
        int idLen = (headerLen - 12) / 2 - 1;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("media server stand-in listening on 127.0.0.1:" + port);
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client, headerLen, idLen)).start();
            }
        }
    }

    static void serve(Socket client, int headerLen, int idLen) {
        String peer = client.getRemoteSocketAddress().toString();
        System.out.println("connection from " + peer);
        try (Socket socket = client; DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                byte[] header = new byte[headerLen];
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                h.get();
                int clientType = h.get();
                int type = h.getShort();
                int id = h.getInt();
                int bodyLen = h.getInt();
                String user = id(h, idLen);
                String dest = id(h, idLen);
                in.readFully(new byte[bodyLen]);
                System.out.printf("frame from %s: type %d, id %d, client %d, %s -> %s, %d body bytes%n",
                        peer, type, id, clientType, user, dest, bodyLen);
            }
        } catch (EOFException e) {
            System.out.println("connection from " + peer + " closed");
        } catch (IOException e) {
            System.out.println("connection from " + peer + " failed: " + e.getMessage());
        }
    }

    static String id(ByteBuffer h, int idLen) {
        int len = Math.min(h.get() & 0xFF, idLen);
        byte[] field = new byte[idLen];
        h.get(field);
        return new String(field, 0, len, StandardCharsets.UTF_8);
    }
}
