/*
 * Handles the /2fa subcommands a player uses to manage a password kept in the shared plugin config
 * under Players.<uuid>, with Name, Password (a BCrypt hash) and BackupCode entries. enable creates
 * the entry and a backup code, and change replaces the hash after checking the old password.
 * disable and forgotpass delete all three keys. login checks the password of a player whose name
 * is in the static FAJoinListener.loginList and removes the name on success; this class never adds
 * names to that list. Each branch that changes the config calls saveConfig afterwards, so the file
 * on disk matches memory.
 */
package me.cylanor.proserversecurity.commands;

import me.cylanor.proserversecurity.ProServerSecurity;
import me.cylanor.proserversecurity.listeners.TwoFactorListeners.FAJoinListener;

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

public class TwoFactorCommand implements CommandExecutor {

    /**
     * Read at construction, so this executor must be created after onEnable has set the plugin
     * instance.
     */
    private Plugin plugin = ProServerSecurity.getPlugin();
    private FileConfiguration config = plugin.getConfig();


    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Without the permission, control skips to the "Could not find" message and return false
        // at the end.
        if(sender.hasPermission("proserversecurity.2fa")) {
            // The help page is checked before the Player check, so the console can also see it.
            if (args.length == 0) {
                // Print help page
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&e2FA Command help page"));
                sender.sendMessage("/2fa enable <password> <password> - Enabled 2FA");
                sender.sendMessage("/2fa login <password> - Login with 2FA");
                sender.sendMessage("/2fa change <old pass> <new pass> - Change your password");
                sender.sendMessage("/2fa forgotpass <backupcode> - Disable your password(if you forgot it or want to change)");
                sender.sendMessage("/2fa disable - Disable your password");
                return true;
            }

            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cOnly players can use this command."));
                return true;
            }
            // Player object because function player
            Player player = (Player) sender;

