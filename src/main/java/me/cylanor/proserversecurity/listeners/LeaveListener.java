/*
 * On quit, removes the player's name from the pending-login list and the pending-captcha map. This
 * stops either collection from keeping names of players who have left, and the join listeners add
 * them back on the next join if the check still applies.
 */
package me.cylanor.proserversecurity.listeners;

import me.cylanor.proserversecurity.listeners.CaptchaListeners.CaJoinListener;
import me.cylanor.proserversecurity.listeners.TwoFactorListeners.FAJoinListener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class LeaveListener implements Listener {

    @EventHandler
    public void onLeaveEvent(PlayerQuitEvent event){
        if(FAJoinListener.loginList.contains(event.getPlayer().getName())){
            FAJoinListener.loginList.remove(event.getPlayer().getName());
        }
        if(CaJoinListener.captchaList.containsKey(event.getPlayer().getName())){
            CaJoinListener.captchaList.remove(event.getPlayer().getName());
        }
    }

}
