package eu.torvirix.ezselector.bungee;

import eu.torvirix.ezselector.Main;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.entity.Player;

/**
 * ServerConnector class.
 * Sends players to other servers through BungeeCord.
 */
public class ServerConnector {
    /**
     * Sends BungeeCord's Connect message on the channel that Main registers.
     * @param server BungeeCord name of the server
     * @param player Player to send
     */
    public static void connect(String server, Player player) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        try {
            out.writeUTF("Connect");
            out.writeUTF(server);
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.sendPluginMessage(Main.getInstance(), "BungeeCord", b.toByteArray());
    }
}
