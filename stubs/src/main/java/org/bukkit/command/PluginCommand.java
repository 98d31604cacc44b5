// Stand-in for the server API, which no reachable registry serves: only what the plug-ins call.
package org.bukkit.command;

// A command from a plug-in's plugin.yml.
public class PluginCommand extends Command {

	private final String usage;
	private CommandExecutor executor;

	public PluginCommand(String name, String usage) {
		super(name);
		this.usage = usage;
	}

	public String getUsage() { return usage; }
	public CommandExecutor getExecutor() { return executor; }
	public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
