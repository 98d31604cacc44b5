// Stand-in for the server internals, which no reachable registry serves: only what the plug-ins call.
package net.minecraft.server.v1_7_R1;

// Tells a client the four lines of the sign at x, y, z.
public class PacketPlayOutUpdateSign {

	private final int x, y, z;
	private final String[] lines;

	public PacketPlayOutUpdateSign(int x, int y, int z, String[] lines) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.lines = lines;
	}

	@Override
	public String toString() {
		return "sign " + x + " " + y + " " + z + ": " + String.join("|", lines);
	}
}
