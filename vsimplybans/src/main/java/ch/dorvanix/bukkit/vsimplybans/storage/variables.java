/*
 * Holds the state shared by the command, listener and storage classes: the banlist file and its
 * YAML content, the data folder, and the command result flag.
 */
package ch.dorvanix.bukkit.vsimplybans.storage;

import ch.dorvanix.bukkit.vsimplybans.vsimplybans;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class variables {

    private vsimplybans plugin;

    public variables(vsimplybans plugin) {
        this.plugin = plugin;
    }

    public HashMap<Player,Date> bannedPlayers = new HashMap<Player, Date>();
    public File folder;
    public YamlConfiguration banlist;
    /**
     * A relative path, resolved against the server's working directory rather than against folder.
     */
    public File banfile = new File("plugins/vsimplybans/", "banlist.yml");
    public boolean result = false;

}
