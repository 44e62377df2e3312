/*
 * Registers a PlaceholderAPI expansion named garbeza whose color placeholder returns the colour
 * code of the player's saved glow choice from the plugin's data config. For neon players the
 * colour is worked out from the wall clock, independently of their running animation task.
 */
package me.garbeza.placeholders;

import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.garbeza.GarbeZa;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class GarbeZaExpansion extends PlaceholderExpansion {

    private final GarbeZa plugin;

    public GarbeZaExpansion(GarbeZa plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public String getAuthor() {
        // Uses the first author listed in the plugin description.
        return plugin.getDescription().getAuthors().get(0);
    }

    @Override
    public String getIdentifier() {
        return "garbeza";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        if (player == null) return "";

        if (identifier.equals("color")) {
            UUID uuid = player.getUniqueId();
            String colorData = plugin.getDataConfig().getString(uuid.toString() + GarbeZa.KEY_COLOR);

            // A missing entry and the off marker both give an empty string, so the placeholder
            // renders nothing.
            if (colorData == null || colorData.equals(GarbeZa.MODE_OFF)) return "";

            if (colorData.equals(GarbeZa.MODE_NEON)) {
                return getCurrentNeonColor();
            }

            // valueOf throws on a stored name that is not a ChatColor constant; that case also
            // renders nothing.
            try {
                ChatColor color = ChatColor.valueOf(colorData);
                return color.toString(); // Devuelve el código de color (ej: ChatColor.RED.toString())
            } catch (IllegalArgumentException e) {
                return "";
            }
        }
        // Returning null for any other identifier tells PlaceholderAPI the placeholder is unknown.
        return null;
    }

    private String getCurrentNeonColor() {
        ChatColor[] rainbow = {
            ChatColor.RED, ChatColor.GOLD, ChatColor.YELLOW, ChatColor.GREEN, 
            ChatColor.AQUA, ChatColor.BLUE, ChatColor.LIGHT_PURPLE
        };
        // Basado en el tiempo actual, cambia cada segundo
        long time = System.currentTimeMillis() / 1000;
        // Seconds since the epoch modulo 7 selects the colour; for example, 1000 seconds gives
        // 1000 % 7 = 6, which is LIGHT_PURPLE.
        int index = (int) (time % rainbow.length);
        return rainbow[index].toString();
    }
}
