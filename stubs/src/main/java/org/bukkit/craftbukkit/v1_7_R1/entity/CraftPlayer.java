// Stand-in for the server internals, which no reachable registry serves: only what the plug-ins call.
package org.bukkit.craftbukkit.v1_7_R1.entity;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import net.minecraft.server.v1_7_R1.EntityPlayer;
import net.minecraft.server.v1_7_R1.PlayerConnection;

import org.bukkit.entity.Player;

// The server's player: what its client receives is printed with its name in front.
public class CraftPlayer implements Player {

	private final String name;
	private final InetSocketAddress address;
	private final List<String> permissions;
	private final Map<String, CraftPlayer> online;
	private final EntityPlayer handle;

	public CraftPlayer(String name, InetSocketAddress address, List<String> permissions, Map<String, CraftPlayer> online) {
		this.name = name;
		this.address = address;
		this.permissions = permissions;
		this.online = online;
		this.handle = new EntityPlayer(new PlayerConnection(name));
	}

	public EntityPlayer getHandle() { return handle; }
	public String getName() { return name; }
	public InetSocketAddress getAddress() { return address; }
	public boolean hasPermission(String permission) { return permissions.contains(permission); }

	public void sendMessage(String message) {
		System.out.println(name + "> " + message);
	}

	public void kickPlayer(String message) {
		System.out.println(name + "> kicked: " + message);
		online.remove(name);
	}
}
