/*
 * Gives a random captcha on join when captcha is enabled in config, the player's UUID has no
 * stored password and the player lacks the bypass permission. The public map from player name to
 * code is shared state: the chat, command and move listeners read it, and the solve, kick and quit
 * handlers remove entries.
 */
package me.cylanor.proserversecurity.listeners.CaptchaListeners;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import me.cylanor.proserversecurity.ProServerSecurity;

import org.apache.commons.lang.RandomStringUtils;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

public class CaJoinListener implements Listener {

    /**
     * Keyed by name, not UUID; a concurrent map because the chat listener reads and removes
     * entries from the async chat thread.
     */
    public static ConcurrentHashMap<String, String> captchaList = new ConcurrentHashMap<>();
    private ThreadLocalRandom random = ThreadLocalRandom.current();
    private Plugin plugin = ProServerSecurity.getPlugin();
    private FileConfiguration config = plugin.getConfig();

    @EventHandler
    public void onJoinEvent(PlayerJoinEvent event){
        Player player = event.getPlayer();
        if(config.getBoolean("Settings.CaptchaEnabled") && !config.isSet("Players." + event.getPlayer().getUniqueId().toString() + ".Password") && !player.hasPermission("proserversecurity.bypass")){
            // Captcha of 5 to 8 alphanumeric characters
            String randomString = RandomStringUtils.randomAlphanumeric(random.nextInt(5, 9));
            // Joining again under the same name replaces any earlier code.
            captchaList.put(player.getName(), randomString);
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.CaptchaNeeded")).replace("%captcha%", randomString));
        }
    }
}
