/*
 * Holds the configuration of one menu server together with the result of its last status query.
 * update() opens a TCP connection, sends a handshake and a status request framed with VarInts, and
 * reads back the JSON reply with Gson. It stores online, max and motd in volatile fields, or zeros
 * and an empty motd on any failure. getItem() reads those fields to choose one of four item and
 * layout pairs and builds a filled-in copy for the menu. All other fields are set only by the
 * constructor and handed out by getters.
 */
package eu.torvirix.ezselector.base;

import eu.torvirix.ezselector.layout.Layout;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import com.google.gson.Gson;

/**
 * AServer class.
 * One server of the menu, with its items, layouts and the state of its last ping.
 */
public class AServer {

    /**
     * One Gson instance serves every AServer; update() uses it only to turn the status JSON into a
     * Map.
     */
    private static final Gson GSON = new Gson();

    private String type;
    private String ip;
    private int port;
    /**
     * Number of places below max at which getItem() switches from the join item to the vip item.
     */
    private int vipSlots;
    private ItemStack errorItem;
    private ItemStack vipItem;
    private ItemStack joinItem;
    private ItemStack fullItem;
    /**
     * Only stored and returned here; getItem() does not read it.
     */
    private String permission;
    /**
     * When true, getItem() sets the stack size to the online count instead of 1.
     */
    private boolean onlineItemAmount;
    private List<String> hideMotd;
    private Layout joinLayout;
    private Layout errorLayout;
    private Layout vipLayout;
    private Layout fullLayout;
    /**
     * This flag and allowFullJoin are only returned by getters; getItem() never reads them.
     */
    private boolean hideIfFull;
    private boolean allowFullJoin;
    private String bungeeServerName;
    /*
     * State of the last ping, written by the refresh thread
     */
    private volatile boolean reachable;
    private volatile int online;
    private volatile int max;
    /**
     * Starts as the empty string so the {MOTD} replacement in getItem() has a value before the
     * first ping.
     */
    private volatile String motd = "";

    public AServer(String type, String ip, int port, int vipSlots, ItemStack errorItem, ItemStack vipItem, ItemStack joinItem,
            ItemStack fullItem, String permission, boolean onlineItemAmount, List<String> hideMotd, Layout joinLayout,
            Layout errorLayout, Layout vipLayout, Layout fullLayout, boolean hideIfFull, boolean allowFullJoin, String bungeeServerName) {
        this.type = type;
        this.ip = ip;
        this.port = port;
        this.vipSlots = vipSlots;
        this.errorItem = errorItem;
        this.vipItem = vipItem;
        this.joinItem = joinItem;
        this.fullItem = fullItem;
        this.permission = permission;
        this.onlineItemAmount = onlineItemAmount;
        this.hideMotd = hideMotd;
        this.joinLayout = joinLayout;
        this.errorLayout = errorLayout;
        this.vipLayout = vipLayout;
        this.fullLayout = fullLayout;
        this.hideIfFull = hideIfFull;
        this.allowFullJoin = allowFullJoin;
        this.bungeeServerName = bungeeServerName;
    }

