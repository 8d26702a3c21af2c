/*
 * Cancels chat from players still named in FAJoinListener.loginList while Settings.BlockChat is
 * on, answering each blocked message with Messages.LoginNeeded, its '&' codes turned into colours.
 */
package me.cylanor.proserversecurity.listeners.TwoFactorListeners;

import me.cylanor.proserversecurity.ProServerSecurity;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;

public class FAChatListener implements Listener {

    /**
     * The plug-in and its configuration object are looked up once, when the listener is created.
     */
    private Plugin plugin = ProServerSecurity.getPlugin();
    private FileConfiguration config = plugin.getConfig();

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event){
        // The setting is read on each event, so a change to it applies to later messages.
        if(FAJoinListener.loginList.contains(event.getPlayer().getName()) && config.getBoolean("Settings.BlockChat")){
            event.setCancelled(true);
            event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.LoginNeeded")));
        }
    }
}
