// Stand-in for the Bukkit API: the sounds that GarbeZa's config.yml names.
package org.bukkit;

public enum Sound {
    BLOCK_BEACON_ACTIVATE, BLOCK_BEACON_DEACTIVATE
}
