// Stand-in for the Bukkit server API, not the real one: the plugin channels each plug-in may send on.
package org.bukkit.plugin.messaging;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import org.bukkit.plugin.java.JavaPlugin;

public class Messenger {

    private final Multimap<JavaPlugin, String> outgoingChannels = HashMultimap.create();

    public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) {
        outgoingChannels.put(plugin, channel);
    }

    public boolean isOutgoingChannelRegistered(JavaPlugin plugin, String channel) {
        return outgoingChannels.containsEntry(plugin, channel);
    }
}
