/*
 * Cancels every player interaction by anyone whose name is in FAJoinListener.loginList, but only
 * while the config flag Settings.BlockInteract is true.
 */
package me.cylanor.proserversecurity.listeners.TwoFactorListeners;

import me.cylanor.proserversecurity.ProServerSecurity;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;

public class FAClickListener implements Listener {
    /**
     * Resolved once when the listener is constructed, so the plugin instance must already be
     * available by then.
     */
    private Plugin plugin = ProServerSecurity.getPlugin();


    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {

        // The config is read on each event, and only for listed players.
        if (FAJoinListener.loginList.contains(event.getPlayer().getName()) && plugin.getConfig().getBoolean("Settings.BlockInteract")) {
            event.setCancelled(true);
        }
    }
}
