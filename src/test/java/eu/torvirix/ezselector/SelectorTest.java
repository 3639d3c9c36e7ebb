/*
 * Runs the plug-in end to end inside a StandInServer whose files live in a temporary folder. Each
 * test writes yml files, calls start(), feeds console lines and checks the text captured from
 * System.out. GameServers with fixed player counts start once for the whole class. Config's static
 * values are captured before any test, and stop() puts them back after each one, together with the
 * module list and the updater's inventories. Menus are filled asynchronously, so their checks go
 * through await(), which polls until the expected text appears.
 */
package eu.torvirix.ezselector;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.torvirix.api.command.ServerCommand;
import eu.torvirix.ezselector.base.AServer;
import eu.torvirix.ezselector.config.Config;
import eu.torvirix.ezselector.data.ServersData;
import eu.torvirix.ezselector.module.ModuleLoader;
import eu.torvirix.ezselector.module.ServerModule;
import eu.torvirix.ezselector.runnable.ServerUpdater;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.GameServer;
import standin.StandInServer;

/**
 * The plug-in as the stand-in server runs it, with players Admin (op), Steve (servers.menu and
 * servers.vip) and Bob (no permission), and stand-in game servers on free local ports.
 */
public class SelectorTest {

    /**
     * Values of Config's public static fields before any test has run, written back by stop().
     */
    private static final Map<Field, Object> CONFIG_DEFAULTS = new HashMap<>();
    /**
     * Ports of the GameServers started once for the class; closed is a port that was free and has
     * nothing listening on it.
     */
    private static int lobby, vip, full, ingame, big, closed;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    /**
     * Compiled into module jars by moduleJar(); events records the calls in order, "enabled "
     * after start and "enabled disabled" after stop.
     */
    public static class TestModule extends ServerModule {
        static String events = "";

        public void onEnable() {
            events += "enabled ";
        }

        public void onDisable() {
            events += "disabled";
        }
    }

    @BeforeClass
    public static void startGameServers() throws Exception {
        // getFields gives only public fields, and get(null) reads them as static fields.
        for (Field f : Config.class.getFields()) {
            CONFIG_DEFAULTS.put(f, f.get(null));
        }
        // Each call passes online, max and motd. With the 4 vip slots from entry(), vip at 46 of
        // 50 reaches the vip state, and ingame's motd is listed in hide-motd.
        lobby = gameServer(10, 50, "lobby");
        vip = gameServer(46, 50, "lobby");
        full = gameServer(50, 50, "lobby");
        ingame = gameServer(10, 50, "ingame");
        big = gameServer(5, 100, "lobby");
        // Port 0 makes the system pick a free port, and closing the socket at once leaves it
        // unused, so a ping to it fails and the server shows its error item.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
    }

    private static int gameServer(int online, int max, String motd) throws IOException {
        // Port 0 is passed, and the port actually used is read back after start.
        GameServer game = new GameServer(0, online, max, motd);
        game.start();
        return game.getPort();
    }

    // Static state of the plug-in is put back, as each test enables it anew
    @After
    public void stop() throws Exception {
        server.stop();
        for (Map.Entry<Field, Object> e : CONFIG_DEFAULTS.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        // Both registries are static, so clearing them lets the next test's enable begin empty.
        ModuleLoader.getModules().clear();
        ServerUpdater.clearInventories();
    }

    private void start() throws Exception {
        System.setOut(new PrintStream(out, true, "UTF-8"));
        server = new StandInServer(folder.getRoot());
        // Players join before the plug-in is enabled, each with the permissions listed after the
        // name.
        server.console("join Admin op");
        server.console("join Steve servers.menu servers.vip");
        server.console("join Bob");
        server.enable(Main.class.getClassLoader());
    }

    private String output() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private String run(String line) {
        // Clearing first makes run() return only what this one line printed.
        out.reset();
        server.console(line);
        return output();
    }

    // Runs the line until its output holds the text, as the refresh task fills menus half a second apart
    private String await(String line, String expected) throws InterruptedException {
        String output = run(line);
        // Retries up to 50 times, 100 ms apart, about five seconds in all. It returns the last
        // output even if the text never appeared, so the following assertion shows what was
        // printed.
        for (int i = 0; i < 50 && !output.contains(expected); i++) {
            Thread.sleep(100);
            output = run(line);
        }
        return output;
    }

    private File data(String path) {
        return new File(folder.getRoot(), "EzDynamicSelector/" + path);
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(data(path).toPath()), StandardCharsets.UTF_8);
    }

