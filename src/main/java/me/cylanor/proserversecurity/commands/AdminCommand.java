/*
 * Carries out a two-step password reset that an admin starts for an online player. changepassword
 * keeps a random six-letter lowercase code and the requested plain password in memory, keyed by
 * the player's name, and shows the code only to that player, who passes it back to the admin.
 * confirmchange with that code hashes the stored password with BCrypt, writes it to
 * Players.<uuid>.Password in the shared config and saves. Pending requests live only in this
 * executor's two maps, so a reload loses them and a delayed task removes them after 6000 ticks.
 */
package me.cylanor.proserversecurity.commands;

import java.util.HashMap;

import me.cylanor.proserversecurity.ProServerSecurity;

import org.apache.commons.lang.RandomStringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.mindrot.jbcrypt.BCrypt;

public class AdminCommand implements CommandExecutor {

    /**
     * Maps a player name to the pending confirmation code; passList holds the requested password
     * under the same name. Both maps are always written and cleared together.
     */
    private HashMap<String, String> changeList = new HashMap<>();
    private HashMap<String, String> passList = new HashMap<>();
    /**
     * Read when this executor is constructed, so it only works if the plugin instance was set
     * before construction.
     */
    private Plugin plugin = ProServerSecurity.getPlugin();
    private FileConfiguration config = plugin.getConfig();

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Without the permission, execution reaches return false at the end, which makes Bukkit
        // print the command usage from plugin.yml.
        if (sender.hasPermission("proserversecurity.admin")) {
            if (args.length == 0) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eAdmin Commands"));
                sender.sendMessage("/pssadmin changepassword <player> <pass> <confirmpass> - Request password change");
                sender.sendMessage("/pssadmin confirmchange <player> <confirmcode> - Confirm a password change");
                return true;
            }

            if (args[0].equalsIgnoreCase("changepassword")) {
                // Requires exactly four arguments: subcommand, player name, password and
                // confirmation.
                if (args.length == 4) {
                    Player target = Bukkit.getServer().getPlayer(args[1]);
                    if (target == null) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', args[1] + " &cis not online!"));
                        return true;
                    } else if (!args[2].equals(args[3])) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cThe passwords do not match!"));
                        return true;
                    }

                    // Generates six random letters and lowercases them, e.g. "QwErTy" becomes
                    // "qwerty". confirmchange compares with equalsIgnoreCase, so the case the
                    // admin types does not matter.
                    String randomCode = RandomStringUtils.randomAlphabetic(6).toLowerCase();
                    // A second request for the same player overwrites both entries, which makes
                    // the earlier code useless.
                    changeList.put(target.getName(), randomCode);
                    passList.put(target.getName(), args[3]);

                    target.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cAn admin(" + sender.getName() + ")tried to change your password."));
                    target.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cIf you want to confirm this send the following code to the admin."));
                    target.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYour confirmation code is: &f" + randomCode));
                    target.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cThe code will expire in 5 minutes"));

                    // Drop this pending change after 5 minutes (6000 ticks), unless a newer request replaced it
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if(randomCode.equals(changeList.get(target.getName()))) {
                            changeList.remove(target.getName());
                            passList.remove(target.getName());
                        }
                    }, 6000);

                    return true;


                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cWrong arguments!"));
                    return true;
                }
            } else if(args[0].equalsIgnoreCase("confirmchange")) {
                // Requires exactly three arguments: subcommand, player name and code.
                if(args.length == 3) {
                    Player target = Bukkit.getServer().getPlayer(args[1]);
                    if (target == null) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', args[1] + " &cis not online!"));
                        return true;
                    }
                    // When no change is pending, get returns null and equalsIgnoreCase(null) is
                    // false, so the else branch answers.
                    if(args[2].equalsIgnoreCase(changeList.get(target.getName()))) {

                        if(!changeList.containsKey(target.getName())) {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou must first change the player's password!"));
                            return true;
                        }
                        // Uses BCrypt cost 8 (2^8 rounds), the same cost TwoFactorCommand uses, so
                        // /2fa login can check the result with checkpw.
                        String hashedpass = BCrypt.hashpw(passList.get(target.getName()), BCrypt.gensalt(8));
                            // Set the password to the hashed password
                        config.set("Players." + target.getUniqueId().toString() + ".Password", hashedpass);
                            // Save the changes
                        plugin.saveConfig();
                            // Successful message
                        target.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYour password is set to: &f" + passList.get(target.getName())));
                        // Removing both entries makes the code single-use; the scheduled cleanup
                        // later finds no matching code and does nothing.
                        changeList.remove(target.getName());
                        passList.remove(target.getName());

                        return true;
                    } else {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cWrong backup code!"));
                        return true;
                    }
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou did not specify the right arguments"));
                    return true;
                }
            }
        }
        // Reached only without the permission or with an unknown subcommand.
        return false;
    }
}
