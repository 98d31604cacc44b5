/*
 * Carries out the plugin's ban work on a YAML ban list held in the shared variables object.
 * enablestuff and disablestuff bracket the plugin's life. ban works out an unban time and writes
 * an entry keyed by the player's IP, unban deletes that entry, and checkban reports it. Each
 * ban-list method reloads the list through yml before reading it and writes changes back with
 * saveFile. Offline players are matched through a nickname-to-IP map under list.ipstorage, so a
 * player with no stored IP can be banned only while online.
 */
package ch.dorvanix.bukkit.vsimplybans;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class methods {

	/**
	 * Owning plugin, through which every method reaches the config, the server, the yml file
	 * storage and the shared variables holder.
	 */
	private vsimplybans plugin;

	public methods(vsimplybans plugin) {
		this.plugin = plugin;
	}

	/**
	 * Start-up order: config.yml is written from the jar if absent, which gives the later message
	 * lookups their keys, then file storage is set up, the event listener registered and the
	 * command executor bound.
	 */
	public void enablestuff() {
		plugin.saveDefaultConfig();
		plugin.yml.setup();
		plugin.getServer().getPluginManager()
				.registerEvents(plugin.event, plugin);
		getCommands();
	}

	/**
	 * Writes the in-memory ban list to disk on shutdown so changes since the last save are kept.
	 */
	public void disablestuff() {
		plugin.yml.saveFile();
	}

	public void getCommands() {
		// getCommand finds vb only if it is declared in the plugin description, so that
		// declaration must exist for this to work on enable.
		plugin.getCommand("vb").setExecutor(plugin.cmd);
	}

	/**
	 * Bans by IP for the duration in dauer, built from parts like 2d or 5h (y years, m months, w
	 * weeks, d days, h hours, i minutes, s seconds), comma separated when there is more than one.
	 * An online name is resolved to its live address and the player is kicked; otherwise the IP
	 * stored for that nickname is used and only the operator is told. A non-numeric part makes
	 * Integer.parseInt throw NumberFormatException before anything is written.
	 */
	public void ban(String player, Player operator, String dauer, String reason) {
		if (plugin.getServer().getPlayer(player) != null) {
			// Player ist online rein
			Player target = plugin.getServer().getPlayer(player);
			InetAddress host = target.getAddress().getAddress();
			String ip = host.getHostAddress();
			// Dots become dashes so the address forms one path segment under list rather than
			// nested YAML sections split at each dot.
			String convertedip = ip.replace(".", "-");
			// Reloads the list so the contains check sees entries written since the last load.
			plugin.yml.loadbanlist();
			// An IP already listed falls through: no message is sent and result is left as it was,
			// so an existing ban is never extended or overwritten.
			if (!plugin.variables.banlist.contains("list." + convertedip)) {
				// Er ist noch nicht gebannt
				DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				// Starts from the current instant; each duration part is added onto it in turn.
				Date unbandate = new Date();
				// Dauer: y, m, w, d, h, i (Minuten), s; mehrere mit Komma getrennt
				if (dauer.contains(",")) {
					// Each part is handled on its own, e.g. 1w,3d adds 7 days and then 3, a total
					// of 10.
					String[] times = dauer.split(",");
					for (int i = 0; i < times.length; i++) {
						String tile = times[i];
						// The if blocks are independent, so a part matches the block for its last
						// letter; replace strips every copy of that letter before the number is
						// parsed.
						if (tile.endsWith("y")) {
							String time = tile.replace("y", "");
							int years = Integer.parseInt(time);
							int year = unbandate.getYear();
							// getYear counts from 1900 and setYear takes the same base, so adding
							// the years to it stays consistent.
							unbandate.setYear(year + years);
						}

						if (tile.endsWith("m")) {
							String time = tile.replace("m", "");
							int months = Integer.parseInt(time);
							int month = unbandate.getMonth();
							// The Date setters normalise out-of-range values: month index 11 plus
							// 2 gives 13, which rolls to index 1 of the following year.
							unbandate.setMonth(month + months);
						}

						if (tile.endsWith("w")) {
							String time = tile.replace("w", "");
							int weeks = Integer.parseInt(time);
							int days = weeks * 7;
							int day = unbandate.getDate();
							unbandate.setDate(day + days);
						}

						if (tile.endsWith("d")) {

							String time = tile.replace("d", "");
							int days = Integer.parseInt(time);
							int day = unbandate.getDate();
							unbandate.setDate(day + days);
						}
						if (tile.endsWith("h")) {
							String time = tile.replace("h", "");
							int hours = Integer.parseInt(time);
							int hour = unbandate.getHours();
							// Overflow rolls into the next day, e.g. hour 23 plus 2h sets 25,
							// which becomes 01 the next day.
							unbandate.setHours(hour + hours);
						}
						// Minutes use i because m already stands for months.
						if (tile.endsWith("i")) {
							String time = tile.replace("i", "");
							int minutes = Integer.parseInt(time);
							int minute = unbandate.getMinutes();
							unbandate.setMinutes(minute + minutes);
						}
						if (tile.endsWith("s")) {
							String time = tile.replace("s", "");
							int seconds = Integer.parseInt(time);
							int second = unbandate.getSeconds();
							unbandate.setSeconds(second + seconds);

						}
					}
					// Day/month/year with 24-hour time; this one string is both stored in the
					// entry and shown in the messages.
					String unban = format.format(unbandate); // Das Datum
																// ausgeben

					plugin.variables.banlist.set("list." + convertedip
							+ ".nickname", target.getName());
					// Next to the nickname, the entry keeps the unban time, reason, issuing
					// operator and the dotted IP, so the dashed key can be mapped back to the real
					// address.
					plugin.variables.banlist.set("list." + convertedip
							+ ".unban", unban);
					plugin.variables.banlist.set("list." + convertedip
							+ ".reason", reason);
					plugin.variables.banlist.set("list." + convertedip + ".from",
							operator.getName());
					plugin.variables.banlist.set("list." + convertedip + ".ip",
							ip);
					// Written to disk before the player is kicked and the operator told.
					plugin.yml.saveFile();

					// Kick text comes from config; %DATUM% and %REASON% are filled in and %-% is
					// turned into a colon.
					target.kickPlayer(plugin
							.getConfig()
							.getString("messages.playerbannedinformation")
							.replace("%DATUM%", unban)
							.replace("%REASON%", reason).replace("%-%", ":"));
					operator.sendMessage(plugin
							.getConfig()
							.getString("messages.playerbannedconfirmation")
							.replace("%PLAYERNAME%", target.getName())
							.replace("%DATUM%", unban));

					// Sets the shared result flag once the ban is done.
					plugin.variables.result = true;
				} else {
					// Without a comma the whole string is one part, e.g. 30i adds 30 minutes; an
					// empty string or an unknown last letter matches no block, so the unban time
					// stays at now.
					if (dauer.endsWith("y")) {
						String time = dauer.replace("y", "");
						int years = Integer.parseInt(time);
						int year = unbandate.getYear();
						unbandate.setYear(year + years);
					}

					if (dauer.endsWith("m")) {
						String time = dauer.replace("m", "");
						int months = Integer.parseInt(time);
						int month = unbandate.getMonth();
						unbandate.setMonth(month + months);
					}

					if (dauer.endsWith("w")) {
						String time = dauer.replace("w", "");
						int weeks = Integer.parseInt(time);
						int days = weeks * 7;
						int day = unbandate.getDate();
						unbandate.setDate(day + days);
					}

					if (dauer.endsWith("d")) {
						String time = dauer.replace("d", "");
						int days = Integer.parseInt(time);
						int day = unbandate.getDate();
						unbandate.setDate(day + days);
					}
					if (dauer.endsWith("h")) {
						String time = dauer.replace("h", "");
						int hours = Integer.parseInt(time);
						int hour = unbandate.getHours();
						unbandate.setHours(hour + hours);
					}
					if (dauer.endsWith("i")) {
						String time = dauer.replace("i", "");
						int minutes = Integer.parseInt(time);
						int minute = unbandate.getMinutes();
						unbandate.setMinutes(minute + minutes);
					}
					if (dauer.endsWith("s")) {
						String time = dauer.replace("s", "");
						int seconds = Integer.parseInt(time);
						int second = unbandate.getSeconds();
						unbandate.setSeconds(second + seconds);

					}
					String unban = format.format(unbandate); // Das Datum
																// ausgeben
					plugin.variables.banlist.set("list." + convertedip
							+ ".nickname", target.getName());
					plugin.variables.banlist.set("list." + convertedip
							+ ".unban", unban);
					plugin.variables.banlist.set("list." + convertedip
							+ ".reason", reason);
					plugin.variables.banlist.set("list." + convertedip + ".from",
							operator.getName());
					plugin.variables.banlist.set("list." + convertedip + ".ip",
							ip);
					plugin.yml.saveFile();

					target.kickPlayer(plugin
							.getConfig()
							.getString("messages.playerbannedinformation")
							.replace("%DATUM%", unban)
							.replace("%REASON%", reason).replace("%-%", ":"));
					operator.sendMessage(plugin
							.getConfig()
							.getString("messages.playerbannedconfirmation")
							.replace("%PLAYERNAME%", target.getName())
							.replace("%DATUM%", unban));

					plugin.variables.result = true;
				}
			}
		} else {
			// Er ist nicht online
			OfflinePlayer target = plugin.getServer().getOfflinePlayer(player);
			if (target != null) {
				// Es ist ein Player

				plugin.yml.loadbanlist();
				// An offline player has no live address, so the IP comes from list.ipstorage keyed
				// by nickname.
				if (plugin.variables.banlist.contains("list.ipstorage."
						+ target.getName())) {

					String ip = plugin.variables.banlist
							.getString("list.ipstorage." + target.getName());
					String convertedip = ip.replace(".", "-");
					plugin.yml.loadbanlist();
					// As in the online path, an IP that is already listed is left unchanged and no
					// message is sent.
					if (!plugin.variables.banlist.contains("list." + convertedip)) {
						// Er ist noch nicht gebannt
						DateFormat format = new SimpleDateFormat(
								"dd/MM/yyyy HH:mm:ss");
						Date unbandate = new Date();
						if (dauer.contains(",")) {
							String[] times = dauer.split(",");
							for (int i = 0; i < times.length; i++) {
								String tile = times[i];
								if (tile.endsWith("y")) {
									String time = tile.replace("y", "");
									int years = Integer.parseInt(time);
									int year = unbandate.getYear();
									unbandate.setYear(year + years);
								}

								if (tile.endsWith("m")) {
									String time = tile.replace("m", "");
									int months = Integer.parseInt(time);
									int month = unbandate.getMonth();
									unbandate.setMonth(month + months);
								}

								if (tile.endsWith("w")) {
									String time = tile.replace("w", "");
									int weeks = Integer.parseInt(time);
									int days = weeks * 7;
									int day = unbandate.getDate();
									unbandate.setDate(day + days);
								}

								if (tile.endsWith("d")) {

									String time = tile.replace("d", "");
									int days = Integer.parseInt(time);
									int day = unbandate.getDate();
									unbandate.setDate(day + days);
								}
								if (tile.endsWith("h")) {
									String time = tile.replace("h", "");
									int hours = Integer.parseInt(time);
									int hour = unbandate.getHours();
									unbandate.setHours(hour + hours);
								}
								if (tile.endsWith("i")) {
									String time = tile.replace("i", "");
									int minutes = Integer.parseInt(time);
									int minute = unbandate.getMinutes();
									unbandate.setMinutes(minute + minutes);
								}
								if (tile.endsWith("s")) {
									String time = tile.replace("s", "");
									int seconds = Integer.parseInt(time);
									int second = unbandate.getSeconds();
									unbandate.setSeconds(second + seconds);

								}
							}
							String unban = format.format(unbandate); // Das
																		// Datum
																		// ausgeben

							plugin.variables.banlist.set("list." + convertedip
									+ ".nickname", target.getName());
							plugin.variables.banlist.set("list." + convertedip
									+ ".unban", unban);
							plugin.variables.banlist.set("list." + convertedip
									+ ".reason", reason);
							plugin.variables.banlist.set("list." + convertedip
									+ ".from", operator.getName());
							plugin.variables.banlist.set("list." + convertedip
									+ ".ip", ip);

							// No kick here since the player is not connected; only the operator
							// gets the confirmation, and the file is saved after it.
							operator.sendMessage(plugin
									.getConfig()
									.getString(
											"messages.playerbannedconfirmation")
									.replace("%PLAYERNAME%", target.getName())
									.replace("%DATUM%", unban));
							plugin.yml.saveFile();
							plugin.variables.result = true;
						} else {
							if (dauer.endsWith("y")) {
								String time = dauer.replace("y", "");
								int years = Integer.parseInt(time);
								int year = unbandate.getYear();
								unbandate.setYear(year + years);
							}

							if (dauer.endsWith("m")) {
								String time = dauer.replace("m", "");
								int months = Integer.parseInt(time);
								int month = unbandate.getMonth();
								unbandate.setMonth(month + months);
							}

							if (dauer.endsWith("w")) {
								String time = dauer.replace("w", "");
								int weeks = Integer.parseInt(time);
								int days = weeks * 7;
								int day = unbandate.getDate();
								unbandate.setDate(day + days);
							}

							if (dauer.endsWith("d")) {
								String time = dauer.replace("d", "");
								int days = Integer.parseInt(time);
								int day = unbandate.getDate();
								unbandate.setDate(day + days);
							}
							if (dauer.endsWith("h")) {
								String time = dauer.replace("h", "");
								int hours = Integer.parseInt(time);
								int hour = unbandate.getHours();
								unbandate.setHours(hour + hours);
							}
							if (dauer.endsWith("i")) {
								String time = dauer.replace("i", "");
								int minutes = Integer.parseInt(time);
								int minute = unbandate.getMinutes();
								unbandate.setMinutes(minute + minutes);
							}
							if (dauer.endsWith("s")) {
								String time = dauer.replace("s", "");
								int seconds = Integer.parseInt(time);
								int second = unbandate.getSeconds();
								unbandate.setSeconds(second + seconds);

							}
							String unban = format.format(unbandate); // Das
																		// Datum
																		// ausgeben

							plugin.variables.banlist.set("list." + convertedip
									+ ".nickname", target.getName());
							plugin.variables.banlist.set("list." + convertedip
									+ ".unban", unban);
							plugin.variables.banlist.set("list." + convertedip
									+ ".reason", reason);
							plugin.variables.banlist.set("list." + convertedip
									+ ".from", operator.getName());
							plugin.variables.banlist.set("list." + convertedip
									+ ".ip", ip);
							operator.sendMessage(plugin
									.getConfig()
									.getString(
											"messages.playerbannedconfirmation")
									.replace("%PLAYERNAME%", target.getName())
									.replace("%DATUM%", unban));

							plugin.yml.saveFile();

							plugin.variables.result = true;
						}
					}
				} else {
					// Keine gespeicherte IP zu diesem Nickname
					operator.sendMessage(plugin.getConfig().getString(
							"error.playernotfound"));
					// Result is set on this failure path too, as in every branch of this class
					// that sends a message.
					plugin.variables.result = true;
				}
			} else {
				// Kein exsistierender Nickname
				operator.sendMessage(plugin.getConfig().getString(
						"error.playernotfound"));
				plugin.variables.result = true;
			}
		}

	}

	/**
	 * Removes the ban for the IP stored under the target's nickname. With no stored IP nothing is
	 * sent and result is untouched; a stored IP with no entry gets the not-banned message.
	 */
	public void unban(OfflinePlayer target, Player operator) {
		plugin.yml.loadbanlist();

		if (plugin.variables.banlist.contains("list.ipstorage."
				+ target.getName())) {
			// Ja es ist ein da
			String ip = plugin.variables.banlist.getString("list.ipstorage."
					+ target.getName());
			String convertedip = ip.replace(".", "-");
			if (plugin.variables.banlist.contains("list." + convertedip)) {
				// Es ist gebannt
				plugin.variables.banlist.set("list." + convertedip, null);
				plugin.yml.saveFile();
				operator.sendMessage(plugin
						.getConfig()
						.getString("messages.playerunbannedconfirmation")
						.replace("%PLAYERNAME%", target.getName()));
				plugin.variables.result = true;
			} else {
				// Es ist nicht gebannt
				operator.sendMessage(plugin
						.getConfig()
						.getString("messages.playernotbanned")
						.replace("%PLAYERNAME%", target.getName()));
				plugin.variables.result = true;
			}
		}

	}

	/**
	 * Reports a player's ban by looking up the stored IP and then the entry under it; unlike
	 * unban, a missing stored IP is answered with the not-found message.
	 */
	public void checkban(OfflinePlayer target, Player operator) {
		plugin.yml.loadbanlist();
		String ip = plugin.variables.banlist.getString("list.ipstorage."
				+ target.getName());
		// getString gives null when the nickname has no stored IP, and the early return keeps that
		// null away from the replace below.
		if (ip == null) {
			// Keine gespeicherte IP zu diesem Nickname
			operator.sendMessage(plugin.getConfig().getString(
					"error.playernotfound"));
			plugin.variables.result = true;
			return;
		}
		String convertedip = ip.replace(".", "-");
		if (plugin.variables.banlist.contains("list." + convertedip)) {
			String unban = plugin.variables.banlist.getString("list."
					+ convertedip + ".unban");
			String reason = plugin.variables.banlist.getString("list."
					+ convertedip + ".reason");
			// Unban time and reason are read back as ban stored them, and %-% again becomes a
			// colon.
			operator.sendMessage(plugin
					.getConfig()
					.getString("messages.playerisbanned")
					.replace("%PLAYERNAME%", target.getName())
					.replace("%DATUM%", unban).replace("%REASON%", reason)
					.replace("%-%", ":"));
			plugin.variables.result = true;
		} else {
			operator.sendMessage(plugin.getConfig()
					.getString("messages.playernotbanned")
					.replace("%PLAYERNAME%", target.getName()));
			plugin.variables.result = true;
		}
	}
}
