/*
 * Opens a server-selector inventory, chosen by type, either for the sending player or for a named
 * online player, and otherwise prints help. The argument count picks the branch: one argument
 * means the sender, two mean another player, and any other count shows help. Every permission
 * check accepts "servers.*" as well as the specific node. Inventories come from ServerUpdater by
 * type name, and a null result means the type is unknown.
 */
package eu.torvirix.ezselector.command;

import eu.torvirix.api.command.ServerCommand;
import eu.torvirix.ezselector.config.Config;
import eu.torvirix.ezselector.runnable.ServerUpdater;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * MenuCMD class.
 * Command that opens servers menu.
 */
public class MenuCMD extends ServerCommand {
    /**
     * Constructor
     * @param name Name of command
     */
    public MenuCMD(String name) {
        super(name);
    }

    /*
     * Called when someone uses the menu command
     */
    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // The console check comes first because only a Player can have an inventory opened,
            // and the cast on the open line relies on it.
            if (!(sender instanceof Player)) {
                sender.sendMessage(Config.MESSAGES0ONLY_PLAYER);
                return;
            }
            if (!sender.hasPermission("servers.menu") && !sender.hasPermission("servers.*")) {
                sender.sendMessage(Config.MESSAGES0NO_PERMISSION);
                return;
            }
            // The lookup runs twice, once to validate and once to open, so an unknown type such as
            // "/menu nope" is rejected before anything opens.
            if (ServerUpdater.getInventoryByType(args[0]) == null) {
                sender.sendMessage(Config.MESSAGES0INVALID_TYPE);
                return;
            }
            ((Player) sender).openInventory(ServerUpdater.getInventoryByType(args[0]));
            sender.sendMessage(Config.MESSAGES0MENU_OPEN);
        } else if (args.length == 2) {
            if (!sender.hasPermission("servers.menu.other") && !sender.hasPermission("servers.*")) {
                sender.sendMessage(Config.MESSAGES0NO_PERMISSION);
                return;
            }
            // In the two-argument form the sender need not be a player, so the console can open
            // menus for others; the type is checked before the target player is looked up.
            if (ServerUpdater.getInventoryByType(args[0]) == null) {
                sender.sendMessage(Config.MESSAGES0INVALID_TYPE);
                return;
            }
            Player p = Bukkit.getPlayer(args[1]);
            if (p == null) {
                sender.sendMessage(Config.MESSAGES0PLAYER_NOT_ONLINE);
                return;
            }
            p.openInventory(ServerUpdater.getInventoryByType(args[0]));
            // {PLAYER} is replaced with the target's name as Bukkit reports it, not with the typed
            // argument.
            sender.sendMessage(Config.MESSAGES0MENU_OPEN_PLAYER.replace("{PLAYER}", p.getName()));
        } else {
            // Help is refused only when the sender holds none of the three nodes; each usage line
            // is then shown only if the sender may use that form.
            if (!sender.hasPermission("servers.menu") && !sender.hasPermission("servers.menu.other")
                && !sender.hasPermission("servers.*")) {
                sender.sendMessage(Config.MESSAGES0NO_PERMISSION);
                return;
            }
            sender.sendMessage(ChatColor.GRAY + "Help:");
            if (sender.hasPermission("servers.menu") || sender.hasPermission("servers.*")) {
                sender.sendMessage(ChatColor.AQUA + "/" + Config.COMMANDS0MENU_COMMAND + " <type>" + ChatColor.GRAY + " - Opens servers menu to you");
            }
            if (sender.hasPermission("servers.menu.other") || sender.hasPermission("servers.*")) {
                sender.sendMessage(ChatColor.AQUA + "/" + Config.COMMANDS0MENU_COMMAND + " <type> <player>" + ChatColor.GRAY + " - Opens servers menu to other player");
            }
            return;
        }
    }
}
