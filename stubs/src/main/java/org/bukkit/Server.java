// Stand-in for the server API, which no reachable registry serves: only what the plug-ins call.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

	PluginManager getPluginManager();
	BukkitScheduler getScheduler();
	Player[] getOnlinePlayers();
	Player getPlayer(String name);
	OfflinePlayer getOfflinePlayer(String name);
	World getWorld(String name);
}
