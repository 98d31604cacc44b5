// Stand-in for the server internals, which no reachable registry serves: only what the plug-ins call.
package net.minecraft.server.v1_7_R1;

public class EntityPlayer {

	public final PlayerConnection playerConnection;

	public EntityPlayer(PlayerConnection playerConnection) {
		this.playerConnection = playerConnection;
	}
}
