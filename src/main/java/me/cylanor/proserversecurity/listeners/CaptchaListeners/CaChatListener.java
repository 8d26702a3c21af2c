/*
 * Checks chat from players who still have a pending captcha in the shared map filled on join. Each
 * such message is cancelled first, so even a correct answer never reaches other players. A message
 * equal to the stored code removes the entry, which ends the move and command blocks; any other
 * message kicks the player with the configured wrong-captcha text.
 */
package me.cylanor.proserversecurity.listeners.CaptchaListeners;

import me.cylanor.proserversecurity.ProServerSecurity;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;

public class CaChatListener implements Listener {

    private Plugin plugin = ProServerSecurity.getPlugin();
    private FileConfiguration config = plugin.getConfig();

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event){
        if(CaJoinListener.captchaList.containsKey(event.getPlayer().getName())){
            event.setCancelled(true);
            // The match is exact and case-sensitive, so a code of "aB3xY" passes only when typed
            // as "aB3xY".
            if(event.getMessage().equals(CaJoinListener.captchaList.get(event.getPlayer().getName()))){
                event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', "&aCaptcha correct!"));
                CaJoinListener.captchaList.remove(event.getPlayer().getName());
            } else {
                // Kicking has to happen on the main thread
                Bukkit.getScheduler().runTask(plugin, () -> event.getPlayer().kickPlayer(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.WrongCaptcha"))));
            }
        }
    }
}
