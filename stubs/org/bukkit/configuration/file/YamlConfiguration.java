// Stand-in for the Bukkit server API, not the real one: sections are nested maps, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration {

    private Map<String, Object> root = Maps.newLinkedHashMap();

    // path: keys joined by dots
    public Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    // a null value removes the path
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                section.put(keys[i], Maps.newLinkedHashMap());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public List<?> getList(String path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : null;
    }

    // only the top-level keys
    public Set<String> getKeys(boolean deep) {
        // deep is ignored, unlike Bukkit, where true also lists nested keys as dotted paths.
        return new LinkedHashSet<>(root.keySet());
    }

    @SuppressWarnings("unchecked")
    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            // A failing deserialize escapes here as IllegalArgumentException, where Bukkit wraps
            // it in InvalidConfigurationException.
            Object loaded = fromYaml(new Yaml().load(reader));
            // A file whose top level is not a map loads as empty here, while Bukkit throws
            // InvalidConfigurationException.
            root = loaded instanceof Map ? (Map<String, Object>) loaded : Maps.newLinkedHashMap();
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // No parent folders are made, unlike Bukkit's save, which creates them first.
        try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml(options).dump(toYaml(root), writer);
        }
    }

    // a ConfigurationSerializable becomes a map holding its alias under "=="
    private static Object toYaml(Object value) {
        if (value instanceof ConfigurationSerializable) {
            Map<String, Object> map = Maps.newLinkedHashMap();
            map.put("==", ConfigurationSerialization.getAlias(value.getClass()));
            map.putAll(((ConfigurationSerializable) value).serialize());
            value = map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = Maps.newLinkedHashMap();
            ((Map<?, ?>) value).forEach((key, child) -> map.put(key.toString(), toYaml(child)));
            return map;
        }
        return value instanceof List ? Lists.newArrayList(Lists.transform((List<?>) value, YamlConfiguration::toYaml)) : value;
    }

    // and back
    private static Object fromYaml(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = Maps.newLinkedHashMap();
            ((Map<?, ?>) value).forEach((key, child) -> map.put(String.valueOf(key), fromYaml(child)));
            return map.containsKey("==") ? ConfigurationSerialization.deserializeObject(map) : map;
        }
        return value instanceof List ? Lists.newArrayList(Lists.transform((List<?>) value, YamlConfiguration::fromYaml)) : value;
    }
}
