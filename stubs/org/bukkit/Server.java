// Stand-in for the Paper server (not shipped in the jar): loads the plug-in from plugin.yml, runs 20 ticks a second
// and takes console lines as a server console and its players would. See the README for the lines it takes.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private static final Set<String> PLAYER_LINES = Set.of("quit", "op", "perm", "move", "chat", "interact", "cmd", "tab", "papi");
    /** Every line printed to the console, for tests to read. */
    public final List<String> console = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender consoleSender = new CommandSender("CONSOLE");
    private boolean running = true;

    public Server() {
        Bukkit.server = this;
        consoleSender.op = true;
        pluginManager.plugins.put("PlaceholderAPI", new PlaceholderAPI());
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        JavaPlugin.load(server, new File("plugins"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // end of input
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            for (String line; server.running && (line = lines.poll()) != null; ) {
                try {
                    server.line(line);
                } catch (RuntimeException e) {
                    server.print("Error in '" + line + "': " + e);
                }
            }
            server.tick(1);
            Thread.sleep(50);
        }
        server.disable();
        System.exit(0);
    }

    /** Takes one console line: a player action of the README, {@code stop}, or else a console command. */
    public void line(String line) {
        String[] words = line.split(" ", 3);
        Player player = words.length > 1 ? players.get(words[1]) : null;
        if (player == null && PLAYER_LINES.contains(words[0])) {
            print("No player online named " + (words.length > 1 ? words[1] : "(none given)"));
            return;
        }
        switch (words[0]) {
            case "join" -> {
                player = new Player(words[1]);
                players.put(words[1], player);
                print(words[1] + " joined the game");
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                player.online = false;
                players.remove(words[1]);
                print(words[1] + " left the game");
            }
            case "op" -> player.op = true;
            case "perm" -> player.permissions.add(words[2]);
            case "move" -> pluginManager.callEvent(new PlayerMoveEvent(player));
            case "chat" -> {
                print("<" + words[1] + "> " + words[2]);
                pluginManager.callEvent(new AsyncPlayerChatEvent(player));
            }
            case "interact" -> pluginManager.callEvent(new PlayerInteractEvent(player));
            case "cmd" -> {
                pluginManager.callEvent(new PlayerCommandPreprocessEvent(player));
                dispatchCommand(player, words[2]);
            }
            case "tab" -> print(tabComplete(player, words[2]).toString());
            case "papi" -> print(PlaceholderAPI.setPlaceholders(player, words[2]));
            case "stop" -> running = false;
            default -> dispatchCommand(consoleSender, line);
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    public void disable() {
        for (Plugin plugin : pluginManager.plugins.values()) {
            plugin.onDisable();
        }
    }

    public void print(String line) {
        console.add(line);
        System.out.println(line);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        print(sender.getName() + " issued server command: /" + commandLine);
        String[] words = commandLine.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        // Only hands back the executor's result, whereas Bukkit would first check the command's
        // permission and, on a false return, send its plugin.yml usage message.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getTabCompleter() == null) {
            // With no tab completer this gives an empty list, where Bukkit falls back to
            // completing online player names.
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Registers a plug-in's command under its name and aliases. */
    public void register(PluginCommand command) {
        commands.put(command.getName(), command);
        command.getAliases().forEach(alias -> commands.put(alias, command));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public Player getPlayer(String name) {
        // Exact, case-sensitive name match only, unlike Bukkit's getPlayer, which also matches
        // case-insensitively and by name prefix.
        return players.get(name);
    }

    public List<Player> getOnlinePlayers() {
        // A new modifiable copy, whereas Bukkit returns an unmodifiable view of the online
        // players.
        return new ArrayList<>(players.values());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return consoleSender;
    }
}
