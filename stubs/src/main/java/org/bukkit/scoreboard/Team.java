// Stand-in for the Bukkit API: a scoreboard team; an entry belongs to at most one team of a scoreboard.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.ChatColor;

public class Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private ChatColor color = ChatColor.RESET;

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setColor(ChatColor color) {
        this.color = color;
    }

    public ChatColor getColor() {
        return color;
    }

    /** The entry leaves whatever other team of this scoreboard it was on. */
    public void addEntry(String entry) {
        for (Team team : scoreboard.teams.values()) team.entries.remove(entry);
        entries.add(entry);
    }

    public boolean hasEntry(String entry) {
        return entries.contains(entry);
    }

    public boolean removeEntry(String entry) {
        return entries.remove(entry);
    }

    public Set<String> getEntries() {
        return new LinkedHashSet<>(entries);
    }

    public void unregister() {
        scoreboard.teams.remove(name);
    }
}
