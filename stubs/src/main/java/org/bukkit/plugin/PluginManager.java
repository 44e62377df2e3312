// Stand-in for the Bukkit API: the loaded plug-ins and the listeners that receive events.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    /**
     * The plugin is ignored; Bukkit rejects one not enabled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void addPlugin(String name, JavaPlugin plugin) {
        plugins.put(name, plugin);
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    /** Hands the event to every @EventHandler method whose parameter takes it. */
    public void callEvent(PlayerEvent event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // Bukkit logs a failing handler and goes on with the others; this stub
                        // throws, stopping delivery.
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        }
    }
}
