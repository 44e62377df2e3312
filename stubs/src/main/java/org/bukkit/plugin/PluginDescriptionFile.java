// Stand-in for the Bukkit API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) {
        // No checks here; Bukkit rejects a plugin.yml missing name, version or main.
        this.yaml = new Yaml().load(in);
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return (String) yaml.get("main");
    }

    @SuppressWarnings("unchecked")
    public List<String> getAuthors() {
        return (List<String>) yaml.getOrDefault("authors", List.of());
    }

    /** Command names, each with its properties. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
    }

    /** Permission names, each with its properties such as "default". */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("permissions", Map.of());
    }
}
