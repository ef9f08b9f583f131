// Stand-in for Bukkit's YamlConfiguration: values by dotted path, through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private final Map<String, Object> root = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            Map<String, Object> values = new Yaml().load(file.exists() ? Files.readString(file.toPath()) : "");
            if (values != null) {
                configuration.root.putAll(values);
            }
        } catch (IOException exception) {
            // Bukkit's logs a read failure and returns an empty configuration instead of throwing.
            throw new UncheckedIOException(exception);
        }
        return configuration;
    }

    public Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value;
    }

    // Its callers set top-level keys alone
    public void set(String path, Object value) { root.put(path, value); }

    public boolean isSet(String path) { return get(path) != null; }

    /**
     * Puts the default among the values, so save writes it; Bukkit keeps defaults apart.
     */
    public void addDefault(String path, Object value) { root.putIfAbsent(path, value); }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }
    /**
     * A number gives null here; Bukkit's gives its text.
     */
    public String getString(String path) { return get(path) instanceof String value ? value : null; }

    public YamlConfigurationOptions options() { return options; }

    public void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml().dump(root));
    }
}
