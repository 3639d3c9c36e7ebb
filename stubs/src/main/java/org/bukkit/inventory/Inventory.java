/*
 * Stand-in for Bukkit's Inventory: a titled row of slots. The refresh task fills it off the main
 * thread, so the slots are read and written under its lock.
 */
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {

    private final String title;
    private final ItemStack[] items;

    public Inventory(int size, String title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    public String getName() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public synchronized void clear() {
        Arrays.fill(items, null);
    }

    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    public synchronized ItemStack getItem(int index) {
        return items[index];
    }
}
