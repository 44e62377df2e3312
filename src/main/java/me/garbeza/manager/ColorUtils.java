package me.garbeza.manager;

import org.bukkit.ChatColor;

public class ColorUtils {

    /**
     * Turns '&' color and format codes, such as "&a" or "&l", into the server's color codes.
     */
    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
