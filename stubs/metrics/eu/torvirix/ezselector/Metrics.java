/*
 * Stand-in for the bStats Metrics class for Bukkit, which plug-ins copied into their own package:
 * it collects and sends nothing.
 */
package eu.torvirix.ezselector;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {

    public Metrics(JavaPlugin plugin) {
    }
}
