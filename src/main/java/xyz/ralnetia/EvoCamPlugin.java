/*
 * Boots the camera-path plugin: on enable it registers Point for YAML serialization, loads
 * config.yml and cinematics.yml, builds the in-memory cinematic list, and wires up the /cam
 * command and the join and quit listeners. The list returned by getCinematics is the shared store
 * that CommandCam edits. The listeners and onDisable scan that list for a player's UUID in each
 * cinematic's viewer map. On disable the list is written back to cinematics.yml before active
 * viewers are ended and scheduled tasks are cancelled, so edits made through commands persist
 * through that save.
 */
package xyz.ralnetia;

import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import xyz.ralnetia.cinematic.Cinematic;
import xyz.ralnetia.cinematic.Point;
import xyz.ralnetia.command.CommandCam;
import xyz.ralnetia.config.Config;
import xyz.ralnetia.config.ConfigManager;

public class EvoCamPlugin extends JavaPlugin implements Listener {

    /**
     * Chat prefix for every plugin message, rebuilt by reloadPluginConfig; it stays null until
     * onEnable has run that method.
     */
    public static String PREFIX;
    private ConfigManager configManager;
    private Config cinematicsConfig;
    private List<Cinematic> cinematics;

    @Override
    public void onEnable() {
        // Registered before cinematics.yml is read so that its point lists can come back as Point
        // objects.
        ConfigurationSerialization.registerClass(Point.class, "Point");
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        cinematicsConfig = configManager.getNewConfig("cinematics.yml");
        // PREFIX is built here, before the listeners and the command that send messages are
        // registered.
        reloadPluginConfig();
        loadCinematics();
        Bukkit.getMessenger().registerOutgoingPluginChannel(this, "LMC");
        Bukkit.getPluginManager().registerEvents(this, this);
        getCommand("cam").setExecutor(new CommandCam());
    }

    public Config getCinematicConfig() {
        return cinematicsConfig;
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // Saved before viewers are ended; end only touches viewer maps and players, not the points
        // or options written here.
        saveCinematics();
        for (Player player : Bukkit.getOnlinePlayers()) {
            for (Cinematic cinematic : getCinematics()) {
                if (cinematic.getViewerData().containsKey(player.getUniqueId())) {
                    cinematic.end(player);
                }
            }
        }
        // Catches any remaining scheduled work; the loop above has already cancelled the end tasks
        // of online viewers.
        Bukkit.getScheduler().cancelTasks(this);
    }

    @Override
    public void reloadConfig() {
        super.reloadConfig();
        reloadPluginConfig();
    }

    /**
     * Falls back to dark green when prefix-color is missing or is not an exact ChatColor constant
     * name, because valueOf then throws. For example, "GOLD" gives gold, while "gold" falls back.
     */
    public void reloadPluginConfig() {
        ChatColor prefixColor = ChatColor.DARK_GREEN;
        try {
            prefixColor = ChatColor.valueOf(getConfig().getString("prefix-color"));
        } catch (Exception e) {
            System.out.println("Invalid color format in config.yml");
        }
        PREFIX = prefixColor + "§lEvoCam §8» §7";
    }

    public static EvoCamPlugin getInstance() {
        return getPlugin(EvoCamPlugin.class);
    }

    @SuppressWarnings("unchecked")
    private void loadCinematics() {
        // Each key from getKeys is taken as a cinematic name, and its "<name>.points" list is
        // copied into a LinkedList. Only options listed in the registry are read, each re-parsed
        // through setOption, so a stored value that fails to parse leaves that option unset.
        cinematics = Lists.newLinkedList();
        for (String cin_name : getCinematicConfig().getKeys()) {
            LinkedList<Point> locations = Lists.newLinkedList(
                    getCinematicConfig().getList(cin_name + ".points")
            );
            Cinematic cinematic = new Cinematic(cin_name);
            cinematic.setPoints(locations);
            for (String key : Cinematic.getCinematicOptions().keySet()) {
                if (getCinematicConfig().contains(cin_name + ".options." + key)) {
                    cinematic.setOption(key, getCinematicConfig().getString(cin_name + ".options." + key));
                }
            }
            cinematics.add(cinematic);
        }
    }

    /**
     * Writes each cinematic's points, and its options as strings that setOption parses back on the
     * next load. The file is saved even when the list was never built.
     */
    private void saveCinematics() {
        if (cinematics != null) {
            for (Cinematic cinematic : cinematics) {
                getCinematicConfig().set(cinematic.getName() + ".points", cinematic.getLocations());
                for (Map.Entry<String, Object> entry : cinematic.getOptions().entrySet()) {
                    getCinematicConfig().set(cinematic.getName() + ".options." + entry.getKey(), entry.getValue().toString());
                }
            }
        }
        getCinematicConfig().saveConfig();
    }

    public List<Cinematic> getCinematics() {
        return cinematics;
    }

    /**
     * Cancels the pending end task and restores the saved game mode, but keeps the viewer entry so
     * onPlayerJoin can still find it.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        for (Cinematic cinematic : getCinematics()) {
            if (cinematic.getViewerData().containsKey(player.getUniqueId())) {
                Object[] data = cinematic.getViewerData().get(player.getUniqueId());
                ((BukkitTask) data[Cinematic.task]).cancel();
                player.setGameMode((GameMode) data[Cinematic.gamemode]);
            }
        }
    }

    /**
     * Removes any viewer entry left over from a quit and restores the game mode stored in it when
     * playback began.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        for (Cinematic cinematic : getCinematics()) {
            if (cinematic.getViewerData().containsKey(player.getUniqueId())) {
                Object[] data = cinematic.getViewerData().remove(player.getUniqueId());
                player.setGameMode((GameMode) data[Cinematic.gamemode]);
            }
        }
    }
}
