// Stand-in for the Bukkit server API, not the real one: the plugin channels registered for sending.
package org.bukkit.plugin.messaging;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.plugin.java.JavaPlugin;

public class Messenger {

    private final Set<String> outgoingChannels = Sets.newHashSet();

    public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) {
        outgoingChannels.add(channel);
    }

    public boolean isOutgoingChannelRegistered(JavaPlugin plugin, String channel) {
        // Ignores the plugin, unlike Bukkit, which checks per plugin.
        return outgoingChannels.contains(channel);
    }
}
