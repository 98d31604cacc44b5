// Stand-in for the server API, which no reachable registry serves: only what the plug-ins call.
package org.bukkit;

public class ChatColor {

	// '&' (or another given char) before a colour or format code becomes '§'; any other stays.
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		char[] b = text.toCharArray();
		for (int i = 0; i < b.length - 1; i++) {
			if (b[i] == altColorChar && "0123456789abcdefklmnor".indexOf(b[i + 1]) >= 0) {
				b[i] = '\u00A7';
			}
		}
		return new String(b);
	}
}
