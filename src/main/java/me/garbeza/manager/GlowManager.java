/*
 * Gives players a coloured glow by adding their name to a per-colour team on the main scoreboard
 * and turning on glowing. Each player's choice (a colour name, the neon marker or the off marker)
 * is stored in the plugin's data config under keys built from the UUID. setGlow, startNeon and
 * removeGlow all cancel any running neon task first, so neonTasks holds at most one animation per
 * player. Neon mode is a repeating task that passes the next rainbow colour to applyGlowState on
 * each period.
 */
package me.garbeza.manager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.garbeza.GarbeZa;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class GlowManager {

    private final GarbeZa plugin;
    /**
     * Holds the running neon task for each player UUID. An entry is removed when the task is
     * stopped, or by the task itself once it finds the player offline.
     */
    private final Map<UUID, BukkitRunnable> neonTasks = new HashMap<>();
    private final List<ChatColor> rainbowColors = Arrays.asList(
        ChatColor.RED, ChatColor.GOLD, ChatColor.YELLOW, ChatColor.GREEN, 
        ChatColor.AQUA, ChatColor.BLUE, ChatColor.LIGHT_PURPLE
    );

    public GlowManager(GarbeZa plugin) {
        this.plugin = plugin;
    }

    public void setGlow(Player player, ChatColor color, boolean save) {
        stopNeon(player);

        if (save) {
            UUID uuid = player.getUniqueId();
            plugin.getDataConfig().set(uuid.toString() + GarbeZa.KEY_COLOR, color.name());
            plugin.getDataConfig().set(uuid.toString() + GarbeZa.KEY_NAME, player.getName());
            plugin.saveData();
        }

        applyGlowState(player, color);
    }

    /**
     * Creates the colour's team on first use and reuses it afterwards; for example, RED gives the
     * team TEAM_PREFIX + "RED". Adding the name to a new team moves it off its previous team, so
     * neon cycling keeps a single membership per player.
     */
    public void applyGlowState(Player player, ChatColor color) {
        Scoreboard mainBoard = plugin.getServer().getScoreboardManager().getMainScoreboard();
        String teamName = GarbeZa.TEAM_PREFIX + color.name();

        Team team = mainBoard.getTeam(teamName);
        if (team == null) {
            team = mainBoard.registerNewTeam(teamName);
        }

        team.setColor(color);
        team.addEntry(player.getName());

        player.setGlowing(true);
    }

    /**
     * Unlike setGlow and startNeon, this always saves the off marker. It then removes the player
     * from every prefixed team and unregisters any team left empty, so unused colour teams do not
     * pile up.
     */
    public void removeGlow(Player player) {
        stopNeon(player);

        UUID uuid = player.getUniqueId();
        plugin.getDataConfig().set(uuid.toString() + GarbeZa.KEY_COLOR, GarbeZa.MODE_OFF);
        plugin.getDataConfig().set(uuid.toString() + GarbeZa.KEY_NAME, player.getName());
        plugin.saveData();

        Scoreboard mainBoard = plugin.getServer().getScoreboardManager().getMainScoreboard();
        player.setGlowing(false);

        for (Team team : mainBoard.getTeams()) {
            if (team.getName().startsWith(GarbeZa.TEAM_PREFIX) && team.hasEntry(player.getName())) {
                team.removeEntry(player.getName());
                if (team.getEntries().isEmpty()) {
                    team.unregister();
                }
            }
        }
    }

    public void startNeon(Player player, boolean save) {
        stopNeon(player);

        if (save) {
            UUID uuid = player.getUniqueId();
            plugin.getDataConfig().set(uuid.toString() + GarbeZa.KEY_COLOR, GarbeZa.MODE_NEON);
            plugin.getDataConfig().set(uuid.toString() + GarbeZa.KEY_NAME, player.getName());
            plugin.saveData();
        }

        // The timer period in ticks comes from settings.neon-speed-ticks and defaults to 10 when
        // the setting is missing.
        long speed = plugin.getConfig().getLong("settings.neon-speed-ticks", 10L);
        
        BukkitRunnable task = new BukkitRunnable() {
            int index = 0;
            @Override
            public void run() {
                // Handles a player who went offline without stopNeon being called: the task
                // cancels itself and drops its own map entry.
                if (!player.isOnline()) {
                    cancel();
                    neonTasks.remove(player.getUniqueId());
                    return;
                }
                ChatColor color = rainbowColors.get(index);
                applyGlowState(player, color);
                // The index cycles 0 to 6 over the seven colours; after LIGHT_PURPLE at 6, (6 + 1)
                // % 7 wraps back to RED.
                index = (index + 1) % rainbowColors.size();
            }
        };

        // A zero delay applies the first colour immediately.
        task.runTaskTimer(plugin, 0L, speed);
        neonTasks.put(player.getUniqueId(), task);
    }

    public void stopNeon(Player player) {
        BukkitRunnable task = neonTasks.remove(player.getUniqueId());
        if (task != null) task.cancel();
    }

    public void stopAllNeon() {
        for (BukkitRunnable task : neonTasks.values()) {
            task.cancel();
        }
        neonTasks.clear();
    }

    /**
     * Turns off glow for online players, unregisters every prefixed team and deletes every
     * top-level key in the data config, so the saved choices of offline players are wiped too.
     */
    public void clearAllGlow() {
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            stopNeon(p);
            p.setGlowing(false);
        }
        unregisterAllTeams();
        for (String key : plugin.getDataConfig().getKeys(false)) {
            plugin.getDataConfig().set(key, null);
        }
        plugin.saveData();
    }

    /**
     * Matches by prefix only, leaving other teams on the main scoreboard untouched. Players keep
     * their glowing flag.
     */
    public void unregisterAllTeams() {
        Scoreboard mainBoard = plugin.getServer().getScoreboardManager().getMainScoreboard();
        for (Team team : mainBoard.getTeams()) {
            if (team.getName().startsWith(GarbeZa.TEAM_PREFIX)) {
                team.unregister();
            }
        }
    }
}
