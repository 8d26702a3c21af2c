/*
 * Sets the plugin up when the server enables it. It publishes the running instance through a
 * static accessor, starts metrics and writes the config defaults to disk. It then registers twelve
 * event listeners and two command executors and creates the log file. AdminCommand and
 * TwoFactorCommand read the static instance in their field initializers, so it must be set before
 * they are constructed. onDisable clears it, so getPlugin returns null after shutdown.
 */
package me.cylanor.proserversecurity;

import me.cylanor.MetricsLite;
import me.cylanor.proserversecurity.commands.AdminCommand;
import me.cylanor.proserversecurity.commands.TwoFactorCommand;
import me.cylanor.proserversecurity.listeners.CMDLogListeners.CommandListener;
import me.cylanor.proserversecurity.listeners.CaptchaListeners.CaChatListener;
import me.cylanor.proserversecurity.listeners.CaptchaListeners.CaCommandListener;
import me.cylanor.proserversecurity.listeners.CaptchaListeners.CaJoinListener;
import me.cylanor.proserversecurity.listeners.CaptchaListeners.CaMoveListener;
import me.cylanor.proserversecurity.listeners.KickListener;
import me.cylanor.proserversecurity.listeners.LeaveListener;
import me.cylanor.proserversecurity.listeners.TwoFactorListeners.FAChatListener;
import me.cylanor.proserversecurity.listeners.TwoFactorListeners.FAClickListener;
import me.cylanor.proserversecurity.listeners.TwoFactorListeners.FACommandListener;
import me.cylanor.proserversecurity.listeners.TwoFactorListeners.FAJoinListener;
import me.cylanor.proserversecurity.listeners.TwoFactorListeners.FAMoveListener;
import me.cylanor.proserversecurity.utils.ConfigUtils;
import me.cylanor.proserversecurity.utils.LogUtils;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class ProServerSecurity extends JavaPlugin {

    /**
     * Shared plugin instance. It is null before onEnable runs and after onDisable, so any class
     * that reads it at construction time must be created during or after onEnable.
     */
    private static Plugin plugin;
    private LogUtils lu = new LogUtils();

    @Override
    public void onEnable() {
        // Make the instance available statically
        plugin = this;

        // Stats
        new MetricsLite(this);

        // Copy the config defaults
        ConfigUtils cu = new ConfigUtils();
        // registerDefaults has to run before copyDefaults(true) and saveConfig so that its
        // defaults get written into config.yml; values already present in the file are kept.
        cu.registerDefaults();
        getConfig().options().copyDefaults(true);
        saveConfig();

        // Register event listeners
        Bukkit.getPluginManager().registerEvents(new FAJoinListener(), this);
        // Each listener is a separate instance, and none of the registrations here share state
        // through this class.
        Bukkit.getPluginManager().registerEvents(new FAChatListener(), this);
        Bukkit.getPluginManager().registerEvents(new FAMoveListener(), this);
        Bukkit.getPluginManager().registerEvents(new FAClickListener(), this);
        Bukkit.getPluginManager().registerEvents(new LeaveListener(), this);
        Bukkit.getPluginManager().registerEvents(new KickListener(), this);
        Bukkit.getPluginManager().registerEvents(new CaJoinListener(), this);
        Bukkit.getPluginManager().registerEvents(new CaChatListener(), this);
        Bukkit.getPluginManager().registerEvents(new CaMoveListener(), this);
        Bukkit.getPluginManager().registerEvents(new CommandListener(), this);
        Bukkit.getPluginManager().registerEvents(new CaCommandListener(), this);
        Bukkit.getPluginManager().registerEvents(new FACommandListener(), this);


        //registerCommands
        getCommand("2fa").setExecutor(new TwoFactorCommand());
        // Both command names must be declared in plugin.yml, otherwise getCommand returns null and
        // setExecutor throws.
        getCommand("pssadmin").setExecutor(new AdminCommand());

        // Create a log file if it does not exist
        lu.createLogFile();


    }

    @Override
    public void onDisable() {
        // Clearing the reference means getPlugin returns null once the plugin is disabled.
        plugin = null;
    }

    /**
     * Returns the instance stored by onEnable, or null outside the enabled period.
     */
    public static Plugin getPlugin() {
        return plugin;
    }
}