    /*
     * Asks the server for its status with the server list ping of Minecraft 1.7 and later
     */
    public void update() {
        try (Socket socket = new Socket()) {
            // Both the connect and every later read give up after 1000 ms, and the timeout
            // exception lands in the catch block below.
            socket.connect(new InetSocketAddress(ip, port), 1000);
            socket.setSoTimeout(1000);
            // The handshake is built in a buffer first because it must be preceded by its own
            // length as a VarInt, which is known only once the body is written.
            ByteArrayOutputStream handshake = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(handshake);
            byte[] host = ip.getBytes(StandardCharsets.UTF_8);
            data.writeByte(0); // handshake packet
            writeVarInt(data, 47); // protocol version
            // The length prefix counts UTF-8 bytes, not characters, so it matches what
            // data.write(host) sends.
            writeVarInt(data, host.length);
            data.write(host);
            // writeShort sends the low 16 bits big-endian, which is how the protocol encodes the
            // port.
            data.writeShort(port);
            writeVarInt(data, 1); // next state: status
            OutputStream out = socket.getOutputStream();
            writeVarInt(out, handshake.size());
            handshake.writeTo(out);
            // Length 1 followed by packet id 0 with an empty body.
            out.write(new byte[] {1, 0}); // status request
            DataInputStream in = new DataInputStream(socket.getInputStream());
            readVarInt(in); // packet length
            readVarInt(in); // packet id
            // After the packet length and id comes the string length as a VarInt, then that many
            // bytes of JSON; readFully blocks until all of them arrive or throws at end of stream.
            byte[] json = new byte[readVarInt(in)];
            in.readFully(json);
            // Read into a Map, numbers come back as Double
            Map<?, ?> status = GSON.fromJson(new String(json, StandardCharsets.UTF_8), Map.class);
            // A missing "players" entry or a non-numeric count throws here, and the server is then
            // recorded as unreachable.
            Map<?, ?> players = (Map<?, ?>) status.get("players");
            Object description = status.get("description");
            online = ((Double) players.get("online")).intValue();
            max = ((Double) players.get("max")).intValue();
            // Newer servers send the description as a chat object whose "text" is taken, older
            // ones as a plain string; an object without "text" gives the string "null".
            motd = String.valueOf(description instanceof Map ? ((Map<?, ?>) description).get("text") : description);
            // Set last, so reachable becomes true only after every other value has been read
            // without error.
            reachable = true;
        } catch (Exception e) {
            // An unreachable server counts as 0 of 0 with no motd
            reachable = false;
            online = 0;
            max = 0;
            motd = "";
        }
    }

    /**
     * Writes 7 bits per byte, lowest first, and sets the high bit on every byte but the last; 300
     * becomes 0xAC 0x02. The unsigned shift makes a negative value end after five bytes.
     */
    private static void writeVarInt(OutputStream out, int value) throws IOException {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    /**
     * Reverses writeVarInt: each byte's low 7 bits are placed at the current shift, so 0xAC 0x02
     * gives 44 | (2 << 7) = 300.
     */
    private static int readVarInt(InputStream in) throws IOException {
        int value = 0;
        int shift = 0;
        int b;
        do {
            b = in.read();
            if (b == -1) throw new IOException("End of stream");
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    /**
     * Item for the server's state, in the order of PlayerListener's checks.
     * @return Copy of the item, named and with its lore filled
     */
    public ItemStack getItem() {
        ItemStack item;
        Layout layout;
        // The checks run in order: unreachable, then full, then vip, then join. With max 50 and 4
        // vip slots, 50 online is full, 46 is vip because 46 + 4 >= 50, and 10 is join.
        if (!reachable) {
            item = errorItem;
            layout = errorLayout;
        } else if (online == max) {
            item = fullItem;
            layout = fullLayout;
        } else if (online + vipSlots >= max) {
            item = vipItem;
            layout = vipLayout;
        } else {
            item = joinItem;
            layout = joinLayout;
        }
        // Cloning keeps the configured item unchanged when the meta and amount are set, so every
        // call starts from the config.
        item = item.clone();
        ItemMeta meta = item.getItemMeta();
        // The name stays as in the config, PlayerListener finds the server again by it
        meta.setDisplayName(layout.getColoredName());
        List<String> lore = new ArrayList<String>();
        // Makes one lore line per layout line; the line '{ONLINE}/{MAX} {MOTD}' with 10, 50 and
        // lobby becomes "10/50 lobby".
        for (int i = 0; i < layout.getLines().size(); i++) {
            lore.add(layout.getColoredLine(i).replace("{ONLINE}", String.valueOf(online))
                    .replace("{MAX}", String.valueOf(max)).replace("{MOTD}", motd));
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        // An unreachable or empty server still gets a stack of 1, since Math.max raises 0 to 1.
        item.setAmount(onlineItemAmount ? Math.max(online, 1) : 1);
        return item;
    }

    public String getType() {
        return type;
    }

    public Layout getErrorLayout() {
        return errorLayout;
    }

    public int getOnline() {
        return online;
    }

    public int getMax() {
        return max;
    }

    public int getVipSlots() {
        return vipSlots;
    }

    public String getPermission() {
        return permission;
    }

    public List<String> getHideMotd() {
        return hideMotd;
    }

    public String getMotd() {
        return motd;
    }

    public String getBungeeServerName() {
        return bungeeServerName;
    }

    public boolean isAllowFullJoin() {
        return allowFullJoin;
    }

    public boolean isHideIfFull() {
        return hideIfFull;
    }
}
