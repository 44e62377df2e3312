// Stand-in for the Minecraft server's start: `java -jar standin-server.jar [--no-placeholderapi]` in a folder
// whose plugins/ holds the plug-in jars. It ticks 20 times a second and runs console lines between ticks.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Team;

public class Console {
    private static final String HELP = "Console: join|quit|respawn|op <name>, as <name> <command>, "
            + "tab <name|console> <command>, papi <name> <text>, list, stop, or a command the console runs";

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Server server = new Server(new File("."), !Arrays.asList(args).contains("--no-placeholderapi"));
        server.loadPlugins();
        server.print(HELP);

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (IOException ignored) {
                // End of input stops the server as well.
            }
            input.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            long nextTick = System.currentTimeMillis() + 50;
            server.getScheduler().tick();
            for (String line; (line = input.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    // This stub only disables the plug-ins and exits, while a real server's stop
                    // also saves its worlds and disconnects players.
                    server.stop();
                    System.exit(0);
                }
                try {
                    run(server, line.stripLeading());
                } catch (RuntimeException e) {
                    server.print("Error: " + e);
                }
            }
            Thread.sleep(Math.max(0, nextTick - System.currentTimeMillis()));
        }
    }

    private static void run(Server server, String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "" -> { }
            // A real server has no console commands like join, quit, respawn, as, tab or papi;
            // here they stand in for players connecting, leaving, respawning and typing.
            case "join" -> server.join(words[1]);
            case "quit" -> server.quit(player(server, words[1]));
            case "respawn" -> server.respawn(player(server, words[1]));
            case "op" -> server.setOp(words[1]);
            case "as" -> server.dispatchCommand(player(server, words[1]), words[2]);
            case "tab" -> server.print("Completions: " + server.tabComplete(
                    words[1].equals("console") ? server.getConsoleSender() : player(server, words[1]), words[2]));
            case "papi" -> server.print("Placeholders: " + PlaceholderAPI.setPlaceholders(player(server, words[1]), words[2]));
            case "list" -> {
                for (Player player : server.getOnlinePlayers()) {
                    Team team = server.getScoreboardManager().getMainScoreboard().getTeams().stream()
                            .filter(t -> t.hasEntry(player.getName())).findFirst().orElse(null);
                    server.print(player.getName() + ": glowing " + (player.isGlowing() ? "on" : "off")
                            + (team == null ? ", no team" : ", team " + team.getName() + " (" + team.getColor().name() + ")"));
                }
            }
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }
}
