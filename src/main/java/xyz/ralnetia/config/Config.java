/*
 * A YamlConfiguration bound to one file. The constructor loads the file at once and fails with the
 * load's exceptions. saveConfig writes the values back to that same file, printing an IOException
 * instead of throwing it.
 */
package xyz.ralnetia.config;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

// A YAML file of the plugin's, loaded when made
public class Config extends YamlConfiguration {

    private final File file;

    public Config(File file) throws IOException, InvalidConfigurationException {
        this.file = file;
        load(file);
    }

    public Set<String> getKeys() {
        return getKeys(false);
    }

    @Override
    public List getList(String path) {
        return super.getList(path);
    }

    public void saveConfig() {
        try {
            save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
