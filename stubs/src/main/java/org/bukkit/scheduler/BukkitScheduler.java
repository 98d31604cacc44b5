// Stand-in for the server API, which no reachable registry serves: only what the plug-ins call.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {

	// Runs the task once, when delay ticks have passed.
	int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay);
}
