/*
 * Records the IP address of each player who joins in the banlist, and blocks logins from banned
 * addresses. Bans are stored in the banlist YAML under list.<ip with dashes>, with a reason, an
 * unban date and a nickname. The login handler reloads the file from disk first, so edits made to
 * it while the server runs are seen, and it deletes a ban once its unban date has passed.
 */
package ch.dorvanix.bukkit.vsimplybans.event;

import ch.dorvanix.bukkit.vsimplybans.vsimplybans;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public class player implements Listener {

    private vsimplybans plugin;

    public player(vsimplybans plugin) {
        this.plugin = plugin;
    }

    @SuppressWarnings("deprecation")
	@EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
            Player p = e.getPlayer();

            //Speichere spielername mit ip
            InetAddress host = p.getAddress().getAddress();
            String ip = host.getHostAddress();

            // The stored value keeps its dots, since only keys need the dash form; the file is
            // saved on every join.
            plugin.variables.banlist.set("list.ipstorage." + p.getName(), ip);
            plugin.yml.saveFile();
    }

    @SuppressWarnings("deprecation")
	@EventHandler
    public void onPlayerLogin(PlayerLoginEvent e) {

        InetAddress host = e.getAddress();
        String ip = host.getHostAddress();
        // dots would be read as path separators in the YAML keys
        String convertedip = ip.replace(".", "-");


        // The banlist is reloaded on every login so that the check sees the file as it is on disk.
        plugin.yml.loadbanlist();

        if (plugin.variables.banlist.contains("list." + convertedip)) {

            String reason = plugin.variables.banlist.getString("list." + convertedip + ".reason");
            String unban = plugin.variables.banlist.getString("list." + convertedip + ".unban");

            // Unban dates must be stored in this day/month/year, 24-hour pattern, and they are
            // read in the server's default time zone.
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date unbandate = null;
            Date currentdate = new Date();

            try {
                unbandate = format.parse(unban);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // The ban has expired, so both the nickname entry and the IP entry are removed and
            // saved. The login is then allowed. An unban date that does not parse keeps the ban.
            if (unbandate != null && currentdate.after(unbandate)) {

                String nick = plugin.variables.banlist.getString("list." + convertedip + ".nickname");

                plugin.variables.banlist.set("list.nicks." + nick, null);
                plugin.variables.banlist.set("list." + convertedip, null);

                plugin.yml.saveFile();
            } else {

                String nick = plugin.variables.banlist.getString("list." + convertedip + ".nickname");

                // The template's %PLAYERNAME%, %DATUM% and %REASON% are filled from the ban entry,
                // and each %-% becomes a colon.
                String kickreason = plugin.getConfig().getString("messages.bannedplayerjoingame").replace("%PLAYERNAME%",nick).replace("%DATUM%", unban).replace("%REASON%", reason).replace("%-%", ":");

                e.disallow(PlayerLoginEvent.Result.KICK_BANNED, kickreason);
            }
        }

    }
}
