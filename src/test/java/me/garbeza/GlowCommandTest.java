/*
 * Exercises the /glow command through dispatchCommand: color choices, bare toggling, neon cycling,
 * switching off, permissions, console limits, reload, clearall and tab completion. A chosen color
 * puts the player in team glow_<COLOR>, whose team color matches, and stores the name under
 * <uuid>.color in players.yml. Each successful change sends a chat line followed by a sound line,
 * which the indexes into sent() rely on.
 */
package me.garbeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class GlowCommandTest extends ServerTest {

    @Test
    void glowColorJoinsTheColorTeamAndIsSaved() throws Exception {
        start();
        Player steve = server.join("Steve");
        run(steve, "glow red");
        run(steve, "glow gold");
        assertTrue(steve.isGlowing());
        assertEquals("glow_GOLD", team(steve));
        assertEquals(ChatColor.GOLD, server.getScoreboardManager().getMainScoreboard().getTeam("glow_GOLD").getColor());
        assertEquals(List.of("[GarbeZa] You now glow RED.", "sound BLOCK_BEACON_ACTIVATE 1.0 1.0",
                "[GarbeZa] You now glow GOLD.", "sound BLOCK_BEACON_ACTIVATE 1.0 1.0"), sent("Steve"));
        assertEquals("GOLD", YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "players.yml"))
                .getString(steve.getUniqueId() + ".color"));
    }

    @Test
    void formatsAndUnknownWordsAreNotColors() throws Exception {
        start();
        Player steve = server.join("Steve");
        // BOLD is a ChatColor but a format rather than a color, so it is rejected like an unknown
        // word. Each attempt sends two lines: the error, then the list of colors.
        for (String word : List.of("bold", "banana")) {
            run(steve, "glow " + word);
            List<String> sent = sent("Steve");
            assertEquals("[GarbeZa] Unknown color. Use a color, neon or off.", sent.get(sent.size() - 2));
            assertTrue(last("Steve").startsWith("[GarbeZa] Colors: ") && last("Steve").contains("LIGHT_PURPLE"));
        }
        assertFalse(steve.isGlowing());
    }

    @Test
    void bareGlowTogglesTheDefaultColor() throws Exception {
        start();
        Player steve = server.join("Steve");
        run(steve, "glow");
        assertEquals("glow_WHITE", team(steve));
        run(steve, "glow");
        assertFalse(steve.isGlowing());
        assertEquals("OFF", saved(steve));
        // Index 2 skips the first toggle's chat line and its sound line.
        assertEquals("[GarbeZa] Your glow is off.", sent("Steve").get(2));
    }

    @Test
    void invalidDefaultColorIsReported() throws Exception {
        // The invalid default is reported in upper case and no glow is applied.
        config("settings.default-color", "bold");
        start();
        Player steve = server.join("Steve");
        run(steve, "glow");
        assertEquals("[GarbeZa] The default color BOLD is not a valid color.", last("Steve"));
        assertFalse(steve.isGlowing());
    }

    @Test
    void neonStepsThroughTheRainbowAndWraps() throws Exception {
        // One tick gives the first step, RED, and four more give GOLD. Twenty-four more ticks are
        // six steps; with seven colors that is step 7, which wraps back to RED.
        config("settings.neon-speed-ticks", 4);
        start();
        Player steve = server.join("Steve");
        run(steve, "glow neon");
        assertEquals("NEON", saved(steve));
        tick(1);
        assertEquals("glow_RED", team(steve));
        tick(4);
        assertEquals("glow_GOLD", team(steve));
        tick(4 * 6);
        assertEquals("glow_RED", team(steve));
    }

    @Test
    void offForOneselfAndForAnotherPlayer() throws Exception {
        start();
        Player steve = server.join("Steve");
        Player alex = server.join("Alex");
        run(steve, "glow red");
        run(steve, "glow off");
        assertFalse(steve.isGlowing());
        // Turning off the last member of a color removes its team.
        assertNull(server.getScoreboardManager().getMainScoreboard().getTeam("glow_RED"));
        run(alex, "glow neon");
        CommandSender console = server.getConsoleSender();
        run(console, "glow off Alex");
        // Ticking after the console's off shows that Alex's neon task does not turn the glow back
        // on.
        tick(20);
        assertFalse(alex.isGlowing());
        assertEquals("OFF", saved(alex));
        run(console, "glow off Nobody");
        assertEquals(List.of("[GarbeZa] The glow of Alex is off.", "[GarbeZa] That player is not online."), sent("Console"));
    }

    @Test
    void permissionsAreChecked() throws Exception {
        start();
        Player steve = server.join("Steve");
        Player alex = server.join("Alex");
        run(alex, "glow blue");
        for (String command : List.of("glow off Alex", "glow clearall", "glow reload")) run(steve, command);
        steve.setPermission("glowplayers.neon", false);
        run(steve, "glow neon");
        steve.setPermission("glowplayers.use", false);
        run(steve, "glow red");
        run(steve, "glow off");
        assertEquals(List.of("[GarbeZa] You do not have permission to do that."), sent("Steve").stream().distinct().toList());
        assertEquals(6, sent("Steve").size());
        assertFalse(steve.isGlowing());
        assertTrue(alex.isGlowing());
    }

    @Test
    void consoleCannotGlowItself() throws Exception {
        start();
        // All three forms need a player, so the console gets the same refusal three times.
        for (String command : List.of("glow", "glow neon", "glow off")) run(server.getConsoleSender(), command);
        assertEquals(List.of("[GarbeZa] Only players can use this command."), sent("Console").stream().distinct().toList());
        assertEquals(3, sent("Console").size());
    }

    @Test
    void reloadRereadsTheConfig() throws Exception {
        start();
        Player steve = server.join("Steve");
        // The change to config.yml takes effect only after reload.
        config("settings.default-color", "gold");
        run(server.getConsoleSender(), "glow reload");
        assertEquals("[GarbeZa] Configuration and language reloaded.", last("Console"));
        run(steve, "glow");
        assertEquals("glow_GOLD", team(steve));
    }

    @Test
    void clearAllStopsEveryGlowAndDeletesAllData() throws Exception {
        start();
        Player steve = server.join("Steve");
        Player alex = server.join("Alex");
        run(steve, "glow red");
        run(alex, "glow neon");
        // Steve is offline, yet clearall must still delete his saved entry along with every team.
        server.quit(steve);
        run(server.getConsoleSender(), "glow clearall");
        tick(20);
        assertFalse(alex.isGlowing());
        assertTrue(server.getScoreboardManager().getMainScoreboard().getTeams().isEmpty());
        assertTrue(YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "players.yml")).getKeys(false).isEmpty());
        assertEquals("[GarbeZa] Every glow is off and all saved choices are deleted.", last("Console"));
    }

    @Test
    void tabCompletionFollowsPermissions() throws Exception {
        start();
        Player steve = server.join("Steve");
        Player alex = server.join("Alex");
        // Only the op sees reload and the online names after "glow off", listed in join order.
        // Colors complete in upper case and subcommands in lower case, and neon disappears once
        // its permission is removed.
        server.setOp("Alex");
        assertEquals(List.of("RED"), server.tabComplete(steve, "glow re"));
        assertEquals(List.of("RED", "reload"), server.tabComplete(alex, "glow re"));
        assertEquals(List.of("neon"), server.tabComplete(steve, "glow n"));
        assertEquals(List.of("Steve", "Alex"), server.tabComplete(alex, "glow off "));
        assertEquals(List.of(), server.tabComplete(steve, "glow off "));
        steve.setPermission("glowplayers.neon", false);
        assertEquals(List.of(), server.tabComplete(steve, "glow n"));
    }
}
