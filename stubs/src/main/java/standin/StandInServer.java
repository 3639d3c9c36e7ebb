/*
 * Stand-in for a Bukkit server, so that the plug-in can run here. Started in a folder that holds
 * plugins/, it loads each plug-in jar there from its plugin.yml, enables it, runs its scheduled
 * tasks and reads console lines from standard input (see the README for the verbs). The tests
 * enable a plug-in whose classes are already on the class path the same way.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {

    // Plug-ins read this field by reflection to add commands at runtime
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final Logger logger = Logger.getLogger("Server");
    private final Messenger messenger = new Messenger();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final File pluginsFolder;

    // The console holds every permission
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println(message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    public StandInServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        StandInServer server = new StandInServer(new File("plugins"));
        // Jars are enabled in whatever order listFiles gives, with no ordering by depend or
        // softdepend entries as Bukkit does.
        File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
            } catch (Exception e) {
                server.logger.log(Level.SEVERE, "Could not enable " + jar, e);
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.console(line);
            } catch (RuntimeException e) {
                server.logger.log(Level.SEVERE, "Could not run " + line, e);
            }
        }
        server.stop();
    }

    /*
     * Enables the plug-in whose plugin.yml the loader finds
     */
    @SuppressWarnings("unchecked")
    public void enable(ClassLoader loader) throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        Map<String, PluginCommand> commands = new HashMap<>();
        Map<String, Object> declared = (Map<String, Object>) description.get("commands");
        for (String label : declared == null ? new ArrayList<String>() : declared.keySet()) {
            commands.put(label, new PluginCommand(label));
            commandMap.register(label, name, commands.get(label));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsFolder, name), commands);
        logger.info("Enabling " + name + " v" + description.get("version"));
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void console(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "join":
                List<String> permissions = Arrays.asList(words).subList(2, words.length);
                players.put(words[1], new Player(words[1], permissions.contains("op"), permissions));
                break;
            case "as":
                dispatch(players.get(words[1]), line.trim().split(" +", 3)[2]);
                break;
            case "click":
                Player player = players.get(words[1]);
                Inventory inventory = player.getOpenInventory();
                int slot = Integer.parseInt(words[2]);
                InventoryClickEvent event = new InventoryClickEvent(player, inventory, inventory.getItem(slot));
                pluginManager.callEvent(event);
                // Unless a listener cancels the click, the item is taken from the slot
                if (!event.isCancelled()) {
                    inventory.setItem(slot, null);
                }
                break;
            default:
                dispatch(console, line.trim());
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        if (!commandMap.dispatch(sender, commandLine)) {
            sender.sendMessage("Unknown command.");
        }
    }

    public void stop() throws InterruptedException {
        // Tasks stop before any onDisable runs here, whereas Bukkit calls each plug-in's onDisable
        // first and cancels its tasks afterwards.
        scheduler.shutdown();
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Player getPlayer(String name) {
        return players.get(name);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped here, whereas Bukkit keeps it as the inventory's holder.
        return new Inventory(size, title);
    }
}
