// Stand-in for the server API, which no reachable registry serves: only what the plug-ins call.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {

	private final String name;
	// The sign blocks, "x,y,z" to their four lines; every other block is air.
	public final Map<String, List<String>> signs = new LinkedHashMap<String, List<String>>();

	public World(String name) {
		this.name = name;
	}

	public String getName() { return name; }

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}
}
