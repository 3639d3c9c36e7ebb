/*
 * Stand-in for Bukkit's SimpleCommandMap: finds a command by its label, fallbackPrefix:label or an
 * alias, and runs it with the words after it.
 */
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SimpleCommandMap {

    private final Map<String, Command> commands = new HashMap<>();

    public void register(String label, String fallbackPrefix, Command command) {
        commands.put(label.toLowerCase(), command);
        commands.put(fallbackPrefix.toLowerCase() + ":" + label.toLowerCase(), command);
        for (String alias : command.getAliases()) {
            commands.put(alias.toLowerCase(), command);
        }
    }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }
}
