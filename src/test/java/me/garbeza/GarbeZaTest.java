/*
 * Drives the plug-in through enable, disable, join, respawn, placeholder, language, sound and
 * update-check paths. Each test writes config.yml or players.yml into the temporary folder first,
 * then calls start(), which loads and enables the plug-in. It then joins players, runs commands
 * and advances the scheduler, and reads the results back through the sent, last and team helpers.
 * Restarts reuse the same folder with a new Server, so saved files carry over and only the printed
 * lines start empty.
 */
package me.garbeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.junit.jupiter.api.Test;

class GarbeZaTest extends ServerTest {

    @Test
    void enableSetsUpAndDisableCleansUp() throws Exception {
        Scoreboard board = server.getScoreboardManager().getMainScoreboard();
        // A glow_ team left over from before enabling; the later assertNull expects enabling to
        // remove it.
        board.registerNewTeam("glow_OLD");
        start();
        for (String file : List.of("config.yml", "languages/en.yml", "languages/pt.yml", "players.yml")) {
            assertTrue(new File(plugin.getDataFolder(), file).exists(), file);
        }
        assertNull(board.getTeam("glow_OLD"));
        assertTrue(sent("GarbeZa").containsAll(List.of("PlaceholderAPI found: placeholder %garbeza_color% registered.", "GarbeZa enabled.")));
        Player steve = server.join("Steve");
        run(steve, "glow neon");
        // stop() calls onDisable on each plug-in, last loaded first. The 20 ticks that follow give
        // a neon step the chance to run, so the checks show that nothing glows again after
        // disabling.
        server.stop();
        tick(20);
        assertFalse(steve.isGlowing());
        assertTrue(board.getTeams().isEmpty());
        assertEquals("GarbeZa disabled.", last("GarbeZa"));

        // A player already online when the plug-in enables gets the saved glow back.
        server = new Server(folder, false);
        steve = server.join("Steve");
        start();
        tick(1);
        assertEquals("glow_RED", team(steve));
        assertTrue(sent("GarbeZa").contains("PlaceholderAPI not found: no placeholder registered."));
    }

    /**
     * Takes alternating key and value arguments, so an odd count throws on uuidAndValue[i + 1].
     * The file is written where the plug-in's data folder will be, before start() reads it.
     */
    private void savePlayers(Object... uuidAndValue) throws Exception {
        YamlConfiguration players = new YamlConfiguration();
        for (int i = 0; i < uuidAndValue.length; i += 2) players.set(uuidAndValue[i].toString(), uuidAndValue[i + 1]);
        new File(folder, "plugins/GarbeZa").mkdirs();
        players.save(new File(folder, "plugins/GarbeZa/players.yml"));
    }

    /**
     * The player has no server and is used only for its UUID. The test expects it to equal the
     * UUID of the player with the same name who joins later.
     */
    private static String uuid(String name) {
        return new Player(null, name).getUniqueId().toString();
    }

    @Test
    void joinRestoresTheSavedColorOrNeon() throws Exception {
        // Keys ending in .color are the nested form. A saved NEON shows as glow_RED after one tick
        // because RED is the first step of the cycle.
        savePlayers(uuid("Steve") + ".color", "GREEN", uuid("Alex") + ".color", "NEON");
        start();
        Player steve = server.join("Steve");
        Player alex = server.join("Alex");
        tick(1);
        assertEquals("glow_GREEN", team(steve));
        assertEquals("glow_RED", team(alex));
    }

