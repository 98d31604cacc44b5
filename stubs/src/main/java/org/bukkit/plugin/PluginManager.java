// Stand-in for the server API, which no reachable registry serves: only what the plug-ins call.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {

	void registerEvents(Listener listener, JavaPlugin plugin);
}
