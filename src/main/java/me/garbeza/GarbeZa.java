/*
 * Runs the plugin's lifecycle on Bukkit and holds the state that the command handler and listener
 * read: the loaded language file, the translated subcommand names, the color lookup map and the
 * per-player data file. onEnable loads settings first, then the language, then the data file, and
 * then builds the color map from the language, because setupColorMap reads langConfig and
 * loadPlayerGlow reads dataConfig. After that it creates the GlowManager, wires up the /glow
 * executor and the listener, and re-applies the stored mode of each online player. reloadPlugin
 * reruns the same setup steps so that later lookups see the files as they now are on disk.
 */
package me.garbeza;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.garbeza.commands.GlowCommand;
import me.garbeza.config.UpdateChecker;
import me.garbeza.listeners.PlayerListener;
import me.garbeza.manager.ColorUtils;
import me.garbeza.manager.GlowManager;
import me.garbeza.placeholders.GarbeZaExpansion;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class GarbeZa extends JavaPlugin {

    // --- CONSTANTES DE LÓGICA INTERNA (Não traduzíveis) ---
    public static final String MODE_OFF = "OFF";
    /**
     * OFF and NEON are written literally into the data file, and loadPlayerGlow compares against
     * them exactly; it treats any other stored string as a ChatColor enum name.
     */
    public static final String MODE_NEON = "NEON";
    public static final String TEAM_PREFIX = "glow_";
    public static final String DATA_FILE_NAME = "players.yml";
    /**
     * These are appended to a player's UUID string to build nested YAML paths such as
     * "<uuid>.color", so the leading dot is required.
     */
    public static final String KEY_COLOR = ".color";
    public static final String KEY_NAME = ".name";
    
    // Comandos padrão (aceitos sempre, além dos nomes traduzidos)
    public static final String CMD_RELOAD = "RELOAD";
    /**
     * GlowCommand accepts these English names in upper case alongside the translated names, so a
     * language file cannot make them stop working.
     */
    public static final String CMD_CLEARALL = "CLEARALL";

    // --- COMPATIBILIDADE ---
    public static final String MSG_NOT_FOUND = "Message not found: ";
    public static final String DOWNLOAD_URL = "https://modrinth.com/plugin/garbeza";
    public static final String MODRINTH_SLUG = "garbeza";
    
    // --- CORES PADRÃO (usadas quando o idioma não define cores) ---
    public static final String DEFAULT_COLOR_1 = "WHITE";
    public static final String DEFAULT_COLOR_2 = "RED";

    /**
     * Keys are upper-cased translated color labels from the language file, and values are the
     * Bukkit colors they map to. The map is cleared and rebuilt on enable and on reload, and
     * GlowCommand looks up upper-cased user arguments in it.
     */
    private final Map<String, ChatColor> colorMap = new HashMap<>();
    
    // Comandos Carregados
    private String cmdOff, cmdNeon, cmdReload, cmdClearAll;

    private File dataFile;
    /**
     * This is an in-memory copy of players.yml; changes reach the disk only through saveData.
     */
    private YamlConfiguration dataConfig;
    private YamlConfiguration langConfig; // Idioma escolhido
    
    private GlowManager glowManager;

    @Override
    public void onEnable() {
        saveDefaultConfig(); // Gera config.yml (para settings técnicos)
        setupLanguage();     // Lê o idioma escolhido e carrega mensagens
        setupDataFile();
        
        setupColorMap();

        // The manager is created only after the color map and data file are loaded, because
        // loadPlayerGlow below uses all three together.
        this.glowManager = new GlowManager(this);
        
        // This runs before any stored glow is re-applied below, so team registration starts fresh
        // for this session.
        this.glowManager.unregisterAllTeams();

        GlowCommand cmdExecutor = new GlowCommand(this);
        getCommand("glow").setExecutor(cmdExecutor);
        getCommand("glow").setTabCompleter(cmdExecutor);

        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        // The placeholder expansion is registered only when that plugin is present; otherwise the
        // plugin still runs and only logs the absence.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new GarbeZaExpansion(this).register();
            getLogger().info(getSystemMessage("placeholderapi-registered"));
        } else {
            getLogger().info(getSystemMessage("placeholderapi-not-found"));
        }

        // Players already online when the plugin enables, for example after a server reload, get
        // no join event, so their stored glow is restored here.
        for (Player player : getServer().getOnlinePlayers()) {
            loadPlayerGlow(player);
        }

        new UpdateChecker(this, MODRINTH_SLUG).getVersion(version -> {
            // This is an exact string comparison, so any difference, older or newer, triggers the
            // warning.
            if (!this.getDescription().getVersion().equals(version)) {
                getLogger().warning("====================================================");
                getLogger().warning(getSystemMessage("update-available").replace("{version}", version));
                getLogger().warning(getSystemMessage("update-download").replace("{url}", DOWNLOAD_URL));
                getLogger().warning("====================================================");
            }
        });

        getLogger().info(getSystemMessage("enabled"));
    }

    @Override
    public void onDisable() {
        // glowManager stays null if onEnable failed before creating it. Neon tasks are stopped
        // first so they cannot re-set glowing after the flag is cleared on each player.
        if (glowManager != null) {
            glowManager.stopAllNeon();
            for (Player player : getServer().getOnlinePlayers()) {
                player.setGlowing(false);
            }
            glowManager.unregisterAllTeams();
        }
        getLogger().info(getSystemMessage("disabled"));
    }

    /**
     * The language is loaded before the color map because both the colors and the subcommand names
     * come from langConfig. The data file is re-read from disk, so any dataConfig change not yet
     * saved is lost.
     */
    public void reloadPlugin() {
        reloadConfig();
        setupLanguage(); // Recarrega o idioma
        setupColorMap();
        setupDataFile();
    }

    private void setupLanguage() {
        // The code comes from config.yml and defaults to "en"; it selects languages/<code>.yml.
        String langCode = getConfig().getString("language", "en");
        File langFolder = new File(getDataFolder(), "languages");
        
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }

        File langFile = new File(langFolder, langCode + ".yml");

        // Se não existir, extrai os idiomas embutidos do JAR
        if (!langFile.exists()) {
            // Both bundled files are extracted whenever the requested one is missing, and passing
            // false keeps any copy a user has edited. For a code such as "fr", extraction still
            // creates no fr.yml, so the check below switches to en.yml.
            saveResource("languages/en.yml", false);
            saveResource("languages/pt.yml", false);
        }

        // Fallback de segurança: se o arquivo solicitado não existir (ou não puder ser criado), usa EN
        if (!langFile.exists()) {
            getLogger().warning(getSystemMessage("language-file-not-found").replace("{lang}", langCode));
            langFile = new File(langFolder, "en.yml");
        }

        // If even en.yml is missing, this yields an empty configuration, and every lookup then
        // falls back to its coded default.
        langConfig = YamlConfiguration.loadConfiguration(langFile);
    }

    private void setupDataFile() {
        dataFile = new File(getDataFolder(), DATA_FILE_NAME);
        if (!dataFile.exists()) {
            try {
                // The folder and an empty file are created so that loading always has a file. If
                // creation fails, the error is logged and loading still proceeds, giving empty
                // data.
                getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe(getSystemMessage("could-not-create-data")
                        .replace("{file}", DATA_FILE_NAME)
                        .replace("{error}", e.getMessage()));
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    /**
     * Writes the whole dataConfig at once; it returns silently if setupDataFile has not run yet.
     */
    public void saveData() {
        if (dataConfig == null || dataFile == null) return;
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            getLogger().severe(getSystemMessage("could-not-save-data")
                    .replace("{file}", DATA_FILE_NAME)
                    .replace("{error}", e.getMessage()));
        }
    }
    
    /**
     * This also loads the subcommand names, so it must run after setupLanguage.
     */
    private void setupColorMap() {
        colorMap.clear();
        
        // Carrega subcomandos traduzíveis do Lang
        cmdOff = langConfig.getString("subcommands.off-cmd", MODE_OFF).trim();
        cmdNeon = langConfig.getString("subcommands.neon-cmd", MODE_NEON).trim();
        cmdReload = langConfig.getString("subcommands.reload-cmd", CMD_RELOAD).trim();
        cmdClearAll = langConfig.getString("subcommands.clearall-cmd", CMD_CLEARALL).trim();

        // 1. Carrega cores traduzíveis via Lang
        if (langConfig.contains("colors")) {
            ConfigurationSection section = langConfig.getConfigurationSection("colors");
            if (section != null) {
                // Each direct child key must be a ChatColor name in any case, and its value is the
                // label players type. For example, "red: Vermelho" maps "VERMELHO" to RED. Keys
                // that are not enum names are skipped, and when two keys share a label the later
                // one wins.
                for (String key : section.getKeys(false)) {
                    try {
                        ChatColor color = ChatColor.valueOf(key.toUpperCase());
                        String translatedName = langConfig.getString("colors." + key);
                        if (translatedName != null) {
                            colorMap.put(translatedName.toUpperCase(), color);
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
        
        // 2. Fallback de segurança
        if (colorMap.isEmpty()) {
            colorMap.put(DEFAULT_COLOR_1, ChatColor.WHITE);
            colorMap.put(DEFAULT_COLOR_2, ChatColor.RED);
        }
    }

    /**
     * Two stored layouts are accepted: a plain string directly under the UUID, or a section whose
     * color field holds the mode. A player with no entry gets the configured default, and a stored
     * OFF or a missing color does nothing.
     */
    public void loadPlayerGlow(Player player) {
        String uuid = player.getUniqueId().toString();
        
        if (!dataConfig.contains(uuid)) {
            applyDefaultGlow(player);
            return;
        }

        String mode;
        if (dataConfig.isConfigurationSection(uuid)) {
            mode = dataConfig.getString(uuid + KEY_COLOR);
        } else {
            mode = dataConfig.getString(uuid);
        }

        if (mode == null || mode.equals(MODE_OFF)) return; 

        if (mode.equals(MODE_NEON)) {
            // Passes false here, whereas the /glow neon command passes true.
            glowManager.startNeon(player, false); 
        } else {
            try {
                // The stored value must be an exact upper-case enum name such as "AQUA". Anything
                // else, such as a translated label, throws, and the entry is reset to OFF.
                ChatColor color = ChatColor.valueOf(mode);
                glowManager.applyGlowState(player, color);
            } catch (IllegalArgumentException e) {
                resetPlayerData(uuid);
            }
        }
    }
    
    /**
     * This runs only for players with no data entry, and only when settings.default-glow-enabled
     * is true. The name is tried first as a translated label and then as an enum name, so both
     * "VERMELHO" and "RED" work; a name that resolves to neither leaves the player unchanged.
     */
    private void applyDefaultGlow(Player player) {
        if (!getConfig().getBoolean("settings.default-glow-enabled", false)) return;
        String defColorName = getConfig().getString("settings.default-color", DEFAULT_COLOR_1).toUpperCase();
        ChatColor color = colorMap.get(defColorName);
        if (color == null) {
            try { color = ChatColor.valueOf(defColorName); } catch (IllegalArgumentException ignored) {}
        }
        if (color != null) glowManager.applyGlowState(player, color);
    }

    /**
     * Writes OFF in the entry's existing layout, so other fields of a section (such as the name)
     * are kept, and it saves to disk at once.
     */
    private void resetPlayerData(String uuid) {
        if (dataConfig.isConfigurationSection(uuid)) {
            dataConfig.set(uuid + KEY_COLOR, MODE_OFF);
        } else {
            dataConfig.set(uuid, MODE_OFF);
        }
        saveData();
    }

    /**
     * Busca mensagens gerais na seção 'messages.message-key'.
     */
    public String getMessage(String path) {
        // When the key is absent, the returned text is the system "message-not-found" text with
        // {path} filled in.
        String msg = langConfig.getString("messages." + path, getSystemMessage("message-not-found").replace("{path}", path));
        
        // Suporte para placeholders dinâmicos de comando nas mensagens
        if (msg.contains("{neon}")) msg = msg.replace("{neon}", cmdNeon.toLowerCase());
        if (msg.contains("{off}")) msg = msg.replace("{off}", cmdOff.toLowerCase());

        // The prefix is added before colorizing so that its own color codes are translated too.
        if (getConfig().getBoolean("settings.use-prefix", true)) {
            String prefix = langConfig.getString("messages.prefix", "");
            msg = prefix + msg;
        }
        return ColorUtils.colorize(msg);
    }

    /**
     * Busca mensagens de SISTEMA/CONSOLE na seção 'messages.system.key'.
     */
    public String getSystemMessage(String path) {
        // O idioma ainda pode não estar carregado durante o primeiro setupLanguage()
        if (langConfig == null) return MSG_NOT_FOUND + path;
        return langConfig.getString("messages.system." + path, MSG_NOT_FOUND + path);
    }

    /**
     * Two layouts are read under sounds.<path>: a section with sound, volume and pitch (volume and
     * pitch default to 1.0), or a plain sound name played at 1.0 and 1.0. An empty or unknown
     * sound name plays nothing.
     */
    public void playSound(Player player, String configPath) {
        if (!getConfig().getBoolean("sounds.enabled", true)) {
            return;
        }
        
        String soundPath = "sounds." + configPath;
        
        // Check if new format with volume/pitch exists
        if (getConfig().contains(soundPath + ".sound")) {
            String soundName = getConfig().getString(soundPath + ".sound");
            float volume = (float) getConfig().getDouble(soundPath + ".volume", 1.0);
            float pitch = (float) getConfig().getDouble(soundPath + ".pitch", 1.0);
            
            if (soundName == null || soundName.isEmpty()) return;
            
            try {
                Sound sound = Sound.valueOf(soundName.toUpperCase());
                player.playSound(player.getLocation(), sound, volume, pitch);
                
                if (getConfig().getBoolean("debug.log-sounds", false)) {
                    getLogger().info("Playing sound: " + soundName + " (volume: " + volume + ", pitch: " + pitch + ")");
                }
            } catch (IllegalArgumentException ignored) {
                // Invalid sound name
            }
        } else {
            // Fallback to old format (simple string)
            String soundName = getConfig().getString(soundPath);
            if (soundName == null || soundName.isEmpty()) return;
            
            try {
                Sound sound = Sound.valueOf(soundName.toUpperCase());
                player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
            } catch (IllegalArgumentException ignored) {
                // Invalid sound name
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so callers see the rebuilt contents after a reload.
     */
    public Map<String, ChatColor> getColorMap() { return colorMap; }
    public String getCmdOff() { return cmdOff; }
    public String getCmdNeon() { return cmdNeon; }
    public String getCmdReload() { return cmdReload; }
    public String getCmdClearAll() { return cmdClearAll; }
    public YamlConfiguration getDataConfig() { return dataConfig; }
    public GlowManager getGlowManager() { return glowManager; }
}
