// Stand-in for the Bukkit API: an online player. The UUID is derived from the name, as an offline-mode server does.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean glowing;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public boolean isOnline() {
        return server.getPlayer(name) == this;
    }

    /** Sets a permission on or off for this player, above the op status and plugin.yml defaults. */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : server.isOp(name) || server.isDefaultPermission(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] sound " + sound + " " + volume + " " + pitch);
    }

    public Location getLocation() {
        return new Location();
    }
}
