/* Stand-in for the Permissions plug-in: its handler answers from plugins/Permissions/config.yml. */
package com.nijikokun.bukkit.Permissions;

import java.io.File;
import java.util.logging.Logger;

import com.nijiko.permissions.PermissionHandler;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Permissions extends JavaPlugin {
    private PermissionHandler handler;

    // Read on first use, as other plug-ins may ask before this one is enabled.
    public PermissionHandler getHandler() {
        if (handler == null) {
            YamlConfiguration config = new YamlConfiguration();
            try {
                config.load(new File(getDataFolder(), "config.yml"));
            } catch (Exception e) {
                Logger.getLogger("Minecraft").warning("Permissions: no readable config.yml, no one holds a node: " + e);
            }
            handler = new PermissionHandler(config);
        }
        return handler;
    }
}
