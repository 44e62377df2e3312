/*
 * Connects player join, respawn and quit events to the plugin: join and respawn both call
 * plugin.loadPlayerGlow (respawn only after a delay), while quit cancels the player's neon
 * animation through the GlowManager.
 */
package me.garbeza.listeners;

import me.garbeza.GarbeZa;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerListener implements Listener {

    private final GarbeZa plugin;

    public PlayerListener(GarbeZa plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        plugin.loadPlayerGlow(event.getPlayer());
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        // The task runs five server ticks after the respawn event instead of inside it.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Se vuelve a aplicar cinco ticks después del respawn
                plugin.loadPlayerGlow(event.getPlayer());
            }
        }.runTaskLater(plugin, 5L);
    }

    /**
     * Only the repeating neon task is cancelled here; the saved data and scoreboard team entries
     * are left as they are.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Limpiamos el estado de neón al salir
        plugin.getGlowManager().stopNeon(event.getPlayer());
    }
}
