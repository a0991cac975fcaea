// Stand-in for the Bukkit server API, not the real one: the aliases under which serializable classes are written.
package org.bukkit.configuration.serialization;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.Map;

public final class ConfigurationSerialization {

    private static final BiMap<String, Class<?>> aliases = HashBiMap.create();

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        aliases.forcePut(alias, clazz);
    }

    public static String getAlias(Class<?> clazz) {
        return aliases.inverse().get(clazz);
    }

    // args holds the alias under "==" and what serialize() wrote
    public static Object deserializeObject(Map<String, Object> args) {
        try {
            // Bukkit also accepts valueOf(Map) or a Map constructor.
            return aliases.get(args.get("==")).getMethod("deserialize", Map.class).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot deserialize " + args.get("=="), e);
        }
    }
}
