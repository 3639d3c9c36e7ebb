/*
 * Keeps the in-memory list of AServer entries built from the yaml files in the data folder's
 * "types" directory, one file per server type. load() clears the list and fills it, first writing
 * an example default.yml when the folder is empty. updateServers() refreshes each entry and swaps
 * in a new list. The lookup methods scan the current list linearly by type, by display name, or
 * for the distinct type names. ReloadCMD calls reloadYamlers() before load().
 */
package eu.torvirix.ezselector.data;

import eu.torvirix.ezselector.Main;
import eu.torvirix.ezselector.base.AServer;
import eu.torvirix.ezselector.layout.Layout;
import eu.torvirix.ezselector.yaml.Yamler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * ServersData class.
 * Contains all servers data.
 */
public class ServersData {
    /**
     * List of aservers
     */
    private static volatile List<AServer> servers = new ArrayList<AServer>();
    /**
     * Get all server types.
     * @return List of server types
     */
    public static List<String> getTypes() {
        List<String> types = new ArrayList<String>();
        for (AServer s : servers) {
            // Types keep the order in which they first appear, and each is listed once even when
            // several servers share it.
            if (!types.contains(s.getType()))
                types.add(s.getType());
        }
        return types;
    }
    /**
     * Scan all servers with entered type.
     * @param type Type of server
     * @return List of servers with that type.
     */
    public static List<AServer> getServersByType(String type) {
        List<AServer> serv = new ArrayList<AServer>();
        for (AServer s : servers) {
            // Type names match case-sensitively; an unknown type gives an empty list rather than
            // null.
            if (s.getType().equals(type))
                serv.add(s);
        }
        return serv;
    }
    /*
     * Method used by updater runnable.
     * It updates all servers.
     */
    public static void updateServers() {
        List<AServer> s = new ArrayList<AServer>();
        for (AServer serv : servers) {
            // Each server's update() runs in list order before that server is copied into the new
            // list.
            serv.update();
            s.add(serv);
        }
        // The field is replaced rather than edited in place; because it is volatile, threads that
        // read it afterwards see the new list reference.
        servers = s;
    }

