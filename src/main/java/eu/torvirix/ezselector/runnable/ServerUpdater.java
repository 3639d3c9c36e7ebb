/*
 * Builds one selector menu per server type and refills it each time run is called. run first
 * updates server data, then for each type reuses or creates an inventory, clears it and fills the
 * slots listed in inventory.yml with servers sorted by player count. The static map is shared with
 * getInventoryByType, so readers get the same Inventory objects that run refills, and
 * clearInventories makes the next run build them anew.
 */
package eu.torvirix.ezselector.runnable;

import eu.torvirix.ezselector.Main;
import eu.torvirix.ezselector.base.AServer;
import eu.torvirix.ezselector.data.ServersData;
import eu.torvirix.ezselector.yaml.Yamler;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.inventory.Inventory;

public class ServerUpdater implements Runnable {

    private static Map<String, Inventory> inventories = new HashMap<>();

    public static Inventory getInventoryByType(String type) {
        return inventories.get(type);
    }

    public static void clearInventories() {
        inventories.clear();
    }

    /**
     * On first use this writes a default inventory.yml with size 54, title Servers and slots 1 to
     * 5. The size is then read from the file and falls back to 54 when it is not a multiple of 9
     * or is above 54: 30 becomes 54, while 36 stays 36. A non-numeric size makes parseInt throw.
     */
    public static Inventory loadInventory() {
        File file = new File(Main.getInstance().getDataFolder(), "inventory.yml");
        Yamler yamler = new Yamler(file);
        if (!file.exists()) {
            yamler.getCfg().set("inventory.inventory-size", 54);
            yamler.getCfg().set("inventory.inventory-name", "Servers");
            yamler.getCfg().set("inventory.slots.1", "{SERVER}");
            yamler.getCfg().set("inventory.slots.2", "{SERVER}");
            yamler.getCfg().set("inventory.slots.3", "{SERVER}");
            yamler.getCfg().set("inventory.slots.4", "{SERVER}");
            yamler.getCfg().set("inventory.slots.5", "{SERVER}");
            yamler.save();
        }
        int size = Integer.parseInt(yamler.getCfg().getString("inventory.inventory-size"));
        if (size % 9 != 0) {
            Bukkit.getLogger().log(Level.SEVERE, "[ServerSelectorPlus] Cannot load inventory layout! Inventory size must have a size that is multiple of 9. Switching to default settings!");
            size = 54;
        }
        if (size > 54) {
            Bukkit.getLogger().log(Level.SEVERE, "[ServerSelectorPlus] Cannot load inventory layout! Inventory size must have a size that is lower or equal to 54. Switching to default settings!");
            size = 54;
        }
        Inventory inventory = Bukkit.createInventory(null, size, ChatColor.translateAlternateColorCodes('&', yamler.getCfg().getString("inventory.inventory-name")));
        return inventory;
    }

    /**
     * Slot keys in the file are 1-based, and run treats a null result as an empty slot.
     */
    public static String getSlot(int slot) {
        File file = new File(Main.getInstance().getDataFolder(), "inventory.yml");
        Yamler yamler = new Yamler(file);
        return yamler.getCfg().getString("inventory.slots." + slot);
    }

    /**
     * Sorts the type's servers again on every call and returns the one at position id, or null
     * once id passes the end.
     */
    private AServer getServerByID(String type, int id) {
        List<AServer> servers = sortServers(ServersData.getServersByType(type));
        if (id > (servers.size() - 1)) {
            return null;
        }
        return servers.get(id);

    }

    @Override
    public void run() {
        ServersData.updateServers();
        for (String type : ServersData.getTypes()) {
            Inventory inventory = inventories.get(type);
            if (inventory == null) {
                inventory = loadInventory();
            }
            // Clearing first removes items of servers that have since gone, moved or become
            // hidden.
            inventory.clear();
            int curid = 0;
            int curslot = 0;
            // index only bounds the loop: curslot tracks the 0-based slot and is looked up as
            // curslot + 1, while curid moves only on configured slots. For example, with only
            // slots 1 and 3 set, slot index 0 gets server 0, index 1 stays empty and index 2 gets
            // server 1.
            for (int index = 0; index < inventory.getSize(); index++) {
                String slotValue = getSlot(curslot + 1);
                curslot++;
                if (slotValue != null) {
                    AServer serv = getServerByID(type, curid);
                    // curid moves on even when this server is hidden below, so a hidden server
                    // leaves its slot empty instead of giving it to the next server.
                    curid++;
                    if (serv == null) {
                        // Running out of servers ends filling for this type, and the remaining
                        // slots stay empty.
                        break;
                    }
                    boolean motdHidden = false;
                    for (String st : serv.getHideMotd()) {
                        if (ChatColor.stripColor(serv.getMotd()).equals(ChatColor.stripColor(st))) {
                            motdHidden = true;
                            break;
                        }
                    }
                    // A server is left out when its colorless MOTD matches a hide entry, or when
                    // hideIfFull is set and online equals max.
                    if (motdHidden || ((serv.isHideIfFull()) && (serv.getMax() == serv.getOnline()))) {
                        continue;
                    }
                    inventory.setItem((curslot - 1), serv.getItem());

                }
            }
            // Stores a newly created inventory for later runs and lookups; a reused one is simply
            // put back.
            inventories.put(type, inventory);
        }
    }

    /**
     * Bubble sort in place by online count descending; ties swap when the lower entry has a
     * larger max.
     */
    private List<AServer> sortServers(List<AServer> serv) {
        // Each outer pass bubbles the best remaining entry to the front, so after size passes the
        // order is final; for example, online counts 3, 7, 5 end as 7, 5, 3.
        for (int i = 0; i < serv.size(); i++) {
            for (int j = serv.size() - 1; j > 0; j--) {
                if (serv.get(j).getOnline() > serv.get(j - 1).getOnline()) {
                    AServer temp = serv.get(j);
                    serv.set(j, serv.get(j - 1));
                    serv.set(j - 1, temp);
                } else {
                    if (serv.get(j).getOnline() == serv.get(j - 1).getOnline() && serv.get(j).getMax() > serv.get(j - 1).getMax()) {
                        AServer temp = serv.get(j);
                        serv.set(j, serv.get(j - 1));
                        serv.set(j - 1, temp);
                    }
                }
            }
        }

        return serv;

    }
}
