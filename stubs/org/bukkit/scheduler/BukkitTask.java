// Stand-in for the Bukkit server API, not the real one.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {

    final JavaPlugin owner;
    final Runnable runnable;
    final long dueTick;
    boolean cancelled;

    BukkitTask(JavaPlugin owner, Runnable runnable, long dueTick) {
        this.owner = owner;
        this.runnable = runnable;
        this.dueTick = dueTick;
    }

    public void cancel() {
        cancelled = true;
    }
}
