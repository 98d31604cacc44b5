// Stand-in for the server API, which no reachable registry serves: only what the plug-ins call.
package org.bukkit.block;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

public class Block {

	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	// A sign's state reads its lines from the world; any other block has a plain state.
	public BlockState getState() {
		List<String> lines = world.signs.get(x + "," + y + "," + z);
		return lines == null ? new BlockState() {} : (Sign) lines::get;
	}
}
