// Stand-in for the bStats statistics class: its statistics server can't be reached, so it sends nothing.
package me.cylanor;

import org.bukkit.plugin.Plugin;

public class MetricsLite {

    public MetricsLite(Plugin plugin) {
    }
}
