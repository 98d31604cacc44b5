// Stand-in for the server API, which no reachable registry serves: only what the plug-ins call.
package org.bukkit.event.player;

import java.net.InetAddress;

public class PlayerLoginEvent {

	public enum Result { ALLOWED, KICK_BANNED }

	private final InetAddress address;
	private Result result = Result.ALLOWED;
	private String kickMessage;

	public PlayerLoginEvent(InetAddress address) {
		this.address = address;
	}

	public InetAddress getAddress() { return address; }
	public Result getResult() { return result; }
	public String getKickMessage() { return kickMessage; }

	public void disallow(Result result, String message) {
		this.result = result;
		this.kickMessage = message;
	}
}
