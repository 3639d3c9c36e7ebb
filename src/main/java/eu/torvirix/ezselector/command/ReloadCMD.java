/*
 * Reloads the plugin at runtime for senders with "servers.reload" or "servers.*". config.yml is
 * re-read and its values applied to Config, the cached inventories are dropped, and the server
 * list is rebuilt from the yaml files. Config is loaded first, so the confirmation sent at the end
 * already uses the reloaded text.
 */
package eu.torvirix.ezselector.command;

import eu.torvirix.ezselector.Main;
import eu.torvirix.ezselector.config.Config;
import eu.torvirix.ezselector.data.ServersData;
import eu.torvirix.ezselector.runnable.ServerUpdater;
import eu.torvirix.ezselector.yaml.Yamler;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * ReloadCMD class.
 * Command that reloads plugin.
 */
public class ReloadCMD implements CommandExecutor {

    /*
     * Called when someone uses the reload command
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label,
            String[] args) {
        /*
         * Check permissions
         */
        if (!sender.hasPermission("servers.reload") && !sender.hasPermission("servers.*")) {
            sender.sendMessage(Config.MESSAGES0NO_PERMISSION);
            // Returning true even on refusal stops Bukkit from printing the command's usage text.
            return true;
        }
        /*
         * Reload config.yml
         */
        Yamler y = new Yamler(new File(Main.getInstance().getDataFolder(), "config.yml"));
        y.reload();
        Config.load();
        /*
         * Reload inventories
         */
        ServerUpdater.clearInventories();
        /*
         * Reload servers
         */
        ServersData.reloadYamlers();
        ServersData.load();
        /*
         * Send message to sender
         */
        sender.sendMessage(Config.MESSAGES0PLUGIN_RELOADED);
        return true;
    }
}
