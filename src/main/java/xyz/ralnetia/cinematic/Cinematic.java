/*
 * Holds one named camera path: an ordered list of points, typed options, and a map from viewer
 * UUID to that viewer's saved state. play stores the viewer's game mode, switches them to
 * spectator, sends the path and optional effects through the protocol helper, and schedules end
 * after the requested seconds. end restores the game mode, cancels the task, drops the entry and
 * sends a one-point path at the player's position. Options arrive as strings through setOption and
 * are converted by reflection to the type recorded in a static registry.
 */
package xyz.ralnetia.cinematic;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

import xyz.ralnetia.EvoCamPlugin;
import xyz.ralnetia.api.LMCProtocol;

public class Cinematic {

    private final static LMCProtocol lmcProtocol = new LMCProtocol();

    // option name -> (stored value type, parameter type of that type's valueOf)
    private final static HashMap<String, Map.Entry<Class, Class>> cinematicOptions = Maps.newHashMap();

    static {
        // String.valueOf(Object) keeps the text as it is, while Integer.valueOf(String) and
        // Boolean.valueOf(String) parse it.
        cinematicOptions.put("gamemode", new AbstractMap.SimpleEntry<>(String.class, Object.class));
        cinematicOptions.put("fadein", new AbstractMap.SimpleEntry<>(Integer.class, String.class));
        cinematicOptions.put("title", new AbstractMap.SimpleEntry<>(String.class, Object.class));
        cinematicOptions.put("subtitle", new AbstractMap.SimpleEntry<>(String.class, Object.class));
        cinematicOptions.put("showtitle", new AbstractMap.SimpleEntry<>(Boolean.class, String.class));
    }

    // Indices into a viewer's data array
    public static final int gamemode = 0;
    public static final int task = 1;

    /**
     * An entry exists while the player is viewing, or after a quit until they rejoin.
     */
    private HashMap<UUID, Object[]> playerData = Maps.newHashMap();

    private String name;
    private LinkedList<Point> points;
    private HashMap<String, Object> options;

    public Cinematic(String name) {
        this.name = name;
        points = Lists.newLinkedList();
        options = Maps.newHashMap();
    }

    /**
     * A null value clears the option. Otherwise the name is matched against the registry ignoring
     * case but stored under the key exactly as passed. Example: ("fadein", "3") calls
     * Integer.valueOf("3") and stores 3. With ("fadein", "abc"), valueOf throws; the error arrives
     * as InvocationTargetException, is printed, and the method returns false. Boolean.valueOf
     * never throws, so any text other than "true" stores false. An unregistered name returns
     * false.
     */
    public boolean setOption(String option, String value) {
        if (value == null) {
            options.remove(option);
            return true;
        }
        for (Map.Entry<String, Map.Entry<Class, Class>> entry : cinematicOptions.entrySet())
            if (entry.getKey().equalsIgnoreCase(option)) {
                Class clazz = entry.getValue().getKey();
                try {
                    Method method = clazz.getDeclaredMethod("valueOf", entry.getValue().getValue());
                    options.put(option, method.invoke(null, entry.getValue().getValue().cast(value)));
                    return true;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                return false;
            }
        return false;
    }

    /**
     * Checked before getOption wherever a value may be absent, since getOption does not tolerate
     * one.
     */
    public boolean hasOption(String option) {
        return options.containsKey(option) && options.get(option) != null;
    }

    /**
     * Returns the stored value only when its runtime class fits the registered type. An
     * unregistered name or a mismatched type reaches the final throw; an unset option already
     * fails at value.getClass().
     */
    public Object getOption(String option) {
        for (Map.Entry<String, Map.Entry<Class, Class>> entry : cinematicOptions.entrySet()) {
            Class type = entry.getValue().getKey();
            if (entry.getKey().equalsIgnoreCase(option)) {
                Object value = options.get(option);
                if (type.isAssignableFrom(value.getClass()))
                    return type.cast(value);
            }
        }
        throw new NullPointerException();
    }

    public HashMap<UUID, Object[]> getViewerData() {
        return playerData;
    }

    /**
     * sec is used twice: sec * 1000 milliseconds for the client path and sec * 20 ticks for the
     * end task, so 5 seconds gives 5000 ms and 100 ticks.
     */
    public void play(Player player, int sec) {
        Object[] data = new Object[2];
        // The original mode is captured before switching to spectator so that end can put it back.
        data[gamemode] = player.getGameMode();
        player.setGameMode(GameMode.SPECTATOR);
        lmcProtocol.playCinematic(player, points, sec * 1000);
        if (hasOption("gamemode"))
            lmcProtocol.sendCurrentPlayingGamemode(player, true, ChatColor.translateAlternateColorCodes('&', (String) getOption("gamemode")));
        if (hasOption("fadein")) {
            // Two scope calls are sent: first with 100 and 0, then with 0 and the fade-in seconds
            // in milliseconds; fadein 3 sends 3000.
            lmcProtocol.sendCineScope(player, 100, 0);
            lmcProtocol.sendCineScope(player, 0, (((Integer) getOption("fadein")) * 1000));
        }
        if (hasOption("showtitle") && ((Boolean) getOption("showtitle"))) {
            // A missing title or subtitle is sent as an empty string.
            String title = hasOption("title") ? ChatColor.translateAlternateColorCodes('&', (String) getOption("title")) : "";
            String subtitle = hasOption("subtitle") ? ChatColor.translateAlternateColorCodes('&', (String) getOption("subtitle")) : "";
            player.sendTitle(title, subtitle);
        }
        // The entry is stored before the task is scheduled. The task slot is filled right after,
        // and the task runs on a later tick, so end always finds it.
        playerData.put(player.getUniqueId(), data);
        data[task] = new BukkitRunnable() {
            @Override
            public void run() {
                end(player);
            }
        }.runTaskLater(EvoCamPlugin.getInstance(), sec * 20);
    }

    /**
     * Expects an entry for the player; callers check getViewerData first, because a missing entry
     * leaves data null.
     */
    public void end(Player player) {
        Object[] data = playerData.get(player.getUniqueId());
        player.setGameMode((GameMode) data[gamemode]);
        ((BukkitTask) data[task]).cancel();
        playerData.remove(player.getUniqueId());

        // After the entry is gone, a single point at the player's current position with duration 0
        // is sent.
        lmcProtocol.playCinematic(player, Collections.singletonList(
                new Point(player.getLocation().getWorld(), player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ(), player.getLocation().getYaw(), player.getLocation().getPitch(), 0)),
                0);
    }

    public HashMap<String, Object> getOptions() {
        return options;
    }

    public static HashMap<String , Map.Entry<Class, Class>> getCinematicOptions() {
        return cinematicOptions;
    }

    public void addPoint(Point point) {
        points.add(point);
    }

    /**
     * set and remove take a 0-based index and throw IndexOutOfBoundsException when it is out of
     * range. CommandCam converts 1-based input and catches that exception.
     */
    public void setPoint(int index, Point point) {
        points.set(index, point);
    }

    public void remove(int index) {
        points.remove(index);
    }

    /**
     * Returns the live list; saveCinematics writes it directly.
     */
    public LinkedList<Point> getLocations() {
        return points;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces the list with the given one, which loadCinematics builds fresh for each cinematic.
     */
    public void setPoints(LinkedList<Point> points) {
        this.points = points;
    }
}
