// Stand-in for the Bukkit server API, not the real one: a console server with one world and the player Steve.
// README.md lists its lines; it ticks 20 times a second while it waits for one.
package org.bukkit;

import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer {

    final PluginManager pluginManager = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final Messenger messenger = new Messenger();
    final World world = new World("world");
    private final Player player = new Player("Steve", new Location(world, 0, 64, 0, 0, 0));
    private final CommandSender console = System.out::println;
    private final Map<String, PluginCommand> commands = Maps.newHashMap();
    private final File directory;
    private JavaPlugin plugin;
    boolean online;

    // the plug-in's data folder is plugins/<name> in directory
    public ConsoleServer(File directory) {
        this.directory = directory;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File("."));
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // Ticks only when no line came within 50 ms, so a stream of lines holds time still, unlike
        // a real server's steady 20 ticks a second.
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                server.scheduler.tick();
            } else if (!server.handle(line)) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void start() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(ConsoleServer.class.getResourceAsStream("/plugin.yml"));
        for (Object name : ((Map<Object, Object>) description.get("commands")).keySet()) {
            commands.put(name.toString(), new PluginCommand());
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(directory, "plugins/" + description.get("name")), commands);
        plugin.onEnable();
        join();
    }

    /**
     * Only disables the plug-in: Steve stays online and gets no quit event, while a real server
     * also disconnects its players.
     */
    public void stop() {
        plugin.onDisable();
    }

    // false after stop
    public boolean handle(String line) {
        line = line.trim();
        String[] words = line.split(" +");
        try {
            if (words[0].equals("op") || words[0].equals("deop")) {
                player.setOp(words[0].equals("op"));
                System.out.println("Steve is " + (player.hasPermission("") ? "now" : "no longer") + " an operator");
            } else if (words[0].equals("tp")) {
                player.teleport(new Location(world, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Float.parseFloat(words[4]), Float.parseFloat(words[5])));
                System.out.println("Steve is at " + line.substring(3));
            } else if (words[0].equals("quit")) {
                System.out.println("Steve left the game");
                online = false;
                pluginManager.callEvent(new PlayerQuitEvent(player));
            } else if (words[0].equals("join")) {
                join();
            } else if (words[0].equals("stop")) {
                stop();
                return false;
            } else if (!line.isEmpty()) {
                String label = words[0].replaceFirst("^/", "");
                CommandSender sender = line.startsWith("/") ? player : console;
                if (commands.containsKey(label.toLowerCase())) {
                    commands.get(label.toLowerCase()).execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
                } else {
                    sender.sendMessage("Unknown command: " + label);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return true;
    }

    public Player getPlayer() {
        return player;
    }

    private void join() {
        System.out.println("Steve joined the game");
        online = true;
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }
}
