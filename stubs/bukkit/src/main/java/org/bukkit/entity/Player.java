/* Stand-in for Bukkit's Player: an online player of the stand-in server. */
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private String displayName;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.displayName = name;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    public boolean isOp() {
        return server.isOp(name);
    }

    // Bukkit's default for a node that no plugin.yml declares: ops only.
    public boolean hasPermission(String node) {
        return isOp();
    }
}