    @Test
    void joinReadsThePlainFormRewritesUnknownNamesAndGivesNewPlayersTheDefault() throws Exception {
        // The plain form stores the value straight under the UUID. PINK is no ChatColor, so Alex
        // stays dark and the entry is rewritten to OFF. Dan has no entry, so default-glow-enabled
        // gives him the default WHITE at once.
        savePlayers(uuid("Steve"), "RED", uuid("Alex"), "PINK", uuid("Bob"), "OFF");
        config("settings.default-glow-enabled", true);
        start();
        Player steve = server.join("Steve");
        Player alex = server.join("Alex");
        Player bob = server.join("Bob");
        Player dan = server.join("Dan");
        assertEquals("glow_RED", team(steve));
        assertFalse(alex.isGlowing());
        assertEquals("OFF", YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "players.yml")).getString(uuid("Alex")));
        assertFalse(bob.isGlowing());
        assertEquals("glow_WHITE", team(dan));
    }

    @Test
    void respawnReappliesTheGlowFiveTicksLater() throws Exception {
        start();
        Player steve = server.join("Steve");
        run(steve, "glow red");
        // respawn() clears the glowing flag before firing the event, so the glow only comes back
        // through the delayed reapply: still off after 4 ticks, on at the 5th.
        server.respawn(steve);
        tick(4);
        assertFalse(steve.isGlowing());
        tick(1);
        assertTrue(steve.isGlowing());
    }

    @Test
    void placeholderGivesTheSavedColorCode() throws Exception {
        start();
        Player steve = server.join("Steve");
        // With no saved color the placeholder yields an empty string, not the raw text.
        assertEquals("", PlaceholderAPI.setPlaceholders(steve, "%garbeza_color%"));
        run(steve, "glow red");
        assertEquals("\u00a7c", PlaceholderAPI.setPlaceholders(steve, "%garbeza_color%"));
        run(steve, "glow neon");
        // These are the codes of RED, GOLD, YELLOW, GREEN, AQUA, BLUE and LIGHT_PURPLE. The neon
        // color at this moment depends on the ticks run, so any of the seven is accepted.
        assertTrue(List.of("\u00a7c", "\u00a76", "\u00a7e", "\u00a7a", "\u00a7b", "\u00a79", "\u00a7d")
                .contains(PlaceholderAPI.setPlaceholders(steve, "%garbeza_color%")));
        run(steve, "glow off");
        assertEquals("", PlaceholderAPI.setPlaceholders(steve, "%garbeza_color%"));
        // Parameters the expansion does not know get null, so the placeholder text is left as it
        // is.
        assertEquals("%garbeza_other%", PlaceholderAPI.setPlaceholders(steve, "%garbeza_other%"));
    }

    @Test
    void portugueseAndAnUnknownLanguage() throws Exception {
        config("language", "pt");
        start();
        Player steve = server.join("Steve");
        // Both the Portuguese name and the English enum name are accepted, and the replies use
        // whichever word was given. Sound lines are filtered out of the comparison.
        run(steve, "glow vermelho");
        run(steve, "glow GOLD");
        run(steve, "glow desligar");
        assertEquals(List.of("[GarbeZa] Agora você brilha VERMELHO.", "[GarbeZa] Agora você brilha GOLD.",
                "[GarbeZa] Seu brilho está desligado."), sent("Steve").stream().filter(s -> !s.startsWith("sound")).toList());
        assertEquals(List.of("recarregar"), server.tabComplete(server.getConsoleSender(), "glow rec"));

        // An unknown language file is reported in the language still loaded, Portuguese, and the
        // reply falls back to English. With use-prefix false the reply has no [GarbeZa] prefix.
        config("language", "xx");
        config("settings.use-prefix", false);
        run(server.getConsoleSender(), "glow reload");
        assertEquals("WARNING: Arquivo de idioma xx.yml não encontrado; usando inglês.", last("GarbeZa"));
        assertEquals("Configuration and language reloaded.", last("Console"));
    }

    @Test
    void soundsFollowTheirSettings() throws Exception {
        config("debug.log-sounds", true);
        config("sounds.on-enable.pitch", 0.5);
        // The lower-case name is expected to resolve to the Sound constant
        // BLOCK_BEACON_DEACTIVATE, and the pitch override of 0.5 applies only to on-enable.
        config("sounds.on-disable", "block_beacon_deactivate");
        start();
        Player steve = server.join("Steve");
        run(steve, "glow red");
        assertEquals("sound BLOCK_BEACON_ACTIVATE 1.0 0.5", last("Steve"));
        assertEquals("Playing sound: BLOCK_BEACON_ACTIVATE (volume: 1.0, pitch: 0.5)", last("GarbeZa"));
        run(steve, "glow off");
        assertEquals("sound BLOCK_BEACON_DEACTIVATE 1.0 1.0", last("Steve"));

        // With sounds disabled the chat line is the last one sent, so no sound line follows it.
        config("sounds.enabled", false);
        run(server.getConsoleSender(), "glow reload");
        run(steve, "glow red");
        assertEquals("[GarbeZa] You now glow RED.", last("Steve"));
    }

    @Test
    void updateCheckWarnsOnlyWhenThePublishedVersionDiffers() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        String[] published = {"9.9.9"};
        // Port 0 picks a free port. published is an array so the handler lambda can see later
        // changes, and the response lists 9.9.9 first because the plug-in reads only the first
        // entry.
        HttpServer modrinth = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        modrinth.createContext("/v2/project/garbeza/version", exchange -> {
            byte[] body = ("[{\"version_number\":\"" + published[0] + "\"},{\"version_number\":\"0.1\"}]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            requests.incrementAndGet();
        });
        modrinth.start();
        config("settings.update-api-url", "http://127.0.0.1:" + modrinth.getAddress().getPort() + "/v2");
        start();
        // await polls at most 100 times, 50 ms apart, and never fails by itself, so the assertion
        // after it reports a timeout.
        await(() -> sent("GarbeZa").contains("WARNING: Download it at " + GarbeZa.DOWNLOAD_URL));
        assertTrue(sent("GarbeZa").contains("WARNING: A new version of GarbeZa is available: 9.9.9"));

        published[0] = plugin.getDescription().getVersion();
        server.stop();
        server = new Server(folder, true);
        start();
        // Two requests mean the second server has asked. The sleep then gives the asynchronous
        // comparison time to log before the test checks that nothing was logged.
        await(() -> requests.get() == 2);
        Thread.sleep(300);
        assertFalse(sent("GarbeZa").stream().anyMatch(line -> line.contains("new version")));

        modrinth.stop(0);
        server.stop();
        server = new Server(folder, true);
        start();
        await(() -> last("GarbeZa").startsWith("WARNING: Could not check for updates: "));
        // With the HTTP server stopped, the failure must log exactly one line mentioning an
        // update.
        assertEquals(1, sent("GarbeZa").stream().filter(line -> line.contains("update")).count());
    }
}
