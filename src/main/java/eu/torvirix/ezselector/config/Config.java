/*
 * Holds the plugin's messages and the menu command name as public static strings, filled from
 * config.yml by load(). load() makes two passes over the same fields. The first writes each
 * field's current value under any key missing from the file and saves it. The second reads every
 * set key back into its field with & color codes translated. Other classes read the fields
 * directly, so their values change only when load() runs.
 */
package eu.torvirix.ezselector.config;

import eu.torvirix.ezselector.Main;
import eu.torvirix.ezselector.yaml.Yamler;

import java.io.File;
import java.lang.reflect.Field;

import org.bukkit.ChatColor;

/**
 * Config class.
 * Contains all plugin's values.
 */
public class Config {
    /*
     * Fields for messages
     */
    public static String MESSAGES0CONNECTING = "&7Connecting to &6{NAME}&7...";
    public static String MESSAGES0FULL = "&cServer is full.";
    public static String MESSAGES0ONLY_VIP = "&cServer is in only-vip mode.";
    public static String MESSAGES0INVALID_MOTD = "&cServer is ingame.";
    public static String MESSAGES0NO_PERMISSION = "&cCheck your permissions.";
    public static String MESSAGES0SERVER_NO_PERMISSION = "&cYou cannot join to that server!";
    public static String MESSAGES0SERVER_ERROR = "&cThat server is not valid!";
    public static String MESSAGES0INVALID_TYPE = "&cThat type not exists!";
    public static String MESSAGES0PLAYER_NOT_ONLINE = "&cThat player is not online!";
    public static String MESSAGES0MENU_OPEN_PLAYER = "&aOpenned servers menu to {PLAYER}!";
    public static String MESSAGES0MENU_OPEN = "&aOpenned servers menu!";
    public static String MESSAGES0PLUGIN_RELOADED = "&aPlugin reloaded!";
    public static String MESSAGES0ONLY_PLAYER = "&cThat command cannot be executed by console!";
    /*
     * Fields for commands
     */
    public static String COMMANDS0MENU_COMMAND = "menu";
    /*
     * Fills missing config values with defaults, then loads the values
     * from config.yml into the fields ("0" in a field name maps to ".", "_" to "-")
     */
    public static void load() {
        Yamler y = new Yamler(new File(Main.getInstance().getDataFolder(), "config.yml"));
        try {
            // getFields returns only public fields, so every public static String here becomes a
            // key; for example MESSAGES0NO_PERMISSION maps to "messages.no-permission" and
            // COMMANDS0MENU_COMMAND to "commands.menu-command".
            for (Field f : Config.class.getFields()) {
                if (!y.getCfg().isSet(f.getName().toLowerCase().replace("_", "-").replace("0", ".")))
                y.getCfg().set(f.getName().toLowerCase().replace("_", "-").replace("0", "."), f.get(null));
            }
            y.save();
        } catch (Exception e) {}
        // An exception ends the first pass without a message, and this second pass still runs on
        // whatever the file holds.
        try {
            for (Field f : Config.class.getFields()) {
                if (y.getCfg().isSet(f.getName().toLowerCase().replace("_", "-").replace("0", ".")))
                    f.set(null, ChatColor.translateAlternateColorCodes('&',y.getCfg().getString(f.getName().toLowerCase().replace("_", "-").replace("0", "."))));
            }
        } catch (Exception e) {}
    }
}
