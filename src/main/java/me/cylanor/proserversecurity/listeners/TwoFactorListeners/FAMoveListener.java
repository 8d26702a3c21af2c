/*
 * Cancels each move of a player still named in FAJoinListener.loginList while
 * Settings.BlockMovement is on, and sends Messages.LoginNeeded with its '&' codes coloured.
 */
package me.cylanor.proserversecurity.listeners.TwoFactorListeners;

import me.cylanor.proserversecurity.ProServerSecurity;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;

public class FAMoveListener implements Listener {

    private Plugin plugin = ProServerSecurity.getPlugin();
    private FileConfiguration config = plugin.getConfig();

    @EventHandler
    public void onMove(PlayerMoveEvent event){
        // Holds the player in place until they log in. The setting is read on each event.
        if(FAJoinListener.loginList.contains(event.getPlayer().getName()) && config.getBoolean("Settings.BlockMovement")){
            event.setCancelled(true);
            // The text goes out on every cancelled move event, so a held player who keeps moving
            // gets it repeatedly.
            event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.LoginNeeded")));
        }
    }
}
