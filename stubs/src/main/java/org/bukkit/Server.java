// Stand-in for the Minecraft server, which is not rebuilt. It holds the Bukkit API's Server members that
// GarbeZa calls and the host's part: it loads plug-ins by their plugin.yml, keeps the online players, ops and
// permission defaults, dispatches commands and tab completion, fires player events and prints what players
// are sent and what plug-ins log.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    /** Every line printed, in order. */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    /** The folder holds plugins/; without placeholderApi the PlaceholderAPI plug-in is absent. */
    public Server(File folder, boolean placeholderApi) {
        this.folder = folder;
        if (placeholderApi) pluginManager.addPlugin("PlaceholderAPI", new PlaceholderAPI());
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /** Loads and enables every jar in plugins/. */
    public void loadPlugins() throws Exception {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
        }
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, with data folder plugins/<name>/, and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        description.getCommands().keySet().forEach(name -> commands.put(name.toLowerCase(), new PluginCommand(name)));
        description.getPermissions().forEach((name, properties) -> permissionDefaults.put(name, properties.get("default")));
        pluginManager.addPlugin(description.getName(), plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plug-ins, the last loaded first. */
    public void stop() {
        List<JavaPlugin> plugins = pluginManager.getPlugins();
        Collections.reverse(plugins);
        plugins.forEach(JavaPlugin::onDisable);
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    public void setOp(String name) {
        ops.add(name.toLowerCase());
    }

    /** Whether plugin.yml gives the permission to every player by default. */
    public boolean isDefaultPermission(String permission) {
        return "true".equals(String.valueOf(permissionDefaults.get(permission)));
    }

    public Player join(String name) {
        Player player = new Player(this, name);
        players.put(name.toLowerCase(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase());
    }

    /** A respawned player has lost the glowing effect. */
    public void respawn(Player player) {
        player.setGlowing(false);
        pluginManager.callEvent(new PlayerRespawnEvent(player));
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The last word is the one being completed; it is empty after a trailing space. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || words.length < 2) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
