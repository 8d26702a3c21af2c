/*
 * Registers default values for the plugin's settings, messages and logged commands on the shared
 * config object. Lookups such as getBoolean and getString fall back to these when a key is absent.
 */
package me.cylanor.proserversecurity.utils;

import java.util.ArrayList;
import java.util.List;

import me.cylanor.proserversecurity.ProServerSecurity;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public class ConfigUtils {

    private Plugin plugin = ProServerSecurity.getPlugin();
    private FileConfiguration config = plugin.getConfig();

    public void registerDefaults(){
        List<String> list = new ArrayList<>();

        config.addDefault("Settings.BlockMovement", true);
        config.addDefault("Settings.BlockChat", true);
        config.addDefault("Settings.KickOnWrongPass", true);
        config.addDefault("Settings.CaptchaEnabled", false);
        config.addDefault("Settings.KickOnWrongCaptcha", true);
        config.addDefault("Settings.ConfigVersion", 1);
        config.addDefault("Settings.LogCommands", true);
        // The & codes are turned into colours by translateAlternateColorCodes when the message is
        // sent.
        config.addDefault("Messages.LoginNeeded", "&cYou need to fill in your password to continue. Please use /2fa login <password> to continue.");
        config.addDefault("Messages.WrongPassMessage", "&4&lYou entered the wrong 2FA code!");
        // The listeners replace %captcha% with the player's current code.
        config.addDefault("Messages.CaptchaNeeded", "&cPlease enter the following characters to continue: &f%captcha%");
        config.addDefault("Messages.WrongCaptcha", "&c&lWrong captcha. (CaSe-SeNsItIvE)");

        // Entries keep the leading slash, in the form players type them.
        list.add("/op");
        list.add("/deop");
        list.add("/ban");
        list.add("/unban");
        list.add("/mute");
        list.add("/give");
        list.add("/i");

        config.addDefault("CommandsToLog", list);
    }
}
