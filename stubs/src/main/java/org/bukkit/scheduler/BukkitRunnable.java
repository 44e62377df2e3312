// Stand-in for the Bukkit API: a task run by the stand-in server's scheduler on its ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    long nextTick;
    /** Ticks between runs; 0 runs the task once. */
    long period;
    boolean cancelled;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.period = period;
        plugin.getServer().getScheduler().schedule(this, delay);
    }

    public void runTaskLater(JavaPlugin plugin, long delay) {
        runTaskTimer(plugin, delay, 0);
    }

    public void cancel() {
        cancelled = true;
    }
}
