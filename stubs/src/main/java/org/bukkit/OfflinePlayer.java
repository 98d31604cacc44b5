// Stand-in for the server API, which no reachable registry serves: only what the plug-ins call.
package org.bukkit;

public interface OfflinePlayer {

	String getName();
}
