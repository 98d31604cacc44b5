// Stand-in server, which no reachable registry serves: it does the host's part for the plug-ins and no more.
// Started in a server folder, it loads the jars in plugins/, enables them and takes typed lines (see README.md).
package org.bukkit.craftbukkit.v1_7_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_7_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Here getPlayer matches only a whole name, ignoring case, unlike Bukkit, which also accepts the
 * start of an online player's name. Here registerEvents ignores its plugin argument, so handlers
 * belong to no plug-in, unlike Bukkit, which records the owner. Here scheduleSyncDelayedTask
 * returns the number of waiting tasks, unlike Bukkit, which returns an id for the task.
 */
public class CraftServer implements Server, PluginManager, BukkitScheduler {

	private static final CommandSender CONSOLE = message -> System.out.println("console> " + message);

	private final World world = new World("world");
	// The signs of the world, kept across a restart as a world save does.
	private final File worldFile = new File("world.yml");
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<Object[]> handlers = new ArrayList<Object[]>();
	private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<Map.Entry<Long, Runnable>>();
	private final Map<String, CraftPlayer> players = new LinkedHashMap<String, CraftPlayer>();
	private long tick;

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		List<ClassLoader> loaders = new ArrayList<ClassLoader>();
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null) {
			jars = new File[0];
		}
		Arrays.sort(jars);
		for (File jar : jars) {
			loaders.add(new URLClassLoader(new URL[] { jar.toURI().toURL() }, CraftServer.class.getClassLoader()));
		}
		run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), loaders.toArray(new ClassLoader[0]));
	}

	// Loads a plug-in from each loader's plugin.yml and enables them, takes lines until "stop" or
	// their end, advancing the clock by 20 ticks after each, then disables the plug-ins.
	@SuppressWarnings("unchecked")
	public static void run(BufferedReader in, ClassLoader... loaders) throws Exception {
		CraftServer server = new CraftServer();
		if (server.worldFile.exists()) {
			server.world.signs.putAll((Map<String, List<String>>) new Yaml().load(new String(Files.readAllBytes(server.worldFile.toPath()), StandardCharsets.UTF_8)));
		}
		for (ClassLoader loader : loaders) {
			Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
			JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
			plugin.init(server, description);
			server.plugins.add(plugin);
		}
		for (JavaPlugin plugin : server.plugins) {
			server.call(plugin::onEnable);
		}
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				server.type(line.trim());
			} catch (Exception e) {
				System.out.println("Can't do that: " + e);
			}
			server.tick += 20;
			server.runTasks();
		}
		for (JavaPlugin plugin : server.plugins) {
			server.call(plugin::onDisable);
		}
		Files.write(server.worldFile.toPath(), new Yaml().dump(server.world.signs).getBytes(StandardCharsets.UTF_8));
	}

	private void type(String line) throws Exception {
		String[] words = line.split(" ");
		switch (words[0]) {
		case "join":
			CraftPlayer player = new CraftPlayer(words[1], new InetSocketAddress(InetAddress.getByName(words[2]), 25565), Arrays.asList(words).subList(3, words.length), players);
			PlayerLoginEvent login = new PlayerLoginEvent(player.getAddress().getAddress());
			fire(login);
			if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
				System.out.println(words[1] + "> login refused: " + login.getKickMessage());
			} else {
				players.put(words[1], player);
				fire(new PlayerJoinEvent(player));
			}
			break;
		case "quit":
			players.remove(words[1]);
			break;
		case "sign":
		case "break":
			String[] parts = line.split(" ", 6);
			int x = Integer.parseInt(parts[2]), y = Integer.parseInt(parts[3]), z = Integer.parseInt(parts[4]);
			Block block = world.getBlockAt(x, y, z);
			if (words[0].equals("sign")) {
				String[] lines = Arrays.copyOf((parts[5] + "|||").split("\\|", -1), 4);
				fire(new SignChangeEvent(block, online(parts[1]), lines));
				world.signs.put(x + "," + y + "," + z, Arrays.asList(lines));
			} else {
				fire(new BlockBreakEvent(block, online(parts[1])));
				world.signs.remove(x + "," + y + "," + z);
			}
			break;
		default:
			// "/<command> [args]" is the console's, "<name> /<command> [args]" a player's.
			if (!line.startsWith("/") && !(words.length > 1 && words[1].startsWith("/"))) {
				throw new IllegalArgumentException("unknown line");
			}
			CommandSender sender = line.startsWith("/") ? CONSOLE : online(words[0]);
			String[] typed = line.substring(line.indexOf('/') + 1).split(" ");
			PluginCommand command = command(typed[0].toLowerCase());
			if (command == null) {
				sender.sendMessage("Unknown command.");
				return;
			}
			call(() -> {
				if (!command.getExecutor().onCommand(sender, command, typed[0], Arrays.copyOfRange(typed, 1, typed.length))) {
					sender.sendMessage(command.getUsage().replace("<command>", typed[0]));
				}
			});
		}
	}

	private PluginCommand command(String name) {
		for (JavaPlugin plugin : plugins) {
			if (plugin.getCommand(name) != null) {
				return plugin.getCommand(name);
			}
		}
		return null;
	}

	private CraftPlayer online(String name) {
		if (!players.containsKey(name)) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return players.get(name);
	}

	// Calls each handler whose parameter takes the event.
	private void fire(Object event) {
		for (Object[] handler : handlers) {
			Method method = (Method) handler[1];
			if (method.getParameterTypes()[0].isInstance(event)) {
				call(() -> {
					try {
						method.invoke(handler[0], event);
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
					}
				});
			}
		}
	}

	private void runTasks() {
		tasks.sort(Map.Entry.comparingByKey());
		while (!tasks.isEmpty() && tasks.get(0).getKey() <= tick) {
			call(tasks.remove(0).getValue());
			tasks.sort(Map.Entry.comparingByKey());
		}
	}

	// What a plug-in throws is printed, and the server goes on.
	private void call(Runnable code) {
		try {
			code.run();
		} catch (RuntimeException e) {
			e.printStackTrace(System.out);
		}
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new Object[] { listener, method });
			}
		}
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(new AbstractMap.SimpleEntry<Long, Runnable>(tick + delay, task));
		return tasks.size();
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public Player getPlayer(String name) {
		for (Player player : players.values()) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		Player player = getPlayer(name);
		return player != null ? player : () -> name;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}
}
