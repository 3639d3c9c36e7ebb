/*
 * Stand-in for Bukkit's Player: an online player with a set of permissions (an operator holds
 * them all). It prints each thing that reaches it on a line of its own, behind its name.
 */
package org.bukkit.entity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class Player implements CommandSender {

    private final String name;
    private final boolean op;
    private final Collection<String> permissions;
    private Inventory openInventory;

    public Player(String name, boolean op, Collection<String> permissions) {
        this.name = name;
        this.op = op;
        this.permissions = permissions;
    }

    private void print(String line) {
        System.out.println(name + ": " + line);
    }

    @Override
    public void sendMessage(String message) {
        print(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        print("opened " + inventory.getName() + ", " + inventory.getSize() + " slots");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            // Read once: the refresh task may clear the slot in between
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                print("slot " + slot + ": " + item);
            }
        }
    }

    public void closeInventory() {
        openInventory = null;
        print("closed the inventory");
    }

    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!Bukkit.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Channel " + channel + " is not registered by the plugin");
        }
        // The data is shown as the strings written in it with writeUTF
        StringBuilder line = new StringBuilder("plugin message on " + channel + ":");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
        try {
            while (in.available() > 0) {
                line.append(' ').append(in.readUTF());
            }
        } catch (IOException e) {
            line.append(" (not UTF strings)");
        }
        print(line.toString());
    }
}
