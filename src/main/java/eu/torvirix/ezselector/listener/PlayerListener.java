/*
 * Handles clicks in the server selector menu. It matches the open inventory's title against
 * inventory.yml, looks up the clicked item's display name as a server, runs a chain of checks, and
 * either refuses with a message or sends the player to that server. Every branch past the title
 * and empty-item checks closes the menu and cancels the click, so no item can be taken out.
 */
package eu.torvirix.ezselector.listener;

import eu.torvirix.ezselector.Main;
import eu.torvirix.ezselector.base.AServer;
import eu.torvirix.ezselector.bungee.ServerConnector;
import eu.torvirix.ezselector.config.Config;
import eu.torvirix.ezselector.data.ServersData;
import eu.torvirix.ezselector.yaml.Yamler;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class PlayerListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        Inventory inventory = e.getInventory();
        Player player = (Player) e.getWhoClicked();
        File file = new File(Main.getInstance().getDataFolder(), "inventory.yml");
        Yamler yamler = new Yamler(file);
        // Colors are stripped on both sides, so the configured '&' codes and the shown title
        // compare as plain text; clicks in other inventories return here without being cancelled.
        if (!ChatColor.stripColor(inventory.getName()).equals(ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', yamler.getCfg().getString("inventory.inventory-name"))))) {
            return;
        }
        if (e.getCurrentItem() == null) {
            return;
        }
        if (e.getCurrentItem().getType() == Material.AIR) {
            return;
        }
        AServer serv = ServersData.getServerByName(e.getCurrentItem().getItemMeta().getDisplayName());
        if (serv == null) {
            player.sendMessage(Config.MESSAGES0SERVER_ERROR);
            player.closeInventory();
            e.setCancelled(true);
            return;
        }
        // Full means online exactly equal to max; when full joining is allowed, the VIP check
        // below can still refuse players without servers.vip.
        if ((serv.getOnline() == serv.getMax()) && (!serv.isAllowFullJoin())) {
            player.closeInventory();
            e.setCancelled(true);
            player.sendMessage(Config.MESSAGES0FULL);
            return;
        }
        // For example, with max 50 and 5 VIP slots, 45 online gives 45 + 5 >= 50, so from then on
        // only holders of servers.vip get through.
        if (((serv.getOnline() + serv.getVipSlots()) >= serv.getMax()) && (!player.hasPermission("servers.vip"))) {
            player.closeInventory();
            e.setCancelled(true);
            player.sendMessage(Config.MESSAGES0ONLY_VIP);
            return;
        }
        // A null permission means no node is needed, and operators pass even without the node.
        if ((serv.getPermission() != null) && (!player.hasPermission(serv.getPermission())) && (!player.isOp())) {
            player.closeInventory();
            e.setCancelled(true);
            player.sendMessage(Config.MESSAGES0SERVER_NO_PERMISSION);
            return;
        }
        // A server whose current MOTD, stripped of colors, equals any hidden MOTD entry cannot be
        // joined from the menu.
        for (String s : serv.getHideMotd()) {
            if (ChatColor.stripColor(serv.getMotd()).equals(ChatColor.stripColor(s))) {
                player.closeInventory();
                e.setCancelled(true);
                player.sendMessage(Config.MESSAGES0INVALID_MOTD);
                return;
            }
        }
        player.closeInventory();
        e.setCancelled(true);

        // The {NAME} placeholder gets the clicked item's name without colors.
        player.sendMessage(Config.MESSAGES0CONNECTING.replace("{NAME}", ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName())));
        ServerConnector.connect(serv.getBungeeServerName(), player);

    }

}
