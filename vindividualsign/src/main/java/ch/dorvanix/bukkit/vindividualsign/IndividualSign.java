package ch.dorvanix.bukkit.vindividualsign;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_7_R1.PacketPlayOutUpdateSign;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.v1_7_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class IndividualSign extends JavaPlugin implements Listener {
	
    //Created signs are stored in this list to send the update packets 
    //to the clients, when the player joins. 
    //All other info are stored in the signs text on the block
	public List<Location> createdSigns = new ArrayList<Location>();

    //At the start of the server and the plugin
    //save the default config
    //Load signs from config file, and register the plugin listener
	public void onEnable(){
		// The default config must exist before loadSigns reads sign_list from it.
		saveDefaultConfig();
		getServer().getPluginManager().registerEvents(this, this);
		createdSigns = loadSigns();
		System.out.println("[vIndividualSign] enabled - Made by ExampleDev!");
	}
	
    //At the server shutdown and plugin disabled
    //store adition "createdSigns" list in config file
    //Afterwards save config file
	public void onDisable(){
		saveSigns();
		saveConfig();
		System.out.println("[vIndividualSign] disabled - Made by ExampleDev!");
	}
	
    //Event when player breaks a sign, check if the player has the
    //permissions to break an individual sign
    //If the sign was created with the plugin, it will be removed from
    //the list of created signs
	@EventHandler
	public void onPlayerBreakSign(BlockBreakEvent e){
		// Only breaks by holders of vindividualsign.break drop a location from the list.
		if(e.getPlayer().hasPermission("vindividualsign.break")){
			if(e.getBlock().getState() instanceof Sign){
				for(Location l: createdSigns){
    				// The exact == comparison works because stored locations are block-aligned:
    				// they come from getBlock().getLocation() or from whole numbers parsed at
    				// load. Worlds are compared by reference.
    				if(l.getX() == e.getBlock().getX() && l.getY() == e.getBlock().getY() && l.getZ() == e.getBlock().getZ() && l.getWorld() == e.getBlock().getWorld()){
    					// The loop must stop right after removing from the list it is iterating,
    					// so the break has to stay.
    					createdSigns.remove(l);
    					break;
    				}
				}
			}
		}
	}
	
    //Event when player joins, always get the list of created signs
    //then update in delayed time (2 ticks)
    //every created sign for the joined player
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		for(Location l: createdSigns){
			// A listed block that is no longer a sign (broken without vindividualsign.break, burnt
			// or blown up) is skipped, so the other signs are still sent.
			if(!(l.getBlock().getState() instanceof Sign)) continue;
			// The sign text is read from the block in the world on every join, so "[p]" is
			// resolved for the joining player each time.
			Sign sign = (Sign)l.getBlock().getState();
			String[] rawLines = { sign.getLine(0), sign.getLine(1), sign.getLine(2), sign.getLine(3) };
			String name = e.getPlayer().getName();
			if(isToLong(name)){
				name = cutName(name);
			}
			if(containsVariable(rawLines[0])) {
				rawLines[0] = replaceVarbiable(rawLines[0], name);
			}
			if(containsVariable(rawLines[1])) {
				rawLines[1] = replaceVarbiable(rawLines[1], name);
			}
			if(containsVariable(rawLines[2])) {
				rawLines[2] = replaceVarbiable(rawLines[2], name);
			}
			if(containsVariable(rawLines[3])) {
				rawLines[3] = replaceVarbiable(rawLines[3], name);
			}
			String[] lines = { ChatColor.translateAlternateColorCodes('&', rawLines[0]), ChatColor.translateAlternateColorCodes('&', rawLines[1]), ChatColor.translateAlternateColorCodes('&', rawLines[2]), ChatColor.translateAlternateColorCodes('&', rawLines[3]) };
			delayedUpdate(e.getPlayer(), l.getBlockX(), l.getBlockY(), l.getBlockZ(), lines);
		}
	}

    //Player changes sign event
    //on every update on sign, it sets the sign text for everyone
    //aditionally the player that changes the sign will get his personal one
    //all that the player types in every sign will be stored in the sign code of minecraft world save file directly
	@EventHandler
	public void onSignChange(SignChangeEvent e){
        //check if player has permission to edit individual sign
		if(e.getPlayer().hasPermission("vindividualsign.use")){
            //get string array for global sign change
            String[] rawLines = { e.getLine(0), e.getLine(1), e.getLine(2), e.getLine(3) };
            //build packet for global sign change
            sendAllPacket(e.getBlock().getLocation(), rawLines);
            
            //get player name of the player who is changing the sign
			String name = e.getPlayer().getName();
			// Names of 11 or more characters are cut to the first 11. For example,
			// "ExamplePlayer01" (15 characters) becomes "ExamplePlay", and an 11-character name
			// stays the same.
			if(isToLong(name)){
                //cut the name to 11 characters
				name = cutName(name);
			}
            //replace variables to the player name in the sign - if containing
			if(containsVariable(rawLines[0])) {
				rawLines[0] = replaceVarbiable(rawLines[0], name);
			}
			if(containsVariable(rawLines[1])) {
				rawLines[1] = replaceVarbiable(rawLines[1], name);
			}
			if(containsVariable(rawLines[2])) {
				rawLines[2] = replaceVarbiable(rawLines[2], name);
			}
			if(containsVariable(rawLines[3])) {
				rawLines[3] = replaceVarbiable(rawLines[3], name);
			}
            //translate color codes
			String[] lines = { ChatColor.translateAlternateColorCodes('&', rawLines[0]), ChatColor.translateAlternateColorCodes('&', rawLines[1]), ChatColor.translateAlternateColorCodes('&', rawLines[2]), ChatColor.translateAlternateColorCodes('&', rawLines[3]) };
            //add new created sign to the list and update it real quick as packet for the player
			createdSigns.add(e.getBlock().getLocation());
			delayedUpdate(e.getPlayer(), e.getBlock().getX(), e.getBlock().getY(), e.getBlock().getZ(), lines);
		}
	}
	
    //method to replace the variable to the player - e.g "[p]" replaced with "player_3545"
	public String replaceVarbiable(String line, String player){
		// Every "[p]" in the line is replaced, so "[p] vs [p]" becomes "Steve vs Steve".
		return line.replace("[p]", player);
	}
	
    //this method is to check if the string has a variable, this check has to be ran before 
    //the variable replacing of the sign line
	public boolean containsVariable(String line){
		if(line.contains("[p]")) return true;
		return false;
	}
	
    //method to send every online player his personal version of the sign
	public void sendAllPacket(Location l, String[] args){
    	for(Player p: getServer().getOnlinePlayers()){
            //get new clone of array so values don't switch up
            String[] rawLines = args.clone();
            //replace player names if containts variables, same as any other thing before
			String name = p.getName();
			if(isToLong(name)){
				name = cutName(name);
			}
			if(containsVariable(rawLines[0])) {
				rawLines[0] = replaceVarbiable(rawLines[0], name);
			}
			if(containsVariable(rawLines[1])) {
				rawLines[1] = replaceVarbiable(rawLines[1], name);
			}
			if(containsVariable(rawLines[2])) {
				rawLines[2] = replaceVarbiable(rawLines[2], name);
			}
			if(containsVariable(rawLines[3])) {
				rawLines[3] = replaceVarbiable(rawLines[3], name);
			}
			String[] lines = { ChatColor.translateAlternateColorCodes('&', rawLines[0]), ChatColor.translateAlternateColorCodes('&', rawLines[1]), ChatColor.translateAlternateColorCodes('&', rawLines[2]), ChatColor.translateAlternateColorCodes('&', rawLines[3]) };
			delayedUpdate(p, l.getBlockX(), l.getBlockY(), l.getBlockZ(), lines);
    	}
	}

    //build packet for the player specified
    public void sendPlayerPacket(Player player,int x,int y,int z, String[] lines){
    	PacketPlayOutUpdateSign packet = new PacketPlayOutUpdateSign(x, y, z, lines);
        ((CraftPlayer)player).getHandle().playerConnection.sendPacket(packet);
    	
    }
    //scheduler task delayed about 2 ticks
	//parametres required by schedule
    public void delayedUpdate(final Player player, final int x, final int y, final int z, final String[] lines) {
    	// The 2-tick delay lets the server finish its own handling of the event first, so this
    	// per-player text is the last sign text the client gets for that block.
    	getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
            public void run() {
            	sendPlayerPacket(player, x, y, z, lines);
            }
        }, 2L);
    }
    //store the sign list in a encoded string format:
    // world,992,101,15;...
    // every location in a line , with , divided - every line ends with a ;
	public void saveSigns(){
		int index = 0;
		String signCode = "";
		// The key is cleared and written first, so an empty list leaves no sign_list entry and
		// loadSigns reports 0.
		getConfig().set("sign_list", null);
		saveConfig();
		for(Location l: createdSigns){
			// One entry per sign, for example world "world" at 992, 101, 15 gives
			// "world,992,101,15;".
			signCode = signCode + l.getWorld().getName() + "," + l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ() + ";";
			index++;
		}
		if(signCode.length() != 0){
			System.out.println("[vIndividualSign] " + index + " signs saved!");
			getConfig().set("sign_list", signCode);
			saveConfig();
		} else {
			System.out.println("[vIndividualSign] 0 signs saved!");
		}
	}
	//decode the encoded string to new locations that will be added into the list
	//created signs list
	public List<Location> loadSigns(){
		List<Location> savedSigns = new ArrayList<Location>();
		int index = 0;
		if(getConfig().contains("sign_list")){
			String signCode = getConfig().getString("sign_list");
			// split drops the trailing empty string after the last ";". Each entry must have the
			// world name plus three integers.
			for(String s: signCode.split(";")){
				String[] locationTiles = s.split(",");
				Location loc = new Location(getServer().getWorld(locationTiles[0]), Integer.parseInt(locationTiles[1]), Integer.parseInt(locationTiles[2]), Integer.parseInt(locationTiles[3]));
				savedSigns.add(loc);
				index++;
			}
			System.out.println("[vIndividualSign] " + index + " signs loaded!");
			return savedSigns;
		} else {
			System.out.println("[vIndividualSign] 0 saved signs loaded!");
			return savedSigns;
		}
	}
	//check if the name length is 11 characters or more
	public boolean isToLong(String name){
		if (name.length() >= 11) return true;
		return false;
	}
	//cut the name to only the first 11 characters
	public String cutName(String name){
		// isToLong guarantees a length of at least 11, so substring(0, 11) always has enough
		// characters.
		return name.substring(0, 11);
	}
    
}
