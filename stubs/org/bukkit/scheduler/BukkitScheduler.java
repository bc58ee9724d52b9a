// Stand-in for the Paper API's BukkitScheduler: tasks run on the server's ticks, after their delay, then every period.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, 0);
    }

    /** Runs one tick: every task that is due. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (!task.isCancelled() && task.nextRun <= currentTick) {
                task.task.run();
                if (task.period > 0) {
                    task.nextRun += task.period;
                } else {
                    task.cancel();
                }
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
