/* Stand-in for the Help plug-in: keeps the commands that other plug-ins register, and lists them on /help. */
package me.taylorkelly.help;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Help extends JavaPlugin {
    private final List<String> entries = new ArrayList<String>();

    public void registerCommand(String command, String description, Plugin plugin, boolean main) {
        entries.add("/" + command + " - " + description);
    }

    public void registerCommand(String command, String description, Plugin plugin, String[] permissions) {
        entries.add("/" + command + " - " + description);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
        for (String entry : entries) {
            sender.sendMessage(entry);
        }
        return true;
    }
}
