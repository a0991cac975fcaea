// Stand-in for the Bukkit server API, not the real one: a plug-in with its data folder, config.yml and commands.
package org.bukkit.plugin.java;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {

    private static final Map<Class<?>, JavaPlugin> plugins = Maps.newHashMap();
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private YamlConfiguration config;

    // called by the server that loads the plug-in, before onEnable
    public final void init(File dataFolder, Map<String, PluginCommand> commands) {
        this.dataFolder = dataFolder;
        this.commands = commands;
        plugins.put(getClass(), this);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Unlike Bukkit, which also sets the jar's config.yml as defaults, this stub reads only the
     * data folder's file.
     */
    public void reloadConfig() {
        config = new YamlConfiguration();
        try {
            config.load(new File(dataFolder, "config.yml"));
        } catch (Exception e) {
            System.out.println("Cannot load config.yml: " + e);
        }
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns null for an unregistered class, where Bukkit throws instead.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        return clazz.cast(plugins.get(clazz));
    }
}
