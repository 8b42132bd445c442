/* Stand-in for the Permissions plug-in's handler: a player holds the nodes listed under users.NAME in its config.yml. */
package com.nijiko.permissions;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class PermissionHandler {
    private final FileConfiguration config;

    public PermissionHandler(FileConfiguration config) {
        this.config = config;
    }

    public boolean has(Player player, String node) {
        return config.getStringList("users." + player.getName()).contains(node);
    }
}
