/* Stand-in for Bukkit's PluginDescriptionFile: a plug-in's plugin.yml, its name, version, main class and commands. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    // Each command's name, with its aliases.
    private final Map<String, List<String>> commands = new LinkedHashMap<String, List<String>>();

    public PluginDescriptionFile(InputStream in) {
        Map<?, ?> yaml = new Yaml().load(in);
        name = String.valueOf(yaml.get("name"));
        version = String.valueOf(yaml.get("version"));
        main = String.valueOf(yaml.get("main"));
        if (yaml.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> command : ((Map<?, ?>) yaml.get("commands")).entrySet()) {
                List<String> aliases = new ArrayList<String>();
                Object value = command.getValue() instanceof Map ? ((Map<?, ?>) command.getValue()).get("aliases") : null;
                if (value instanceof List) {
                    for (Object alias : (List<?>) value) {
                        aliases.add(String.valueOf(alias));
                    }
                } else if (value != null) {
                    aliases.add(String.valueOf(value));
                }
                commands.put(String.valueOf(command.getKey()), aliases);
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public String getMain() {
        return main;
    }

    public Map<String, List<String>> getCommands() {
        return commands;
    }
}
