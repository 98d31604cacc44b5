// Stand-in for the server API, which no reachable registry serves: only what the plug-ins call.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);
}
