// Stand-in for the Bukkit API: runs scheduled tasks when the stand-in server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

public class BukkitScheduler {
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long currentTick;

    /** A delay of 0 runs the task on the next tick, as a delay of 1 does. */
    void schedule(BukkitRunnable task, long delay) {
        task.nextTick = currentTick + Math.max(1, delay);
        tasks.add(task);
    }

    public void tick() {
        currentTick++;
        for (BukkitRunnable task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextTick > currentTick) continue;
            task.run();
            if (task.period > 0) task.nextTick = currentTick + task.period;
            else task.cancelled = true;
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
