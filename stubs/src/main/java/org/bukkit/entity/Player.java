// Stand-in for the server API, which no reachable registry serves: only what the plug-ins call.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, OfflinePlayer {

	InetSocketAddress getAddress();
	boolean hasPermission(String permission);
	void kickPlayer(String message);
}
