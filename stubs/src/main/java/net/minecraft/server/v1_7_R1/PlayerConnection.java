// Stand-in for the server internals, which no reachable registry serves: only what the plug-ins call.
package net.minecraft.server.v1_7_R1;

// A player's client: what it receives is printed with the player's name in front.
public class PlayerConnection {

	private final String name;

	public PlayerConnection(String name) {
		this.name = name;
	}

	public void sendPacket(PacketPlayOutUpdateSign packet) {
		System.out.println(name + "> " + packet);
	}
}
