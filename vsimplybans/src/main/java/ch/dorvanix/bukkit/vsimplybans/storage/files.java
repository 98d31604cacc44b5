/*
 * Creates, loads and saves the YAML banlist shared through plugin.variables. setup must run first:
 * it stores the data folder, creates the empty YamlConfiguration that every other method here
 * reads or writes, makes the folder and ban file if they are absent, loads the file, adds defaults
 * and saves. loadbanlist and saveFile are then called from the login and join handlers to reread
 * and write the same file.
 */
package ch.dorvanix.bukkit.vsimplybans.storage;

import ch.dorvanix.bukkit.vsimplybans.vsimplybans;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class files {

    private vsimplybans plugin;

    public files(vsimplybans plugin) {
        this.plugin = plugin;
    }

    public void setup() {

        getDataFolder();
        // This must come before convertFile, which loads into this object.
        createYaml();
        createDataFolder();
        createBanFile();
        convertFile();
        setDefault();
        saveFile();


    }

    public void getDataFolder() {
        plugin.variables.folder = plugin.getDataFolder();
    }

    public void createYaml() {
        plugin.variables.banlist = new YamlConfiguration();
    }

    public void createDataFolder() {

        if (!plugin.variables.folder.exists()) {
            // mkdir creates only this last directory level, not any missing parents.
            plugin.variables.folder.mkdir();
        }
    }

    public void createBanFile() {
        // createNewFile throws IOException if the parent directory is missing, and that case is
        // only logged.
        if (!plugin.variables.banfile.exists()) {
            try {
                plugin.variables.banfile.createNewFile();
                System.out.println("[vSimplyBans] Successfully created banfile");
            } catch (IOException e) {
                System.out.println("[vSimplyBans] Failed to create bamile!");
            }
        }
    }

    /**
     * A file that is not valid YAML is moved to banlist.yml.broken, so the save in setup writes a
     * new file beside it. Other load failures are only logged. Setup then continues with whatever
     * the banlist holds.
     */
    public void convertFile() {
        try {
            plugin.variables.banlist.load(plugin.variables.banfile);
        } catch (FileNotFoundException e1) {
            System.out.println("[vSimplyBans] Failed to create banlist.yml");
        } catch (IOException e2) {
            System.out.println("[vSimplyBans] Failed to create banlist.yml");
        } catch (InvalidConfigurationException e3) {
            plugin.variables.banfile.renameTo(new File(plugin.variables.banfile.getPath() + ".broken"));
            System.out.println("[vSimplyBans] banlist.yml is not valid YAML, kept as banlist.yml.broken");
        }
    }

    public void setDefault() {
        // With copyDefaults on, the list.IP default is written into the file on save, but it never
        // replaces a value the file already holds.
        plugin.variables.banlist.options().copyDefaults(true);
        plugin.variables.banlist.options().header("vSimplyBans - List Storage - Made by ExampleDev");
        plugin.variables.banlist.addDefault("list.IP", "DATA");
        saveFile();
    }

    public void saveFile() {
        try {
            // Writes the whole in-memory banlist over the file; a failure is only logged, so the
            // changes then exist in memory alone.
            plugin.variables.banlist.save(plugin.variables.banfile);
        } catch (IOException e) {
            System.out.println("[vSimplyBans] Failed to save banlist.yml");
        }
    }

    public void loadbanlist() {
        try {
            // Any failure is printed and ignored, so callers carry on with the banlist as it
            // stands after the attempt.
            plugin.variables.banlist.load(plugin.variables.banfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }

}
