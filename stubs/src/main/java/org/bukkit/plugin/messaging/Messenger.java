/*
 * Stand-in for Bukkit's Messenger: the channels that each plug-in may send plugin messages on.
 */
package org.bukkit.plugin.messaging;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;

public class Messenger {

    private final Set<Object> outgoing = ConcurrentHashMap.newKeySet();

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.add(Arrays.asList(plugin, channel));
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.contains(Arrays.asList(plugin, channel));
    }
}
