/*
 * Stand-in for Bukkit's Server: what Bukkit hands on to. standin.StandInServer implements it.
 */
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares six methods only, far fewer than Bukkit's Server interface.
 */
public interface Server {

    Logger getLogger();

    Messenger getMessenger();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Player getPlayer(String name);

    Inventory createInventory(InventoryHolder owner, int size, String title);
}
