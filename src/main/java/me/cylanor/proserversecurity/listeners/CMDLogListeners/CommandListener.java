package me.cylanor.proserversecurity.listeners.CMDLogListeners;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.cylanor.proserversecurity.ProServerSecurity;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;

public class CommandListener implements Listener {

    private Plugin plugin = ProServerSecurity.getPlugin();
    private FileConfiguration config = plugin.getConfig();

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event){
        // Only the first word, lowercased, is matched against CommandsToLog; the settings are read on each event.
        String command = event.getMessage().split(" ")[0].toLowerCase();
        if(config.getBoolean("Settings.LogCommands") && config.getStringList("CommandsToLog").contains(command)){
            // Appends to the file that LogUtils creates, relative to the process working directory.
            try(FileWriter writer = new FileWriter("PSS-Logs" + File.separator + "Commands.log", true)){
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + event.getPlayer().getName() + ": " + event.getMessage() + System.lineSeparator());
            }
            catch(IOException e){
                e.printStackTrace();
            }
        }
    }
}
