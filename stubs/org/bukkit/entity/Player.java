// Stand-in for the Bukkit server API, not the real one: a player that prints and records what he is sent.
package org.bukkit.entity;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class Player implements CommandSender {

    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final List<String> messages = Lists.newArrayList();
    private final List<byte[]> pluginMessages = Lists.newArrayList();
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
        // Records the change as a line the player received, which Bukkit does not send as chat.
        receive("game mode: " + gameMode);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    // an operator has every permission, anyone else none
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        receive(message);
    }

    public void sendTitle(String title, String subtitle) {
        receive("title: " + title + " / subtitle: " + subtitle);
    }

    // refuses a channel not registered as outgoing
    public void sendPluginMessage(JavaPlugin plugin, String channel, byte[] message) {
        // Bukkit also drops a message whose channel the client has not registered, while this stub
        // keeps every one.
        if (!Bukkit.getMessenger().isOutgoingChannelRegistered(plugin, channel)) {
            throw new IllegalArgumentException("Plugin channel " + channel + " is not registered");
        }
        pluginMessages.add(message);
        StringBuilder text = new StringBuilder();
        for (byte b : message) {
            text.append(b >= 32 && b < 127 ? (char) b : '.');
        }
        receive("plugin message " + channel + ": " + text);
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<byte[]> getPluginMessages() {
        return pluginMessages;
    }

    private void receive(String line) {
        messages.add(line);
        System.out.println("[" + name + "] " + line);
    }
}
