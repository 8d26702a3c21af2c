/*
 * Blocks every command from a player with a pending captcha and sends the captcha prompt again
 * with their code filled in for %captcha%.
 */
package me.cylanor.proserversecurity.listeners.CaptchaListeners;

import me.cylanor.proserversecurity.ProServerSecurity;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;

public class CaCommandListener implements Listener {

    private Plugin plugin = ProServerSecurity.getPlugin();
    private FileConfiguration config = plugin.getConfig();

    /**
     * Running at HIGHEST, after lower-priority listeners, keeps this cancellation in place
     * whatever those listeners set before it.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (CaJoinListener.captchaList.containsKey(event.getPlayer().getName())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.CaptchaNeeded")).replace("%captcha%", CaJoinListener.captchaList.get(event.getPlayer().getName())));
        }
    }
}
