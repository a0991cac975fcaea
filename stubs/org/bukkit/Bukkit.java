// Stand-in for the Bukkit server API, not the real one: the static door to the running ConsoleServer.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static ConsoleServer server;

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static Messenger getMessenger() {
        return server.messenger;
    }

    /**
     * Bukkit returns Collection<? extends Player>, not a List.
     */
    public static List<Player> getOnlinePlayers() {
        return server.online ? List.of(server.getPlayer()) : List.of();
    }

    public static World getWorld(String name) {
        return server.world.getName().equals(name) ? server.world : null;
    }
}
