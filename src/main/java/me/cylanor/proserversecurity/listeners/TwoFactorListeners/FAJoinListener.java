/*
 * On join, puts a player on the pending-login list when config holds a password for their UUID,
 * and sends the login-needed message. The command listener reads the public list, and the kick and
 * quit handlers clear it.
 */
package me.cylanor.proserversecurity.listeners.TwoFactorListeners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.cylanor.proserversecurity.ProServerSecurity;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

public class FAJoinListener implements Listener {

    private Plugin plugin = ProServerSecurity.getPlugin();
    private FileConfiguration config = plugin.getConfig();
    /**
     * Stores names, while the password lookup uses the UUID.
     */
    public static List<String> loginList = new CopyOnWriteArrayList<>();

    @EventHandler
    public void onJoinEvent(PlayerJoinEvent event){
        if(config.isSet("Players." + event.getPlayer().getUniqueId().toString() + ".Password")){
            loginList.add(event.getPlayer().getName());
            event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.LoginNeeded")));
        }
    }

}
