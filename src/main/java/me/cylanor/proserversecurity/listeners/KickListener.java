/*
 * On a kick, drops the player's name from the pending-login list and the pending-captcha map. This
 * keeps neither collection holding the name of a player who was removed, and the join listeners
 * add it again on a later join if still needed.
 */
package me.cylanor.proserversecurity.listeners;

import me.cylanor.proserversecurity.listeners.CaptchaListeners.CaJoinListener;
import me.cylanor.proserversecurity.listeners.TwoFactorListeners.FAJoinListener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;

public class KickListener implements Listener {

    @EventHandler
    public void onKickEvent(PlayerKickEvent event){
        if(FAJoinListener.loginList.contains(event.getPlayer().getName())){
            FAJoinListener.loginList.remove(event.getPlayer().getName());
        }
        if(CaJoinListener.captchaList.containsKey(event.getPlayer().getName())){
            CaJoinListener.captchaList.remove(event.getPlayer().getName());
        }
    }
}
