// Stand-in for the Bukkit API: a plug-in's main class, set up by the stand-in server before it is enabled.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        String tag = "[" + description.getName() + "] ";
        this.logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                server.print(tag + (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + record.getMessage());
            }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Bukkit also sets the jar's config.yml as defaults for missing keys; this stub does not,
        // so absent keys give the caller's fallback.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    /** Copies a resource of the plug-in's jar into its data folder; an existing copy is kept unless replace is true. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        // Bukkit logs a warning when it keeps an existing file; this stub returns silently.
        if (out.exists() && !replace) return;
        out.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("No resource " + path);
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public Server getServer() {
        return server;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }
}
