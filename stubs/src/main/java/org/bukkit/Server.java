// Stand-in for a Bukkit server: loads the plug-in jars in plugins/, then reads console lines, one event a line.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final PrintStream out;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            server.handle(line);
        }
        server.stop();
    }

    /** Creates the plug-in that the plugin.yml in the loader names, with its commands and permissions, and enables it. */
    @SuppressWarnings("unchecked")
    public void enable(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init((String) description.get("name"));
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((name, command) ->
                commands.put(name.toLowerCase(), new PluginCommand(command == null ? "" : String.valueOf(command.getOrDefault("usage", "")), plugin)));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((name, permission) -> {
            // Only default: true is kept; the op and not op values that Bukkit accepts give no
            // default here.
            if (permission != null && Boolean.TRUE.equals(permission.get("default"))) {
                defaultPermissions.add(name);
            }
        });
        plugins.add(plugin);
        print("Enabling " + description.get("name") + " v" + description.get("version"));
        plugin.onEnable();
    }

    /** One console line: join NAME [op], chat NAME TEXT, move NAME, interact NAME, quit NAME or wait TICKS. */
    public void handle(String line) {
        String[] words = line.trim().split(" ", 3);
        Player player = words.length > 1 ? players.get(words[1]) : null;
        if (words[0].equals("wait") && words.length > 1) {
            for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                scheduler.tick();
            }
            return;
        } else if (words[0].equals("join") && words.length > 1 && player == null) {
            player = new Player(this, words[1], words.length > 2 && words[2].equals("op"));
            players.put(player.getName(), player);
            print(player.getName() + " joined the game");
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (player == null) {
            print("Unknown line, or the player is not online: " + line);
        } else if (words[0].equals("chat") && words.length > 2) {
            chat(player, words[2]);
        } else if (words[0].equals("move") || words[0].equals("interact")) {
            PlayerEvent event = words[0].equals("move") ? new PlayerMoveEvent(player) : new PlayerInteractEvent(player);
            pluginManager.callEvent(event);
            print(words[0] + " by " + player.getName() + (event.isCancelled() ? " cancelled" : " went through"));
        } else if (words[0].equals("quit")) {
            quit(player);
        } else {
            print("Unknown line: " + line);
        }
        // One scheduler tick per handled line, plus the ticks of wait: time moves only with input,
        // not twenty ticks a second as on a Bukkit server.
        scheduler.tick();
    }

    private void chat(Player player, String text) {
        if (!text.startsWith("/")) {
            // The chat event fires on the calling thread; Bukkit fires AsyncPlayerChatEvent for
            // player chat off the main thread.
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                print("<" + player.getName() + "> " + text);
            }
            return;
        }
        print(player.getName() + " issued server command: " + text);
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        String[] args = event.getMessage().substring(1).split(" ");
        PluginCommand command = getPluginCommand(args[0]);
        if (command == null) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            if (!command.execute(player, args[0], Arrays.copyOfRange(args, 1, args.length))) {
                for (String usage : command.getUsage().replace("<command>", args[0]).split("\n")) {
                    player.sendMessage(usage);
                }
            }
        } catch (RuntimeException e) {
            player.sendMessage("An internal error occurred while attempting to perform this command");
            e.printStackTrace();
        }
    }

    private void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
        print(player.getName() + " left the game");
    }

    public void kick(Player player, String reason) {
        if (players.get(player.getName()) == player) {
            pluginManager.callEvent(new PlayerKickEvent(player));
            players.remove(player.getName());
            print(player.getName() + " was kicked: " + reason);
        }
    }

    /** Players leave, then the plug-ins are disabled. */
    public void stop() {
        new ArrayList<>(players.values()).forEach(this::quit);
        plugins.forEach(JavaPlugin::onDisable);
    }

    /**
     * Only a whole name in any case matches; Bukkit's getPlayer also falls back to a name prefix.
     */
    public Player getPlayer(String name) {
        return players.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public boolean isDefaultPermission(String permission) {
        return defaultPermissions.contains(permission);
    }

    /** The console shows messages with the colour codes taken out. */
    public void print(String message) {
        out.println(ChatColor.stripColor(message));
    }
}
