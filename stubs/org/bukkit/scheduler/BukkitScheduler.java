// Stand-in for the Bukkit server API, not the real one: runs tasks after their ticks, counted by tick().
package org.bukkit.scheduler;

import com.google.common.collect.Lists;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = Lists.newArrayList();
    private long currentTick;

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable runnable, long delay) {
        BukkitTask task = new BukkitTask(plugin, runnable, currentTick + delay);
        tasks.add(task);
        return task;
    }

    public void cancelTasks(JavaPlugin plugin) {
        for (BukkitTask task : tasks) {
            if (task.owner == plugin) {
                task.cancel();
            }
        }
    }

    /**
     * Ticks advance only when this is called, whereas Bukkit's server loop advances them on its
     * own.
     */
    public void tick() {
        currentTick++;
        for (BukkitTask task : Lists.newArrayList(tasks)) {
            if (task.cancelled || task.dueTick <= currentTick) {
                tasks.remove(task);
                if (!task.cancelled) {
                    task.runnable.run();
                }
            }
        }
    }
}
