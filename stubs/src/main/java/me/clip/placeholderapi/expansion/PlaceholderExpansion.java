// Stand-in for PlaceholderAPI: an expansion that answers the placeholders of its identifier.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean canRegister() {
        return true;
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /**
     * Unlike PlaceholderAPI's expansion manager, this stub only stores the expansion in a map.
     */
    public boolean register() {
        if (!canRegister()) return false;
        PlaceholderAPI.register(this);
        return true;
    }
}
