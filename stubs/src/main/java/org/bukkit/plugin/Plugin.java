/*
 * Stand-in for Bukkit's Plugin: what channels, listeners and tasks are registered for.
 */
package org.bukkit.plugin;

public interface Plugin {
}
