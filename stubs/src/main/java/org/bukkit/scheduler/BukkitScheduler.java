// Stand-in for the Bukkit API: tasks run on the server's thread when their tick comes (20 ticks a second).
package org.bukkit.scheduler;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<Entry<Long, Runnable>> tasks = new ArrayList<>();
    private long currentTick;

    public void runTask(Plugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1);
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new SimpleEntry<>(currentTick + Math.max(1, delay), task));
    }

    /** Moves the clock on one tick and runs the tasks that fall due. */
    public void tick() {
        currentTick++;
        List<Entry<Long, Runnable>> due = new ArrayList<>();
        tasks.removeIf(task -> task.getKey() <= currentTick && due.add(task));
        for (Entry<Long, Runnable> task : due) {
            try {
                task.getValue().run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