            /*
                Enable 2fa
             */
            if(args[0].equalsIgnoreCase("enable")) {
                // Requires exactly three arguments: "enable", the password and its repeat.
                if(args.length == 3) {
                    // See if the passwords match
                    if(args[1].equals(args[2])) {
                        // See if the user already has a password
                        if(!config.isSet("Players." + player.getUniqueId() + ".Password")) {
                            // Hash the password.
                            String hashedpass = BCrypt.hashpw(args[1], BCrypt.gensalt(8));
                            // Used as a bakup code if the user forgot its code
                            String backup = RandomStringUtils.randomAlphanumeric(12).toLowerCase();
                            // Set everything inside the config
                            config.set("Players." + player.getUniqueId().toString() + ".Name", player.getName());
                            // All lookups use the UUID key, so an entry still matches after the
                            // player changes name; Name is only stored next to it.
                            config.set("Players." + player.getUniqueId().toString() + ".Password", hashedpass);
                            // The backup code is stored as plain text and compared with equals in
                            // forgotpass. randomAlphanumeric(12) is lowercased here, e.g.
                            // "A9kQ..." becomes "a9kq...", so the player must type it in
                            // lowercase.
                            config.set("Players." + player.getUniqueId().toString() + ".BackupCode", backup);

                            // Send success & info message.
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aPassword succesfully set to &f" + args[1] + "&a."));
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYour backup code is: &f" + backup));
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou need this code when you forgot your password." +
                                    "Write it down on a safe place."));
                            // Save the changes
                            plugin.saveConfig();
                            // Enabling does not add the player to loginList, so they are not asked
                            // to log in during the current session.
                            return true;


                        } else {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou already have 2fa enabled. Use /2fa change to reset your password."));
                            return true;
                        }
                    } else {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cThe passwords do not match."));
                        return true;

                    }
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou did not enter the right arguments. Please use /2fa for help"));
                    return true;
                }

            } else if(args[0].equalsIgnoreCase("login")) {
                // Login needs a stored password first. A player not listed in loginList is treated
                // as already logged in.
                if(config.isSet("Players." + player.getUniqueId().toString() + ".Password")) {
                    // loginList is keyed by player name, not UUID, unlike the config entries.
                    if(FAJoinListener.loginList.contains(sender.getName())) {
                        // Any arguments after args[1] are ignored.
                        if(args.length < 2) {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou did not enter the right arguments. Please use /2fa for help"));
                            return true;
                        }
                        // checkpw takes the salt and cost from the stored hash, so hashes made
                        // with any cost still verify.
                        if (BCrypt.checkpw(args[1], config.getString("Players." + player.getUniqueId().toString() + ".Password"))) {
                            FAJoinListener.loginList.remove(player.getName());
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aYou succesfully logged in!"));
                            return true;
                        } else {
                            // getBoolean returns false when the value is missing, so then the
                            // player only gets the message and stays in loginList.
                            if(config.getBoolean("Settings.KickOnWrongPass")) {
                                // Kicking has to happen on the main thread
                                Bukkit.getScheduler().runTask(plugin, () -> {
                                    player.kickPlayer(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.WrongPassMessage")));
                                });
                                return true;
                            } else {
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Messages.WrongPassMessage")));
                                return true;
                            }
                        }

                    } else {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou are already logged in!"));
                        return true;
                    }

                } else {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou don't have a password! Create one with /2fa enable!"));
                    return true;
                }
            }
            /*
                Change password
             */
            else if(args[0].equalsIgnoreCase("change")) {
                // Needs "change", the old password and the new one. This branch checks only the
                // old password, not loginList membership.
                if(args.length < 3) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou need to enter your current password to change your password!"));
                    return true;
                }
                // See if the player has a password set.
                if(config.isSet("Players." + player.getUniqueId().toString() + ".Password")) {
                    // Hash the new password
                    String hashedpass = BCrypt.hashpw(args[2], BCrypt.gensalt(8));

                    // Only a matching old password stores the new hash; otherwise the hash
                    // computed above is discarded.
                    if (BCrypt.checkpw(args[1], config.getString("Players." + player.getUniqueId().toString() + ".Password"))) {
                        // Set the password to the hashed password
                        config.set("Players." + player.getUniqueId().toString() + ".Password", hashedpass);
                        // Save the changes
                        plugin.saveConfig();
                        // Successful message
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYour password is set to: &f" + args[2]));
                        return true;
                    } else {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYour old password is wrong!"));
                        return true;
                    }

                        // Player does not have a password set
                    } else {
                        // Reached when no Password key exists for this UUID.
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou don't have a password! Create one with /2fa enable!"));
                        return true;
                    }

            /*
                Disable password
             */
            }
            else if(args[0].equalsIgnoreCase("disable")) {
                // See if the player has a password, if not we don't need to disable it.
                if (config.isSet("Players." + player.getUniqueId().toString() + ".Password")) {
                    // Setting a key to null removes it. getConfigurationSection("Players") cannot
                    // be null here because isSet on a path below it has just succeeded.
                    config.getConfigurationSection("Players").set(player.getUniqueId().toString() + ".Name", null);
                    config.getConfigurationSection("Players").set(player.getUniqueId().toString() + ".Password", null);
                    config.getConfigurationSection("Players").set(player.getUniqueId().toString() + ".BackupCode", null);
                    // Sending success message
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a2FA succesfully disabled!"));
                    // save the changes
                    plugin.saveConfig();
                    // Unlike forgotpass, this branch does not touch loginList.
                    return true;
                } else {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou don't have 2FA enabled!"));
                    return true;
                }

                /*
                    Forgot password
                 */

            }
            else if(args[0].equalsIgnoreCase("forgotpass")) {
                // Needs "forgotpass" and the backup code; extra arguments are ignored.
                if(args.length < 2) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou did not enter the right arguments. Please use /2fa for help"));
                    return true;
                }
                // See if the specified backup code is correct
                if (args[1].equals(config.getString("Players." + player.getUniqueId().toString() + ".BackupCode"))) {
                    // The comparison is case-sensitive, so the code only matches when typed in the
                    // lowercase form it was stored in.
                    config.getConfigurationSection("Players").set(player.getUniqueId().toString() + ".Name", null);
                    config.getConfigurationSection("Players").set(player.getUniqueId().toString() + ".Password", null);
                    config.getConfigurationSection("Players").set(player.getUniqueId().toString() + ".BackupCode", null);
                    // Sending success message
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aPassword succesfully disabled!"));
                    // save the changes
                    plugin.saveConfig();
                    // Remove from list
                    FAJoinListener.loginList.remove(sender.getName());
                    // The password is gone, so the pending login is dropped as well.
                    return true;
                } else {
                    // Also the answer for a player without 2FA: getString returns null then, and
                    // equals(null) is false.
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cWrong backup code!"));
                    return true;
                }
            }
        }

        // Reached without the permission or with an unrecognised first argument. Returning false
        // also makes Bukkit print the usage from plugin.yml.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cCould not find the command you specified. Use /2fa for help."));
        // We did not enter a helpful command!
        return false;
    }
}