    private void write(String path, String text) throws IOException {
        data(path).getParentFile().mkdirs();
        Files.write(data(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void types(String type, String... entries) throws IOException {
        // The file holds "servers:" followed by the entries, each of which ends with its own
        // newline.
        write("types/" + type + ".yml", "servers:\n" + String.join("", entries));
    }

    /**
     * Builds one YAML flow map per server. The flags come last and may repeat earlier keys; the
     * tests expect the repeated value to win, as with hide-if-full: false. Item ids such as '35:5'
     * show up as WOOL:5, and permission '-' comes back as null.
     */
    private static String entry(int number, String name, int port, String flags) {
        return "  " + number + ": {name: " + name + ", bungee-cord-server-name: " + name + ", ip: localhost, port: " + port
                + ", vip-slots: 4, hide-motd: [ingame], join-item: '35:5', vip-item: '35:4', full-item: '35:14',"
                + " error-item: '35:15', online-item-amount: true, allow-full-join: false, hide-if-full: true,"
                + " permission: '-', join-layout: {lore: ['{ONLINE}/{MAX} {MOTD}']}, vip-layout: {lore: [VIP]},"
                + " full-layout: {lore: [Full]}, error-layout: {lore: [Error]}" + flags + "}\n";
    }

    @Test
    public void enableWritesFilesAndRegistersCommandsAndRefresh() throws Exception {
        write("config.yml", "commands: {menu-command: servers}\n");
        start();
        assertTrue(data("types/default.yml").exists());
        // Default reload message, since config.yml only sets the menu command.
        assertThat(run("serversreload"), containsString("Plugin reloaded!"));
        // The example server on an unreachable port counts as full, and hides
        String menu = await("as Steve servers default", "opened");
        assertThat(menu, containsString("Steve: opened Servers, 54 slots"));
        assertThat(menu, not(containsString("slot 0")));
    }

    @Test
    public void configFillsMissingKeysAndKeepsUserValues() throws Exception {
        // Only one message is given; start() must write in the remaining keys without touching
        // this one.
        write("config.yml", "messages: {no-permission: '&4Nope'}\n");
        start();
        String config = read("config.yml");
        assertThat(config, containsString("menu-command: menu"));
        assertThat(config, containsString("&4Nope"));
        assertEquals("Bob: \u00A74Nope\n", run("as Bob menu default"));
    }

    @Test
    public void typesFilesGiveServersOfTheirType() throws Exception {
        types("lobby", entry(1, "One", closed, ", allow-full-join: true, hide-if-full: false"),
                entry(2, "Two", closed, ", permission: lobby.vip"), entry(4, "Four", closed, ""));
        start();
        assertEquals(Arrays.asList("lobby"), ServersData.getTypes());
        List<AServer> servers = ServersData.getServersByType("lobby");
        assertEquals(2, servers.size());
        assertNull(servers.get(0).getPermission());
        assertEquals("lobby.vip", servers.get(1).getPermission());
        assertTrue(servers.get(0).isAllowFullJoin() && !servers.get(0).isHideIfFull());
        assertTrue(!servers.get(1).isAllowFullJoin() && servers.get(1).isHideIfFull());
        // One is unreachable, so it shows error item WOOL:15 with amount 1, the floor for 0
        // online.
        assertThat(await("as Steve menu lobby", "slot 0"), containsString("slot 0: WOOL:15 x1 One [Error]"));
    }

    @Test
    public void refreshFillsSlotsByOnlineCountWithTheItemOfEachState() throws Exception {
        // The expected slots follow online count from high to low, 50, 46, 10, 10 and 5. Hidden,
        // whose motd ingame is in hide-motd, leaves slot 2 empty.
        types("t", entry(1, "Big", big, ""), entry(2, "Full", full, ", hide-if-full: false"), entry(3, "Vip", vip, ""),
                entry(4, "Hidden", ingame, ""), entry(5, "Join", lobby, ""));
        start();
        // Waits for Big's lore, the last filled slot, so the whole menu is present.
        String menu = await("as Steve menu t", "5/100");
        // Full sets hide-if-full to false, so it shows the full item, 50 high because
        // online-item-amount is true.
        assertThat(menu, containsString("slot 0: WOOL:14 x50 Full [Full]"));
        assertThat(menu, containsString("slot 1: WOOL:4 x46 Vip [VIP]"));
        assertThat(menu, not(containsString("slot 2")));
        assertThat(menu, containsString("slot 3: WOOL:5 x10 Join [10/50 lobby]"));
        assertThat(menu, containsString("slot 4: WOOL:5 x5 Big [5/100 lobby]"));
        assertThat(read("inventory.yml"), containsString("inventory-size: 54"));
        // Pairs of written size and expected size: 27 is kept, while 30, not a multiple of 9, and
        // 63, above 54, both open with 54 slots.
        for (String[] size : new String[][] {{"27", "27"}, {"30", "54"}, {"63", "54"}}) {
            write("inventory.yml", "inventory: {inventory-size: " + size[0] + ", inventory-name: Servers, slots: {1: '{SERVER}'}}");
            run("serversreload");
            assertThat(await("as Steve menu t", "opened"), containsString("opened Servers, " + size[1] + " slots"));
        }
    }

    @Test
    public void menuOpensForAPlayer() throws Exception {
        start();
        // The console cannot open a menu for itself without naming a player.
        assertThat(run("menu default"), containsString("cannot be executed by console"));
        assertThat(run("as Bob menu default"), containsString("Check your permissions."));
        assertThat(run("as Steve menu nothing"), containsString("That type not exists!"));
        String menu = await("as Steve menu default", "opened");
        assertThat(menu, containsString("Steve: \u00A7aOpenned servers menu!"));
    }

    @Test
    public void menuOpensForAnotherOnlinePlayer() throws Exception {
        start();
        String menu = await("menu default Bob", "Openned");
        assertThat(menu, containsString("Bob: opened Servers"));
        assertThat(menu, containsString("Openned servers menu to Bob!"));
        // Steve has servers.menu and servers.vip, which do not cover opening the menu for others.
        assertThat(run("as Steve menu default Bob"), containsString("Check your permissions."));
        assertThat(run("menu default Nobody"), containsString("That player is not online!"));
    }

    @Test
    public void menuWithOtherArgumentsShowsTheHelpThatPermissionsAllow() throws Exception {
        start();
        // Steve's help lists only the entry his permissions allow, while the console's help also
        // shows the one for other players.
        String help = run("as Steve menu");
        assertThat(help, containsString("Opens servers menu to you"));
        assertThat(help, not(containsString("other player")));
        assertThat(run("menu a b c"), containsString("Opens servers menu to other player"));
        assertThat(run("as Bob menu"), containsString("Check your permissions."));
    }

    private static ItemStack item(String name) {
        // Only the display name is set, because the click check finds the server by that name.
        ItemStack item = new ItemStack(Material.WOOL, 1, (short) 0);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }

    private String click(String player, Inventory inventory, int slot) {
        // The inventory is opened first so that the click lands in it.
        Bukkit.getPlayer(player).openInventory(inventory);
        return run("click " + player + " " + slot);
    }

    @Test
    public void clickConnectsOrRefusesByServerState() throws Exception {
        types("t", entry(1, "Open", lobby, ""));
        types("u", entry(1, "Full", full, ""), entry(2, "FullJoin", full, ", allow-full-join: true"), entry(3, "Vip", vip, ""),
                entry(4, "Locked", lobby, ", permission: locked"), entry(5, "Ingame", ingame, ""));
        start();
        // Open has 10 online, so "x10" appears only once the refresh has pinged it.
        await("as Steve menu t", "x10");
        String connect = run("click Steve 0");
        assertThat(connect, containsString("Steve: \u00A77Connecting to \u00A76Open\u00A77..."));
        assertThat(connect, containsString("Steve: plugin message on BungeeCord: Connect Open"));
        // The other servers are clicked in a menu of the same title
        Inventory menu = Bukkit.createInventory(null, 9, "Servers");
        String[] names = {"Full", "FullJoin", "Vip", "Locked", "Ingame", "Nothing"};
        for (int i = 0; i < names.length; i++) {
            menu.setItem(i, item(names[i]));
        }
        // Full refuses without allow-full-join, while FullJoin at the same 50 of 50 connects.
        assertThat(click("Steve", menu, 0), containsString("Server is full."));
        assertThat(click("Steve", menu, 1), containsString("Connect FullJoin"));
        // Bob lacks servers.vip, so the server at 46 of 50 refuses him.
        assertThat(click("Bob", menu, 2), containsString("Server is in only-vip mode."));
        assertThat(click("Bob", menu, 3), containsString("You cannot join to that server!"));
        // Admin is op and passes the "locked" permission that stops Bob.
        assertThat(click("Admin", menu, 3), containsString("Connect Locked"));
        // Ingame's motd is in hide-motd, which blocks the join.
        assertThat(click("Admin", menu, 4), containsString("Server is ingame."));
        // No server of any type is named Nothing.
        assertThat(click("Admin", menu, 5), containsString("That server is not valid!"));
        // Clicks in a menu with another title are ignored and print nothing.
        Inventory chest = Bukkit.createInventory(null, 9, "Chest");
        chest.setItem(0, item("Open"));
        assertEquals("", click("Admin", chest, 0));
    }

    @Test
    public void reloadTakesUpEditedFiles() throws Exception {
        start();
        assertThat(run("as Bob serversreload"), containsString("Check your permissions."));
        // Both files change while the plug-in runs, and serversreload must pick up the new message
        // and the new type.
        write("config.yml", "messages: {plugin-reloaded: '&bDone'}\n");
        types("extra", entry(1, "Extra", closed, ", hide-if-full: false"));
        assertEquals("\u00A7bDone\n", run("serversreload"));
        assertThat(await("as Steve menu extra", "slot 0"), containsString("Extra [Error]"));
    }

    private void moduleJar(String name, String main) throws Exception {
        data("modules").mkdirs();
        // Turns the class name into its class file path, so the compiled TestModule bytes can be
        // copied into the jar.
        String classFile = TestModule.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(data("modules/" + name)))) {
            jar.putNextEntry(new JarEntry(classFile));
            jar.write(Files.readAllBytes(Paths.get(TestModule.class.getResource("/" + classFile).toURI())));
            // A null main leaves out module.yml, which is how bad.jar is built.
            if (main != null) {
                jar.putNextEntry(new JarEntry("module.yml"));
                jar.write(("name: TestModule\nversion: 1.0\nmain: " + main + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    public void modulesAreLoadedEnabledAndDisabled() throws Exception {
        moduleJar("good.jar", TestModule.class.getName());
        moduleJar("bad.jar", null);
        // The main class exists but is Object, not a ServerModule.
        moduleJar("plain.jar", Object.class.getName());
        start();
        String log = output();
        assertThat(log, containsString("Loading module: TestModule 1.0"));
        assertThat(log, containsString("Failed to load module: bad.jar!"));
        assertThat(log, containsString("Failed to load module: plain.jar!"));
        assertEquals("enabled ", TestModule.events);
        server.stop();
        assertEquals("enabled disabled", TestModule.events);
    }

    @Test
    public void serverCommandChecksPermissionAndAnswersToAliases() throws Exception {
        start();
        // A ServerCommand registered after enable, with alias "hi" and permission greet.use.
        Main.getInstance().registerCommand(new ServerCommand("greet", Arrays.asList("hi"), "greet.use") {
            public void execute(CommandSender sender, String[] args) {
                sender.sendMessage("Hello " + args.length);
            }
        });
        assertThat(run("as Bob greet"), containsString("Check your permissions."));
        // "hi there" runs through the alias with args ["there"], so the length is 1; Admin is op
        // and holds greet.use.
        assertEquals("Admin: Hello 1\n", run("as Admin hi there"));
    }
}
