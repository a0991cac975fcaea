/*
 * A Location that also carries a camera tilt. It is written to YAML as an ordered map of world
 * name, coordinates, yaw, pitch and tilt. The static deserialize rebuilds it from such a map when
 * a config is loaded.
 */
package xyz.ralnetia.cinematic;

import com.google.common.collect.Maps;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

// One camera point of a cinematic: a location with the camera's tilt
public class Point extends Location implements ConfigurationSerializable {

    private final float tilt;

    public Point(World world, double x, double y, double z, float yaw, float pitch, float tilt) {
        super(world, x, y, z, yaw, pitch);
        this.tilt = tilt;
    }

    public float getTilt() {
        return tilt;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = Maps.newLinkedHashMap();
        map.put("world", getWorld().getName());
        map.put("x", getX());
        map.put("y", getY());
        map.put("z", getZ());
        map.put("yaw", getYaw());
        map.put("pitch", getPitch());
        map.put("tilt", tilt);
        return map;
    }

    public static Point deserialize(Map<String, Object> map) {
        // The world is looked up by name, so a point saved in a world that is not loaded gets a
        // null world. A missing number key throws NullPointerException.
        return new Point(Bukkit.getWorld((String) map.get("world")), number(map, "x").doubleValue(), number(map, "y").doubleValue(), number(map, "z").doubleValue(),
                number(map, "yaw").floatValue(), number(map, "pitch").floatValue(), number(map, "tilt").floatValue());
    }

    /**
     * It casts to Number and then converts, so a float read back as Double and a hand-written
     * integer both work.
     */
    private static Number number(Map<String, Object> map, String key) {
        return (Number) map.get(key);
    }
}
