/*
 * Builds a JSON object for a camera path, a game-mode label or cinescope bars, and passes it with
 * its key to sendMessage. sendMessage frames both strings with writeString into one byte array and
 * sends it to one player through the plugin instance. The plugin must therefore be enabled, and
 * the LMC channel registered as outgoing, before any call.
 */
package xyz.ralnetia.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.entity.Player;

import xyz.ralnetia.EvoCamPlugin;
import xyz.ralnetia.cinematic.Point;

// Sends LabyMod 3 messages on the plugin channel LMC: the key, then the JSON text, each as VarInt length and UTF-8 bytes
public class LMCProtocol {

    /**
     * Points go out in list order with coordinates, yaw, pitch and tilt only, and the world is not
     * sent. The tests send 3 seconds here as 3000, so duration is in milliseconds.
     */
    public void playCinematic(Player player, List<Point> points, long duration) {
        JsonArray pointArray = new JsonArray();
        for (Point point : points) {
            JsonObject pointObject = new JsonObject();
            pointObject.addProperty("x", point.getX());
            pointObject.addProperty("y", point.getY());
            pointObject.addProperty("z", point.getZ());
            pointObject.addProperty("yaw", point.getYaw());
            pointObject.addProperty("pitch", point.getPitch());
            pointObject.addProperty("tilt", point.getTilt());
            pointArray.add(pointObject);
        }
        JsonObject message = new JsonObject();
        message.add("points", pointArray);
        message.addProperty("duration", duration);
        sendMessage(player, "cinematic", message);
    }

    public void sendCurrentPlayingGamemode(Player player, boolean visible, String gamemodeName) {
        JsonObject message = new JsonObject();
        message.addProperty("show_gamemode", visible);
        message.addProperty("gamemode_name", gamemodeName);
        sendMessage(player, "server_gamemode", message);
    }

    public void sendCineScope(Player player, int coveragePercent, long duration) {
        JsonObject message = new JsonObject();
        message.addProperty("coverage", coveragePercent);
        message.addProperty("duration", duration);
        sendMessage(player, "cinescopes", message);
    }

    private void sendMessage(Player player, String key, JsonObject message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeString(bytes, key);
        writeString(bytes, message.toString());
        player.sendPluginMessage(EvoCamPlugin.getInstance(), "LMC", bytes.toByteArray());
    }

    private void writeString(ByteArrayOutputStream bytes, String string) {
        byte[] data = string.getBytes(StandardCharsets.UTF_8);
        int length = data.length;
        // This is a VarInt: seven bits per byte, low bits first, with the top bit set while more
        // bytes follow. For a length of 300 it writes (300 & 0x7F) | 0x80 = 172, shifts to 2, then
        // writes 2. Any length below 128 takes one byte.
        while ((length & ~0x7F) != 0) {
            bytes.write((length & 0x7F) | 0x80);
            length >>>= 7;
        }
        bytes.write(length);
        // The prefix counts UTF-8 bytes, not chars, so each § in a name counts as two.
        bytes.write(data, 0, data.length);
    }
}
