// Stand-in for the Bukkit API: the base of a plug-in's main class, which the stand-in server creates and enables.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private String name;
    private FileConfiguration config;

    /** Called by the server once it has created the plug-in from its plugin.yml. */
    public final void init(String name) {
        this.name = name;
    }

    public File getDataFolder() {
        return new File("plugins", name);
    }

    /** Loads plugins/NAME/config.yml on the first call and keeps that one instance. */
    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration();
            try {
                config.load(new File(getDataFolder(), "config.yml"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    @Override
    public void saveConfig() {
        try {
            getConfig().save(new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The command of that name that this plug-in's plugin.yml declares. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = Bukkit.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