    /**
     * Finds a server by its display name, ignoring colors.
     * @param name Display name of server
     * @return Server with that name, or null
     */
    public static AServer getServerByName(String name) {
        // Color codes are stripped on both sides, so a colored item title still matches; the first
        // server whose error-layout name matches wins, and null means no match.
        name = ChatColor.stripColor(name);
        for (AServer s : servers) {
            if (ChatColor.stripColor(s.getErrorLayout().getColoredName()).equals(name)) return s;
        }
        return null;
    }
    /**
     * Reloads all plugin's yaml files.
     */
    public static void reloadYamlers() {
        File typesFolder = new File(Main.getInstance().getDataFolder(), "types");
        File dataFolder = Main.getInstance().getDataFolder();
        // The folder is created first because listFiles returns null for a directory that does not
        // exist.
        if (!typesFolder.exists())
            typesFolder.mkdirs();
        for (File f : typesFolder.listFiles()) {
            if (!f.getName().endsWith(".yml")) continue;
            Yamler y = new Yamler(f);
            y.reload();
        }
        // This pass covers the data folder's own top-level .yml files, such as config.yml; the
        // types subfolder is skipped by the .yml filter.
        for (File f : dataFolder.listFiles()) {
            if (!f.getName().endsWith(".yml")) continue;
            Yamler y = new Yamler(f);
            y.reload();
        }
    }
    /*
     * Load method
     */
    public static void load() {
        // The list is emptied in place before refilling, so entries from an earlier load do not
        // remain alongside the new ones.
        servers.clear();
        File defaultFile = new File(Main.getInstance().getDataFolder(), "types/default.yml");
        File typesFolder = new File(Main.getInstance().getDataFolder(), "types");
        if (!typesFolder.exists())
            typesFolder.mkdirs();
        Yamler y = new Yamler(defaultFile);
        // An empty types folder gets an example default.yml with one server under key 1; every
        // value is written as a string to match the getString calls used when reading.
        if (typesFolder.listFiles().length == 0) {
            y.getCfg().set("servers.1.name", "&3Example Server");
            y.getCfg().set("servers.1.bungee-cord-server-name", "Server-1");
            y.getCfg().set("servers.1.ip", "localhost");
            y.getCfg().set("servers.1.hide-motd", Arrays.asList("ingame", "restarting"));
            y.getCfg().set("servers.1.port", "25565");
            y.getCfg().set("servers.1.join-item", "35:5");
            y.getCfg().set("servers.1.vip-slots", "4");
            y.getCfg().set("servers.1.vip-item", "35:4");
            y.getCfg().set("servers.1.full-item", "35:14");
            y.getCfg().set("servers.1.allow-full-join", "false");
            y.getCfg().set("servers.1.error-item", "35:15");
            y.getCfg().set("servers.1.online-item-amount", "true");
            y.getCfg().set("servers.1.hide-if-full", "true");
            y.getCfg().set("servers.1.permission", "-");
            y.getCfg().set("servers.1.join-layout.lore", Arrays.asList("&7Online: &6{ONLINE}/{MAX}", "&7Motd: &6{MOTD}"));
            y.getCfg().set("servers.1.full-layout.lore", Arrays.asList("&7Online: &6{ONLINE}/{MAX}", "&7Motd: &6{MOTD}", "&cFull!"));
            y.getCfg().set("servers.1.error-layout.lore", Arrays.asList("&cError!"));
            y.getCfg().set("servers.1.vip-layout.lore", Arrays.asList("&7Online: &6{ONLINE}/{MAX}", "&7Motd: &6{MOTD}", "&cOnly VIP!"));
            y.save();
        }
        for (File file : typesFolder.listFiles()) {
            y = new Yamler(file);
            // Entries are read from key 1 upward, and reading stops at the first number with no
            // name, so with keys 1, 2 and 4 only 1 and 2 load.
            for (int i = 1;y.getCfg().getString("servers." + i + ".name") != null; i++) {
                String name = y.getCfg().getString("servers." + i + ".name");
                // The type is the file name without ".yml", so "lobby.yml" gives type "lobby".
                String type = file.getName().replace(".yml", "");
                String ip = y.getCfg().getString("servers." + i + ".ip");
                String permission = y.getCfg().getString("servers." + i + ".permission");
                String bngname = y.getCfg().getString("servers." + i + ".bungee-cord-server-name");
                List<String> hidemotd = y.getCfg().getStringList("servers." + i + ".hide-motd");
                List<String> jlore = y.getCfg().getStringList("servers." + i + ".join-layout.lore");
                List<String> flore = y.getCfg().getStringList("servers." + i + ".full-layout.lore");
                List<String> elore = y.getCfg().getStringList("servers." + i + ".error-layout.lore");
                List<String> vlore = y.getCfg().getStringList("servers." + i + ".vip-layout.lore");
                // Port and vip-slots are stored as strings and parsed here; a non-numeric value
                // throws out of load().
                int port = Integer.parseInt(y.getCfg().getString("servers." + i + ".port"));
                int vipslots = Integer.parseInt(y.getCfg().getString("servers." + i + ".vip-slots"));
                // Item values have the form "id:data"; "35:5" gives material id 35 with data value
                // 5, where the data part is parsed as a byte (-128 to 127) and then widened to a
                // short.
                ItemStack join = new ItemStack(Material.getMaterial(Integer.parseInt(y.getCfg().getString("servers." + i + ".join-item").split(":")[0])), 1,
                        (short) Byte.parseByte(y.getCfg().getString("servers." + i + ".join-item").split(":")[1]));
                ItemStack vip = new ItemStack(Material.getMaterial(Integer.parseInt(y.getCfg().getString("servers." + i + ".vip-item").split(":")[0])), 1,
                        (short) Byte.parseByte(y.getCfg().getString("servers." + i + ".vip-item").split(":")[1]));
                ItemStack full = new ItemStack(Material.getMaterial(Integer.parseInt(y.getCfg().getString("servers." + i + ".full-item").split(":")[0])), 1,
                        (short) Byte.parseByte(y.getCfg().getString("servers." + i + ".full-item").split(":")[1]));
                ItemStack error = new ItemStack(Material.getMaterial(Integer.parseInt(y.getCfg().getString("servers." + i + ".error-item").split(":")[0])), 1,
                        (short) Byte.parseByte(y.getCfg().getString("servers." + i + ".error-item").split(":")[1]));
                Layout jlayout = new Layout(name, jlore);
                Layout elayout = new Layout(name, elore);
                Layout vlayout = new Layout(name, vlore);
                Layout flayout = new Layout(name, flore);
                // Only a case-insensitive "true" enables these flags; any other text counts as
                // false.
                boolean allowFullJoin = y.getCfg().getString("servers." + i + ".allow-full-join").equalsIgnoreCase("true");
                boolean onlineAmount = y.getCfg().getString("servers." + i + ".online-item-amount").equalsIgnoreCase("true");
                boolean hideIfFull = y.getCfg().getString("servers." + i + ".hide-if-full").equalsIgnoreCase("true");
                // A permission of "-" becomes null instead of a permission node; the argument
                // order here must match the AServer constructor.
                servers.add(new AServer(type,ip,port,vipslots,error,vip,join,full,(permission.equalsIgnoreCase("-") ? null : permission), onlineAmount, hidemotd, jlayout, elayout, vlayout, flayout, hideIfFull, allowFullJoin, bngname));
            }
        }
    }
}
