/*
 * Holds players with a pending captcha in place by cancelling each move event and repeating the
 * captcha prompt with their code. Bukkit also fires this event for head turns, so the prompt can
 * repeat often until the captcha is solved.
 */
package me.cylanor.proserversecurity.listeners.CaptchaListeners;

import me.cylanor.proserversecurity.ProServerSecurity;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;

public class CaMoveListener implements Listener {

    private Plugin plugin = ProServerSecurity.getPlugin();
    private FileConfiguration config = plugin.getConfig();

    @EventHandler
    public void onMove(PlayerMoveEvent event){
        Player player = event.getPlayer();
        if(CaJoinListener.captchaList.containsKey(event.getPlayer().getName())){
            event.setCancelled(true);
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.CaptchaNeeded")).replace("%captcha%", CaJoinListener.captchaList.get(player.getName())));
        }
    }
}
