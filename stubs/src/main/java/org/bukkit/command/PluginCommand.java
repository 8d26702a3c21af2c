// Stand-in for the Bukkit API: a command that a plugin.yml declares.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

    private final String usage;
    private final Plugin plugin;
    private CommandExecutor executor;

    public PluginCommand(String usage, Plugin plugin) {
        this.usage = usage;
        this.plugin = plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public String getUsage() {
        return usage;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // No executor gives false; Bukkit's default executor is the owning plugin.
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
