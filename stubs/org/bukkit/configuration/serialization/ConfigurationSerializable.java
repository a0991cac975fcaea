// Stand-in for the Bukkit server API, not the real one.
package org.bukkit.configuration.serialization;

import java.util.Map;

// A class that implements it also has a static deserialize(Map<String, Object>) that makes it again.
public interface ConfigurationSerializable {

    Map<String, Object> serialize();
}
