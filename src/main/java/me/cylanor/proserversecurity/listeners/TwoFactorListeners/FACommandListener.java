/*
 * Holds back commands from players waiting for a 2FA login, with a set message. Only the login or
 * forgotpass subcommands of a command owned by this plugin get through; the waiting list comes
 * from the 2FA join listener.
 */
package me.cylanor.proserversecurity.listeners.TwoFactorListeners;

import me.cylanor.proserversecurity.ProServerSecurity;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;

public class FACommandListener implements Listener {

    private Plugin plugin = ProServerSecurity.getPlugin();
    private FileConfiguration config = plugin.getConfig();

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommand(PlayerCommandPreprocessEvent event){
        // Lower-cased and split on single spaces, so "/2FA Login pw" gives ["/2fa", "login",
        // "pw"].
        String[] cmd = event.getMessage().toLowerCase().split(" ");
        if(FAJoinListener.loginList.contains(event.getPlayer().getName()) && !isLoginCommand(cmd)){
            event.setCancelled(true);
            event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.LoginNeeded")));
        }
    }

    private boolean isLoginCommand(String[] cmd){
        // The second token must be login or forgotpass, so a bare "/2fa" is refused.
        if(cmd.length < 2 || !cmd[1].equalsIgnoreCase("login") && !cmd[1].equalsIgnoreCase("forgotpass")){
            return false;
        }
        String label = cmd[0].startsWith("/") ? cmd[0].substring(1) : cmd[0];
        // The label is looked up through Bukkit and its owning plugin is compared, so another
        // plugin's "/x login" is still blocked.
        PluginCommand command = label.isEmpty() ? null : Bukkit.getPluginCommand(label);
        return command != null && command.getPlugin() == plugin;
    }
}
