// Stand-in for the Bukkit API: a configuration read from and written to YAML by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A file that is missing or cannot be read gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // Bukkit skips a missing file silently and logs bad YAML; here a missing file goes to
        // stderr and bad YAML throws.
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            read(config, new Yaml().load(reader));
        } catch (IOException e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    private static void read(ConfigurationSection section, Object yaml) {
        if (!(yaml instanceof Map<?, ?> map)) return;
        map.forEach((key, value) -> {
            ConfigurationSection child = new ConfigurationSection();
            read(child, value);
            section.set(key.toString(), value instanceof Map ? child : value);
        });
    }

    private static Map<String, Object> write(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            map.put(key, value instanceof ConfigurationSection child ? write(child) : value);
        }
        return map;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Bukkit creates missing parent folders first; this stub does not.
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(write(this), writer);
        }
    }
}
