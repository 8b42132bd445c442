/*
 * Stand-in for a Bukkit server, run from a folder: it loads every plug-in jar in plugins/, enables them, then
 * takes console lines until "stop" or the end of input, and disables them. Lines: "join NAME", "op NAME",
 * "list", "as NAME COMMAND", "stop"; any other line is a command typed at the console.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class Server {
    private static final Logger log = Logger.getLogger("Minecraft");
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final Set<String> ops = new HashSet<String>();
    private final CommandSender console = new CommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public void sendMessage(String message) {
            print(message);
        }

        public boolean isOp() {
            return true;
        }

        public boolean hasPermission(String node) {
            return true;
        }
    };

    // Log lines of the "Minecraft" logger go to out, as "[LEVEL] message".
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        for (Handler handler : log.getHandlers()) {
            log.removeHandler(handler);
        }
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    server.getPluginManager().loadPlugin(jar);
                } catch (Exception e) {
                    log.severe("Could not load " + jar + ": " + e);
                }
            }
        }
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && server.console(line)) {
        }
        server.disable();
    }

    public void enable() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            log.info("Enabling " + plugin.getDescription().getFullName());
            try {
                plugin.onEnable();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void disable() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            log.info("Disabling " + plugin.getDescription().getFullName());
            try {
                plugin.onDisable();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    // Takes one console line; false when it is "stop".
    public boolean console(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (words[0].equals("stop")) {
            return false;
        } else if (words[0].equals("join")) {
            Player player = new Player(this, rest);
            players.put(rest.toLowerCase(), player);
            log.info(rest + " joined the game");
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (words[0].equals("op")) {
            ops.add(rest.toLowerCase());
            log.info("Opped " + rest);
        } else if (words[0].equals("list")) {
            for (Player player : players.values()) {
                print(player.getName() + " (" + player.getDisplayName() + ")");
            }
        } else if (words[0].equals("as")) {
            String[] as = rest.split("\\s+", 2);
            Player player = getPlayer(as[0]);
            if (player == null || as.length < 2) {
                print("No player " + as[0] + " online, or no command");
            } else {
                dispatch(player, as[1]);
            }
        } else if (!words[0].isEmpty()) {
            dispatch(console, line.trim());
        }
        return true;
    }

    // The first word, case ignored, names the command; the label is that word as typed, the args the rest.
    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split("\\s+");
        Command command = pluginManager.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command \"" + words[0] + "\".");
            return;
        }
        try {
            command.getPlugin().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void print(String line) {
        out.println(line);
    }

    public File getFolder() {
        return folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Player[] getOnlinePlayers() {
        return players.values().toArray(new Player[players.size()]);
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }
}
