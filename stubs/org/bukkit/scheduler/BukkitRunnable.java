// Stand-in for the Bukkit server API, not the real one.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    public BukkitTask runTaskLater(JavaPlugin plugin, long delay) {
        // Unlike Bukkit, no check that this runnable is already scheduled.
        return Bukkit.getScheduler().runTaskLater(plugin, this, delay);
    }
}
