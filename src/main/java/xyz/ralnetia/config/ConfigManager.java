package xyz.ralnetia.config;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManager {

    private final JavaPlugin plugin;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    // The config of that file in the plugin's data folder, the file created when absent
    public Config getNewConfig(String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);
        try {
            file.getParentFile().mkdirs();
            // Returns false and leaves an existing file as it is, so saved data is kept; a new
            // empty file loads as an empty config.
            file.createNewFile();
            return new Config(file);
        } catch (IOException | InvalidConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
