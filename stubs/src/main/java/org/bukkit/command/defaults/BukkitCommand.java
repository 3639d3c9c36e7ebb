/*
 * Stand-in for Bukkit's BukkitCommand: a command that a plug-in puts in the command map itself.
 */
package org.bukkit.command.defaults;

import org.bukkit.command.Command;

public abstract class BukkitCommand extends Command {

    protected BukkitCommand(String name) {
        super(name);
    }
}
