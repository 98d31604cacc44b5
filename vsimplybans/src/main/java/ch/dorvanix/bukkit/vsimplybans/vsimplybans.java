/*
 * Plugin entry point: builds the command, listener, storage, variables and methods objects, each
 * given this instance, and hands enable and disable to methods.
 */
package ch.dorvanix.bukkit.vsimplybans;

import ch.dorvanix.bukkit.vsimplybans.cmd.cmd;
import ch.dorvanix.bukkit.vsimplybans.event.player;
import ch.dorvanix.bukkit.vsimplybans.storage.files;
import ch.dorvanix.bukkit.vsimplybans.storage.variables;

import org.bukkit.plugin.java.JavaPlugin;

public class vsimplybans extends JavaPlugin {

	public cmd cmd = new cmd(this);
	public player event = new player(this);
	public files yml = new files(this);
	public variables variables = new variables(this);
	public methods methods = new methods(this);

	@Override
	public void onEnable() {
		methods.enablestuff();
	}

	@Override
	public void onDisable() {
		methods.disablestuff();
	}

}
