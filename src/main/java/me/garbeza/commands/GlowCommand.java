/*
 * Handles the /glow command and its tab completion. onCommand upper-cases the first argument and
 * matches it against each translated subcommand name and its fixed English name, in the order
 * reload, clear-all, off, neon. Anything else, including no argument at all, is treated as a color
 * request. Each handler checks the sender's type and permission, hands the glow change to the
 * plugin's GlowManager, replies with a language message and may play a configured sound. Names and
 * colors are read from the plugin on every call, so a reload takes effect without re-registering
 * this executor.
 */
package me.garbeza.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.garbeza.GarbeZa;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class GlowCommand implements CommandExecutor, TabCompleter {

    private final GarbeZa plugin;

    public GlowCommand(GarbeZa plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // 1. Sistema de Triagem de Comandos
        if (args.length > 0) {
            // The translated names are upper-cased at comparison time, and the English constants
            // are already upper case. Because colors are checked last, a subcommand name that
            // equals a color label always runs the subcommand.
            String sub = args[0].toUpperCase();
            
            if (sub.equals(plugin.getCmdReload().toUpperCase()) || sub.equals(GarbeZa.CMD_RELOAD)) 
                return handleReload(sender);

            if (sub.equals(plugin.getCmdClearAll().toUpperCase()) || sub.equals(GarbeZa.CMD_CLEARALL)) 
                return handleClearAll(sender);

            if (sub.equals(plugin.getCmdOff().toUpperCase()) || sub.equals(GarbeZa.MODE_OFF)) 
                return handleOff(sender, args);

            if (sub.equals(plugin.getCmdNeon().toUpperCase()) || sub.equals(GarbeZa.MODE_NEON)) 
                return handleNeon(sender);
        }

        // 2. Se não for um comando de gestão, tratar como Brilho/Cor (/glow [cor])
        return handleGlow(sender, args);
    }

    private boolean handleReload(CommandSender sender) {
        // Only the console skips the permission check; every other sender, player or not, needs
        // glowplayers.admin.
        boolean isConsole = sender instanceof ConsoleCommandSender;
        if (!isConsole && !sender.hasPermission("glowplayers.admin")) {
            sender.sendMessage(plugin.getMessage("no-permission"));
            return true;
        }

        plugin.reloadPlugin();
        sender.sendMessage(plugin.getMessage("config-reloaded"));
        return true;
    }

    private boolean handleClearAll(CommandSender sender) {
        boolean isConsole = sender instanceof ConsoleCommandSender;
        if (!isConsole && !sender.hasPermission("glowplayers.admin")) {
            sender.sendMessage(plugin.getMessage("no-permission"));
            return true;
        }

        plugin.getGlowManager().clearAllGlow();
        sender.sendMessage(plugin.getMessage("glow-cleared-all"));
        return true;
    }

    private boolean handleOff(CommandSender sender, String[] args) {
        // With a target name this is admin-only, and the target must be online. The target gets no
        // message and no sound is played.
        if (args.length >= 2) { // Suporte /glow off [player]
            boolean isConsole = sender instanceof ConsoleCommandSender;
            if (!isConsole && !sender.hasPermission("glowplayers.admin")) {
                sender.sendMessage(plugin.getMessage("no-permission"));
                return true;
            }

            Player target = plugin.getServer().getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(plugin.getMessage("player-not-found"));
                return true;
            }

            plugin.getGlowManager().removeGlow(target);
            sender.sendMessage(plugin.getMessage("glow-removed-other").replace("{player}", target.getName()));
            return true;
        }

        // Turning off one's own glow needs a player sender, because the console has no glow.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessage("only-players"));
            return true;
        }

        Player player = (Player) sender;
        if (!player.hasPermission("glowplayers.use")) {
            player.sendMessage(plugin.getMessage("no-permission"));
            return true;
        }

        plugin.getGlowManager().removeGlow(player);
        player.sendMessage(plugin.getMessage("glow-disabled"));
        plugin.playSound(player, "on-disable");
        return true;
    }

    private boolean handleNeon(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessage("only-players"));
            return true;
        }
        Player player = (Player) sender;
        if (!player.hasPermission("glowplayers.neon")) {
            player.sendMessage(plugin.getMessage("no-permission"));
            return true;
        }
        plugin.getGlowManager().startNeon(player, true);
        player.sendMessage(plugin.getMessage("neon-enabled"));
        plugin.playSound(player, "on-enable");
        return true;
    }

    private boolean handleGlow(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessage("only-players"));
            return true;
        }
        Player player = (Player) sender;

        if (!player.hasPermission("glowplayers.use")) {
            player.sendMessage(plugin.getMessage("no-permission"));
            return true;
        }

        // With no argument the command toggles. It reads the entity's glowing flag, so glowing set
        // by any source counts as on and is removed.
        if (args.length == 0) {
            if (player.isGlowing()) {
                plugin.getGlowManager().removeGlow(player);
                player.sendMessage(plugin.getMessage("glow-disabled"));
                plugin.playSound(player, "on-disable");
            } else {
                // The name resolves as in applyDefaultGlow, first as a translated label and then
                // as an enum name. Here isColor also rejects format codes, so a default of "BOLD"
                // shows the invalid-default-color message.
                String defColorName = plugin.getConfig().getString("settings.default-color", GarbeZa.DEFAULT_COLOR_1).toUpperCase();
                ChatColor color = plugin.getColorMap().get(defColorName);
                
                if (color == null) {
                    try { color = ChatColor.valueOf(defColorName); } catch (IllegalArgumentException ignored) {}
                }

                if (color != null && color.isColor()) {
                    plugin.getGlowManager().setGlow(player, color, true);
                    // {color} becomes the color's code followed by the name, so the name is shown
                    // in its own color.
                    player.sendMessage(plugin.getMessage("glow-enabled").replace("{color}", color + defColorName));
                    plugin.playSound(player, "on-enable");
                } else {
                    player.sendMessage(plugin.getMessage("invalid-default-color").replace("{color}", defColorName));
                }
            }
            return true;
        }

        // Translated labels are tried first, then English enum names, so "/glow aqua" works even
        // when the language file labels AQUA differently. Format codes such as BOLD or RESET fail
        // isColor and show the color list.
        String colorArg = args[0].toUpperCase();
        if (plugin.getColorMap().containsKey(colorArg)) {
            ChatColor color = plugin.getColorMap().get(colorArg);
            plugin.getGlowManager().setGlow(player, color, true);
            player.sendMessage(plugin.getMessage("glow-enabled").replace("{color}", color + colorArg));
            plugin.playSound(player, "on-enable");
        } else {
            try {
                ChatColor color = ChatColor.valueOf(colorArg);
                if (color.isColor()) {
                    plugin.getGlowManager().setGlow(player, color, true);
                    player.sendMessage(plugin.getMessage("glow-enabled").replace("{color}", color + color.name()));
                    plugin.playSound(player, "on-enable");
                } else {
                    player.sendMessage(plugin.getMessage("invalid-color"));
                    sendColorList(player);
                }
            } catch (IllegalArgumentException e) {
                player.sendMessage(plugin.getMessage("invalid-color"));
                sendColorList(player);
            }
        }
        return true;
    }

    /**
     * Lists only the map keys, that is, the translated labels, and not the English enum names that
     * are also accepted.
     */
    private void sendColorList(Player player) {
        String colors = String.join(", ", plugin.getColorMap().keySet());
        player.sendMessage(plugin.getMessage("available-colors").replace("{colors}", colors));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Options come in the language file's own spelling and are filtered by a case-insensitive
        // prefix of what has been typed so far.
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            
            if (sender.hasPermission("glowplayers.use")) {
                options.addAll(plugin.getColorMap().keySet());
                options.add(plugin.getCmdOff());
            }
            if (sender.hasPermission("glowplayers.neon")) {
                options.add(plugin.getCmdNeon());
            }
            if (sender.hasPermission("glowplayers.admin")) {
                options.add(plugin.getCmdReload());
                options.add(plugin.getCmdClearAll());
            }

            return options.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        
        // Player names are suggested only after the translated off name, matched ignoring case,
        // and only to admins.
        if (args.length == 2 && args[0].equalsIgnoreCase(plugin.getCmdOff()) && sender.hasPermission("glowplayers.admin")) {
            return plugin.getServer().getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // Returning an empty list rather than null suppresses Bukkit's default player-name
        // completion.
        return new ArrayList<>();
    }
}
