/*
 * Handles the vb command for players: it checks the subcommand, the argument count and the
 * permission, then hands the work to plugin.methods or sends a message read from the config. The
 * shared flag plugin.variables.result is reset to false on each call and returned at the end, so
 * the value it holds after a ban, unban or check call decides the return value; every early exit
 * returns true.
 */
package ch.dorvanix.bukkit.vsimplybans.cmd;

import ch.dorvanix.bukkit.vsimplybans.vsimplybans;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class cmd implements CommandExecutor  {

    private vsimplybans plugin;

    public cmd(vsimplybans plugin) {
        this.plugin = plugin;
    }

    @SuppressWarnings("deprecation")
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Reset before any branch so that a value left by an earlier command is not returned;
        // non-player senders and unknown subcommands reach the end with it still false.
        plugin.variables.result = false;

        if (command.getName().equalsIgnoreCase("vb") && (sender instanceof Player)) {
            Player p = (Player) sender;

            if (args.length == 0) {
                p.sendMessage(plugin.getConfig().getString("error.errorx05"));
                return true;
            } else if (args[0].equalsIgnoreCase("help")) {
                if (args.length == 1) {
                    p.sendMessage(plugin.getConfig().getString("help.title"));
                    p.sendMessage(plugin.getConfig().getString("help.ban"));
                    p.sendMessage(plugin.getConfig().getString("help.unban"));
                    p.sendMessage(plugin.getConfig().getString("help.check"));
                    return true; // Help Section
                } else {
                    p.sendMessage(plugin.getConfig().getString("error.errorx06"));
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("ban")) {
                // At least four arguments are needed: the subcommand, two values passed on as
                // given, and one or more reason words.
                if (!(args.length < 4)) {
	                if (!p.hasPermission("vb.ban")) {
	                    p.sendMessage(plugin.getConfig().getString("messages.missingpermission"));
	                    return true;
	                }

	                StringBuilder reasonbuilder = new StringBuilder();

	                // Words from the fourth argument on are joined with a space after each, so
	                // {ban, A, B, too, fast} gives the reason "too fast " with a trailing space.
	                for (int i = 3; i < args.length; i++) {
	                    reasonbuilder.append(args[i] + " ");
	                }

	                String reason = reasonbuilder.toString();

	                plugin.methods.ban(args[1], p, args[2], reason);
                } else {
                	p.sendMessage(plugin.getConfig().getString("error.errorx02"));
                	return true;
                }
            }
            if (args[0].equalsIgnoreCase("unban")) {
                // Unban and check take exactly one name after the subcommand; any other count gets
                // that subcommand's own error message.
                if (args.length == 2) {
	                // The permission is checked before the name is looked up or any error about it
	                // is sent.
	                if (!p.hasPermission("vb.unban")) {
	                    p.sendMessage(plugin.getConfig().getString("messages.missingpermission"));
	                    return true;
	                }

	                OfflinePlayer target = plugin.getServer().getOfflinePlayer(args[1]);

	                if (target == null) {
	                    p.sendMessage(plugin.getConfig().getString("error.playernotfound"));
	                    return true;
	                }

	                plugin.methods.unban(target, p);
                } else {
                	p.sendMessage(plugin.getConfig().getString("error.errorx03"));
                	return true;
                }
            }
            if (args[0].equalsIgnoreCase("check")) {
                if (args.length == 2) {
	                if (!p.hasPermission("vb.check")) {
	                    p.sendMessage(plugin.getConfig().getString("messages.missingpermission"));
	                    return true;
	                }

	                // The lookup by name uses the deprecated string overload, which is why the
	                // method suppresses deprecation warnings.
	                OfflinePlayer player = plugin.getServer().getOfflinePlayer(args[1]);

	                if (player == null) {
	                    p.sendMessage(plugin.getConfig().getString("error.playernotfound"));
	                    return true;
	                }

	                plugin.methods.checkban(player, p);
                } else {
                	p.sendMessage(plugin.getConfig().getString("error.errorx04"));
                	return true;
                }
            }
        }

        return plugin.variables.result;
    }

}
