/*
 * Stand-in for a Minecraft game server behind the proxy: it answers the status ping of Minecraft
 * 1.7 and later on a local port with the player counts and motd it was given.
 *   java -cp bukkit-stand-in-1.0.jar standin.GameServer <port> <online> <max> [motd]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class GameServer extends Thread {

    private final ServerSocket socket;
    private final byte[] status;

    public GameServer(int port, int online, int max, String motd) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        status = ("{\"version\":{\"name\":\"stand-in\",\"protocol\":47},\"players\":{\"max\":" + max + ",\"online\":" + online
                + "},\"description\":{\"text\":\"" + motd.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}")
                .getBytes(StandardCharsets.UTF_8);
        setDaemon(true);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                // The handshake, then the status request, each behind its length
                in.readFully(new byte[readVarInt(in)]);
                // The handshake's protocol version and next state are read and dropped, so even a
                // login attempt gets the status reply, unlike a real server.
                in.readFully(new byte[readVarInt(in)]);
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                response.write(0);
                writeVarInt(response, status.length);
                response.write(status);
                OutputStream out = client.getOutputStream();
                // The socket closes right after this response, so a client's following ping gets
                // no pong, which a real server sends back.
                writeVarInt(out, response.size());
                response.writeTo(out);
            } catch (IOException e) {
                System.err.println("Status ping failed: " + e);
            }
        }
    }

    private static int readVarInt(InputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("Connection closed");
            }
            value |= (b & 0x7F) << shift;
            if (b < 0x80) {
                return value;
            }
        }
    }

    private static void writeVarInt(OutputStream out, int value) throws IOException {
        while (value >= 0x80) {
            out.write(value & 0x7F | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]),
                String.join(" ", Arrays.copyOfRange(args, 3, args.length)));
        System.out.println("Answering status pings on port " + server.getPort());
        server.run();
    }
}
