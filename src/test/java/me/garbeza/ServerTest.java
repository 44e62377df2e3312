package me.garbeza;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs GarbeZa in the stand-in server, loaded by its plugin.yml from the test class path. */
abstract class ServerTest {
    static final String NO_UPDATE_SERVER = "http://127.0.0.1:1";
    @TempDir
    File folder;
    Server server;
    GarbeZa plugin;

    @BeforeEach
    void noUpdateServer() throws IOException {
        config("settings.update-api-url", NO_UPDATE_SERVER);
        server = new Server(folder, true);
    }

    /** Sets values in the data folder's config.yml, starting from the shipped one. */
    void config(String path, Object value) throws IOException {
        File file = new File(folder, "plugins/GarbeZa/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file.exists() ? file : new File("src/main/resources/config.yml"));
        config.set(path, value);
        file.getParentFile().mkdirs();
        config.save(file);
    }

    void start() throws Exception {
        plugin = (GarbeZa) server.loadPlugin(getClass().getClassLoader());
        // The failed update check logs from another thread; wait for it so it can't come between a job's lines.
        if (plugin.getConfig().getString("settings.update-api-url").equals(NO_UPDATE_SERVER)) {
            await(() -> sent("GarbeZa").stream().anyMatch(line -> line.contains("ConnectException")));
        }
    }

    void run(CommandSender sender, String commandLine) {
        server.dispatchCommand(sender, commandLine);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.getScheduler().tick();
    }

    /** What was printed for a player, "Console" or the plug-in's log ("GarbeZa"), without color codes. */
    List<String> sent(String who) {
        synchronized (server.lines) {
            return server.lines.stream().filter(line -> line.startsWith("[" + who + "] "))
                    .map(line -> line.substring(who.length() + 3).replaceAll("\u00a7.", "")).toList();
        }
    }

    String last(String who) {
        List<String> lines = sent(who);
        return lines.get(lines.size() - 1);
    }

    String team(Player player) {
        return server.getScoreboardManager().getMainScoreboard().getTeams().stream()
                .filter(team -> team.hasEntry(player.getName())).map(Team::getName).findFirst().orElse(null);
    }

    String saved(Player player) {
        return plugin.getDataConfig().getString(player.getUniqueId() + ".color");
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    }
}
