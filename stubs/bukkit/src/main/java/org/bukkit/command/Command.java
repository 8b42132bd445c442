/* Stand-in for Bukkit's Command: a command that a plug-in declares in its plugin.yml. */
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class Command {
    private final String name;
    private final Plugin plugin;

    public Command(String name, Plugin plugin) {
        this.name = name;
        this.plugin = plugin;
    }

    public String getName() {
        return name;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
