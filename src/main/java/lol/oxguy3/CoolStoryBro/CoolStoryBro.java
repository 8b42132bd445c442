/*
 * Gives online players joke display names drawn from a list, under control of the /bro command. On
 * enable it loads config.yml, copying the bundled one when absent, for the name list, the saved
 * bro mode flag and the permission and logging switches. It then chooses a permission backend,
 * registers Help entries and the join listener. Each name handed out is the first element of
 * bronames, after which that array is shuffled in place, so picks are random and may repeat. The
 * static config, bromode and permission fields are shared with the listener, so setupConfig must
 * run before any check or join.
 */
package lol.oxguy3.CoolStoryBro;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import me.taylorkelly.help.Help;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/*
 * CoolStoryBro
 * Gives bro names to all your players.
 */

public class CoolStoryBro extends JavaPlugin
{
    /**
     * Built while this plugin is constructed; its constructor stores this instance in the
     * listener's static plugin field, from which the join handler reads bronames.
     */
    private final CoolStoryBroPlayerListener playerListener = new CoolStoryBroPlayerListener(this);

    // Configuration Stuff
    File configFile;
    // True when config.yml exists but could not be read; it is then never saved over
    boolean configUnreadable = false;
    /**
     * Static so the static hasPerm and the listener can read settings; null until setupConfig
     * assigns it during onEnable.
     */
    protected static FileConfiguration config;

    // Permissions
    public static PermissionHandler permissionHandler;
    /**
     * Chooses the backend in hasPerm: true routes checks through permissionHandler, false through
     * Bukkit's own hasPermission; only setupPermissions sets it.
     */
    public static boolean useperms = false;

    // Console logger
    static Logger log = Logger.getLogger("Minecraft");

    // Plugin version
    public final String pver = "0.5";

    // Bro mode (on or off)
    public static boolean bromode = true;

    // Default bro names (replaced by the list in the config file)
    public String[] bronames = {
    "Brozo the Clown", "Broledad Bro'Brien",  "Brole Porter", "Flannery Bro'Connor", "Angelina Brolie", "Marco Brolo", "Placido Bromingo", "Brony Seikaly",
    "Vincent Van Brogh", "Brodhistiva", "Sandy Broufax", "Brosef Stalin", "Brojohsephat", "Lebrona Helmsley", "Tom Brolicchio", "Brohan Santana",
    "Brobi-Wan Kenobi", "Haley Broel Osment", "Brometheus", "Fidel Castbro", "Elvis Costellbro", "Amy Broehler", "Stephen Brolbert", "Nabroleon Bronaparte",
    "Broliver Cromwell", "Evander Brolyfield", "Mario Brotali", "Brophia Loren", "David Brohansen", "Terrell Browens", "Tony Bromo", "Pete Brose",
    "Brony Soprano", "Jonathan Safran Broer", "Alex Brovechkin", "Bro Jackson", "Bropher Grace", "Renzo Pianbro", "Santiagbro Calatrava",
    "Broam Chomsky", "Evelyn Brah", "Bronus Wagner", "Brad Brohaus", "Giorgibro Armani", "Al Brolson", "Greg Brostertag", "Emilibro Estevez",
    "Paul \"Bro\" Bryant", "Pablo Picassbro", "Broto Baggins", "Diegbro Velazqeuz", "Bromar Sharif", "Scarlett Bro'Hara", "Willem Dabroe",
    "Brolden Caulfield", "Broni Mitchell", "Pebro Almobrovar", "Francis Ford Broppola", "Truman Cabrote", "John Broltrane", "Broman Brolanski",
    "Mary-Kate & Ashley Brolsen", "Gary Broldman", "Bronas Salk", "Teddy Broosevelt", "Marilyn Monbroe", "Charles Brokowski", "Brogi Berra",
    "Czeslaw Mibroscz", "Paul Brauguin", "Tim Tebro", "Edgar Allen Bro", "Christopher Brolumbus", "Norah Brones",
    "Brofessor X", "Brofiteroles", "Pete Brozelle", "The Sultan of Bronei", "C-3PBro",
    "Brodhisattva", "Brohsaphat", "Methuselbrah", "Larry, Curly & Bro", "Brodo Baggins",
    "Bromer Simpson", "Helmut Brohl", "Brobespierre", "Nicolas Sarbrozy", "Boutros Boutros-Gali",
    "Broprah Winfrey", "Brohan Brohan", "Axl Brose", "Sherlock Brolmes", "Othellbro",
    "John Brolmes", "Frank J. Zambroni", "Yoko Brono", "Apollo Brohno", "Coolibro",
    "Broald Dahl", "Brophie Dahl", "Bronan the Brahbarian", "Bro Derek", "Brollie Massimino",
    "Mr. Brojangles", "Bro Diddley", "Yo-Yo Brah", "Brosie O'Donnell", "Peter Bro'Toole",
    "Brokie Roberts", "Brohammed", "Brony Randall", "Broco Chanel",
    "Brose Feliciano", "Brosephine Baker", "Bromeo O. Bromeo", "Frederic Bropin",
    "BrO. J. Simpson", "Johannes Brahms", "Don Breaux", "Jon Favbreau",
    "Mephistophbroles", "Diego Marabrona", "Brony the Tiger", "Ben Bronanke", "Raffaello Brollieri",
    "Wolfgang A. Brozart", "Sen. John Breaux", "Salvador Brali", "Giacbrometti",
    "Landbro Calrissian", "G.I. Bro", "Sonia Brotomayor", "Broach K", "Brosama bin Laden",
    "Nancy Pebrosi", "Will Broldham", "Sandra Broh", "Brozymandias", "Bro Vaughan",
    "Erbrol Flynn", "Kareem Abdul-Jabbro", "Bill Brodley", "Fats Bromino", "Brollie Fingers",
    "Ringbro Starr", "Brorence Henderson", "Broseidon", "Brohim", "Brosius",
    "Kurt Brobain", "Brody Jenner", "Tom Brody", "Alec Broldwin", "T-Brone Burnett",
    "Broe Biden", "Bromagnon Man", "Brjoron Borg", "James Francbro", "Bro Jo White", "Barack Brobama",
    "Massibro Ambrosini", "Brose Feliciano", "Joe DiMaggibro", "Brokely Carmichael",
    "Bro-klyn Dekker", "Brodi Al-Fayed", "Hermann Brorschach", "Magnetbro",
    "Shaquille brO'Neal", "Muggsy Brogues"
    };

    /**
     * A fixed-size view over the default array at construction; setupConfig replaces it with the
     * list read from config, or with a new view of the defaults when that list is empty.
     */
    public List<String> bronameslist = Arrays.asList(bronames);

    /**
     * Writes the in-memory config back to disk, including the bromode_on value last set by a
     * toggle, unless config.yml could not be read at startup.
     */
    @Override
    public void onDisable() {
        // Save bro mode to config file
        saveConfig(config);
        log.info("CoolStoryBro v"+pver+" disabled. Later bro.");
    }

    /**
     * Order matters: setupConfig creates config, which setupPermissions reads for
     * permissions.force_superperms and which hasPerm and the listener read later. The shuffle goes
     * through Arrays.asList, a view over the array itself, so it reorders bronames and the first
     * name handed out is already random.
     */
    @Override
    public void onEnable() {
        // EXECUTION!
        PluginManager pm = this.getServer().getPluginManager();

        // Load configuration
        setupConfig();

        // Start up Permissions if present
        setupPermissions();

        // Start up Help if present
        setupHelp();

        // Listen for joining players
        pm.registerEvents(playerListener, this);

        // Shuffle bro names
        Collections.shuffle(Arrays.asList(bronames));

        // Log startup to console
        log.info("CoolStoryBro "+pver+" enabled");
        // Names whichever plugin the manager lists first, for a joke exchange in the log; the
        // array includes this plugin, so index 0 exists.
        log.info(pm.getPlugins()[0].getDescription().getName()+": Cool plugin bro");
        log.info("CoolStoryBro: Thanks bro");
        log.info(pm.getPlugins()[0].getDescription().getName()+": No prob bro");
    }

    /**
     * After this runs, bronames holds the config list if it had any entries, else the built-in
     * defaults, so bronames is never empty and bronames[0] is valid. A missing or unreadable file
     * leaves config empty, which yields the default names and bromode true.
     */
    private void setupConfig() {
        // Detect/create config file first
        configFile = new File(getDataFolder(), "config.yml");
        try {
            // Only a missing file is replaced by the copy bundled in the plugin jar; an existing
            // one is left as the user wrote it.
            if (!configFile.exists()) {
                // Creates the plugin data folder first, since FileOutputStream does not create
                // missing parent directories.
                configFile.getParentFile().mkdirs();
                copy(getResource("config.yml"), configFile);
            }
        } catch (Exception e) {
            // Printed and ignored; loading still proceeds, and a file that is still missing just
            // leaves config empty.
            e.printStackTrace();
        }
        // Load the config file
        config = new YamlConfiguration();
        // On failure the YamlConfiguration stays empty, so the getStringList and getBoolean calls
        // below fall back to their defaults.
        loadConfig(config);
        // Load the list of bro names from config, keeping the defaults if it is empty
        bronameslist = config.getStringList("bro_names");
        // An absent key gives an empty list; both this and null keep the built-in names, which is
        // what guarantees bronames[0] exists for every pick.
        if (bronameslist == null || bronameslist.isEmpty()) {
            log.severe("CoolStoryBro: There is a problem with the list of bronames in your config! Using default list...");
            bronameslist = Arrays.asList(bronames);
        } else {
            try {
                // Copies the config list into a new array, so later in-place shuffles reorder
                // bronames but not bronameslist.
                bronames = bronameslist.toArray(new String[bronameslist.size()]);
            } catch (Exception e) {
                log.severe("CoolStoryBro: There is a problem with the list of bronames in your config! Using default list...");
            }
        }
        // Detect prior bro mode state from config file
        bromode = config.getBoolean("bromode_on", true);
    }
    /**
     * Streams the bundled resource to disk in 1024-byte chunks until read returns -1 at end of
     * stream; any failure is printed and leaves whatever was written so far.
     */
    private void copy(InputStream in, File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while((len=in.read(buf))>0){
                out.write(buf,0,len);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Errors are printed and swallowed, and callers continue with whatever config already holds.
     * An existing file that fails to load is never saved over, so the user's settings are kept.
     */
    private void loadConfig(FileConfiguration config) {
        try {
            config.load(configFile);
        } catch (Exception e) {
            e.printStackTrace();
            // Set only when the file is present; if it is absent, the flag stays false so the next
            // save writes a fresh file from the in-memory config.
            configUnreadable = configFile.exists();
        }
    }
    /**
     * Called from onDisable and on every bro mode toggle; it writes the whole of config, not just
     * bromode_on.
     */
    private void saveConfig(FileConfiguration config) {
        if (configUnreadable) {
            return;
        }
        try {
            config.save(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers each /bro form with the Help plugin when one named Help is loaded, casting it to
     * that plugin's class. The String arrays give the permission nodes shown for each entry, taken
     * from the nodes broCommand checks.
     */
    private void setupHelp(){
        // Detect help plugin
        Plugin plughelp = this.getServer().getPluginManager().getPlugin("Help");

        if (plughelp != null) {
            Help helpPlugin = ((Help)plughelp);

            helpPlugin.registerCommand("help CoolStoryBro", "Help for all CSB commands", this, true);
            // No permissions required for this command:
            helpPlugin.registerCommand("bro", "Info about CoolStoryBro", this, false);
            // Permissions for this command:
            helpPlugin.registerCommand("bro on", "Turns on bro mode and gives everyone a bro name", this, new String[] {"CoolStoryBro.toggle"});
            helpPlugin.registerCommand("bro on -k", "Turns on bro mode without assigning bro names", this, new String[] {"CoolStoryBro.toggle.keep"});
            helpPlugin.registerCommand("bro off", "Turns off bro mode and removes all bro names", this, new String[] {"CoolStoryBro.toggle"});
            helpPlugin.registerCommand("bro off -k", "Turns off bro mode without removing bro names", this, new String[] {"CoolStoryBro.toggle.keep"});
            helpPlugin.registerCommand("bro add", "Gives everyone a new bro name", this, new String[] {"CoolStoryBro.add.all", "CoolStoryBro.reset.all"});
            helpPlugin.registerCommand("bro add [username]", "Gives a player a new bro name", this, new String[] {"CoolStoryBro.add", "CoolStoryBro.reset"});
            helpPlugin.registerCommand("bro remove", "Removes all bro names", this, new String[] {"CoolStoryBro.remove.all"});
            helpPlugin.registerCommand("bro remove [username]", "Removes a player's bro name", this, new String[] {"CoolStoryBro.remove"});

            log.info("CoolStoryBro: Successfully hooked into \""+helpPlugin.getDescription().getFullName()+"\".");
        } else {
            log.info("CoolStoryBro: 'Help' wasn't detected. Use '/bro help' for command info.");
        }
    }

    /**
     * Runs after setupConfig because it reads permissions.force_superperms; with that set true,
     * the Permissions plugin is ignored even when it is loaded.
     */
    private void setupPermissions() {
        // A handler kept from an earlier enable is reused, and useperms is left as it was.
        if (permissionHandler != null) { return; }

        // Detect permissions plugin
        Plugin permissionsPlugin = this.getServer().getPluginManager().getPlugin("Permissions");

        // If permissions plugin not found, or is forced off, then use SuperPerms instead
        if (permissionsPlugin == null || config.getBoolean("permissions.force_superperms", false)) {
            log.info("CoolStoryBro: Permission system not detected, using SuperPerms");
            useperms = false;
        } else {
            // If permissions plugin detected, hook into it
            useperms = true;
            // Stored statically so the static hasPerm can use it for the join listener as well as
            // for commands.
            permissionHandler = ((Permissions)permissionsPlugin).getHandler();
            // log used permission system
            log.info("CoolStoryBro: Will use permission system: "+ permissionsPlugin.getDescription().getFullName());
        }
    }

    /**
     * Always returns true, so Bukkit never follows up with the usage text from the plugin
     * description, even for malformed /bro input, which broCommand answers itself.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
        // Log commands
        if (config.getBoolean("logging.log_commands", true)) {
            // Each argument gets a leading space, so label bro with args {"add", "Steve"} logs
            // "/bro add Steve", and no args logs just "/bro".
            String concatargs = "";
            for (int i = 0; i < args.length; i++) {
                concatargs = concatargs+" "+args[i];
            }
            log.info("CoolStoryBro: "+sender.getName()+" did /"+commandLabel+concatargs);
        }
        // Getting the command label
        String commandName = command.getName().toLowerCase();
        // Making /bro act out the same
        if (commandName.equals("bro")) {
            broCommand(sender, args);
        } else {
            // This plugin isn't designed for aliases or any other random command
            sender.sendMessage(ChatColor.RED + "[CSB] Plugin not designed for commands that aren't \"/bro\" (or alii). How the hell did you do that???");
            log.warning("CoolStoryBro: Received a command where commandName wasn't \"bro\". Please inform plugin author (exampledev) so he can fix this.");
        }
        return true;
    }

    /**
     * Decides in order: an op passes outright while permissions.ops_have_all_perms is true, its
     * default. Otherwise a player is checked through the Permissions handler when useperms is set,
     * or through Bukkit's hasPermission. Any sender that is not a player, such as the console,
     * always passes. For example, an op with ops_have_all_perms false is judged by the nodes like
     * anyone else. Static so the listener can call it without an instance.
     */
    public static boolean hasPerm(CommandSender sender, String perm) {
        // With log_methods on, its default, every check is logged, including the second node
        // broCommand tries after the first fails.
        if (config.getBoolean("logging.log_methods", true)) {
            log.info("CoolStoryBro: Permission node "+perm+" checked for "+sender.getName());
        }
        if (sender.isOp() && config.getBoolean("permissions.ops_have_all_perms", true)) {
            // Always permit success for players who are OP
            return true;
        } else if (sender instanceof Player) {
            Player player = (Player) sender;
            if (useperms) {
                // Permission checking with Permissions plugin
                if (permissionHandler.has(player, perm)) {
                    //player has the permission
                    return true;
                } else {
                    //sorry bro
                    return false;
                }
            } else {
                // Permission checking with SuperPerms
                if (sender.hasPermission(perm)) {
                    //player has the permission
                    return true;
                } else {
                    //sorry bro
                    return false;
                }
            }
        } else {
            // Pass everything for console
            return true;
        }
    }

    /**
     * Players get a compact list with [-k] folded into the on and off lines; other senders get one
     * line per variant with its effect spelled out.
     */
    public void needHelp(CommandSender sender) {
        if (config.getBoolean("logging.log_methods", true)) {
            log.info("CoolStoryBro: The plugin help page was sent to "+sender.getName()+".");
        }
        if (sender instanceof Player) {
            sender.sendMessage(ChatColor.GOLD+"---------- "+ChatColor.BLUE+"CoolStoryBro v"+pver+" by exampledev"+ChatColor.GOLD+" ----------");
            sender.sendMessage(ChatColor.GREEN+"/bro on [-k]                   "+ChatColor.AQUA+"Turns on bro mode");
            sender.sendMessage(ChatColor.GREEN+"/bro off [-k]                  "+ChatColor.AQUA+"Turns off bro mode");
            sender.sendMessage(ChatColor.GREEN+"/bro add                       "+ChatColor.AQUA+"Gives everyone a new bro name");
            sender.sendMessage(ChatColor.GREEN+"/bro add [username]        "+ChatColor.AQUA+"Gives a player a new bro name");
            sender.sendMessage(ChatColor.GREEN+"/bro remove                   "+ChatColor.AQUA+"Removes all bro names");
            sender.sendMessage(ChatColor.GREEN+"/bro remove [username]    "+ChatColor.AQUA+"Removes a player's bro name");
        } else {
            // Log CoolStoryBro info to the console
            sender.sendMessage(ChatColor.GOLD+"---------- "+ChatColor.BLUE+"CoolStoryBro v"+pver+" by exampledev"+ChatColor.GOLD+" ----------");
            sender.sendMessage(ChatColor.GREEN+"/bro on                   "+ChatColor.AQUA+"Turns on bro mode and gives everyone a bro name");
            sender.sendMessage(ChatColor.GREEN+"/bro on -k                "+ChatColor.AQUA+"Turns on bro mode without assigning bro names");
            sender.sendMessage(ChatColor.GREEN+"/bro off                  "+ChatColor.AQUA+"Turns off bro mode and removes all bro names");
            sender.sendMessage(ChatColor.GREEN+"/bro off -k               "+ChatColor.AQUA+"Turns off bro mode without removing bro names");
            sender.sendMessage(ChatColor.GREEN+"/bro add                  "+ChatColor.AQUA+"Gives everyone a new bro name");
            sender.sendMessage(ChatColor.GREEN+"/bro add [username]       "+ChatColor.AQUA+"Gives a player a new bro name");
            sender.sendMessage(ChatColor.GREEN+"/bro remove               "+ChatColor.AQUA+"Removes all bro names");
            sender.sendMessage(ChatColor.GREEN+"/bro remove [username]    "+ChatColor.AQUA+"Removes a player's bro name");
        }
    }

    /**
     * Restores each online player's display name to their login name, whether or not they had a
     * bro name; bromode is left unchanged.
     */
    public void removeAllBronames() {
        if (config.getBoolean("logging.log_methods", true)) {
            log.info("CoolStoryBro: All bro names removed.");
        }
        Player[] allbros = getServer().getOnlinePlayers();
        for (int i = 0; i < allbros.length; i++) {
            allbros[i].setDisplayName(allbros[i].getName());
        }
    }

    /**
     * Every online player takes the name now at the front, then the array is reshuffled, so names
     * can repeat: with two names in the list, the second player matches the first with probability
     * 1/2. Unlike bromodeOn, this leaves bromode unchanged.
     */
    public void giveAllBronames() {
        if (config.getBoolean("logging.log_methods", true)) {
            log.info("CoolStoryBro: All bro names assigned.");
        }
        Player[] allbros = getServer().getOnlinePlayers();
        for (int i = 0; i < allbros.length; i++) {
            allbros[i].setDisplayName(bronames[0]);
            // Shuffling the list view reorders bronames itself, so the next player's pick comes
            // from a fresh random order.
            Collections.shuffle(Arrays.asList(bronames));
        }
    }

    /**
     * Returns the renamed player, or null when getPlayer finds no one, which broCommand reports as
     * not found. The "was given" line is logged before the lookup, so it also appears for unknown
     * names, followed by the not-found line.
     */
    public Player giveBroname(String playername) {
        if (config.getBoolean("logging.log_methods", true)) {
            log.info("CoolStoryBro: "+playername+" was given a bro name.");
        }
        if (getServer().getPlayer(playername) == null) {
            if (config.getBoolean("logging.log_methods", true)) {
                log.info("CoolStoryBro: Could not find "+playername+", bro name NOT given.");
            }
            return null;
        }
        Player player = getServer().getPlayer(playername);
        player.setDisplayName(bronames[0]);
        Collections.shuffle(Arrays.asList(bronames));
        return player;
    }

    /**
     * Same lookup and null result as giveBroname, but restores the login name instead of drawing
     * one; the "removed" line is logged even when the player is not found.
     */
    public Player removeBroname(String playername) {
        if (config.getBoolean("logging.log_methods", true)) {
            log.info("CoolStoryBro: "+playername+"'s bro name was removed.");
        }
        if (getServer().getPlayer(playername) == null) {
            if (config.getBoolean("logging.log_methods", true)) {
                log.warning("CoolStoryBro: Could not find "+playername+", bro name NOT removed.");
            }
            return null;
        }
        Player player = getServer().getPlayer(playername);
        player.setDisplayName(player.getName());
        return player;
    }

    /**
     * The flag and config are updated before any names change, and config is written at once, so
     * the state is on disk before onDisable runs unless config.yml was unreadable at load.
     * resetnames false is the -k form, which leaves current names alone.
     */
    public void bromodeOn(boolean resetnames) {
        if (config.getBoolean("logging.log_methods", true)) {
            log.info("CoolStoryBro: Bro mode enabled.");
        }
        bromode = true;
        config.set("bromode_on", true);
        saveConfig(config);
        if (resetnames) {
            giveAllBronames();
        }
    }

    /**
     * Mirrors bromodeOn: afterwards the listener stops renaming joining players, and with
     * resetnames true every online player gets their login name back.
     */
    public void bromodeOff(boolean resetnames) {
        if (config.getBoolean("logging.log_methods", true)) {
            log.info("CoolStoryBro: Bro mode disabled.");
        }
        bromode = false;
        config.set("bromode_on", false);
        saveConfig(config);
        if (resetnames) {
            removeAllBronames();
        }
    }

    /**
     * Every denied /bro form ends here with the same refusal message.
     */
    public void forbidPerms(CommandSender sender) {
        if (config.getBoolean("logging.log_methods", true)) {
            log.info("CoolStoryBro: "+sender.getName()+" was informed of his lack of permissions.");
        }
        sender.sendMessage(ChatColor.RED + "[CSB] Sorry bro, but I can't let you do that.");
    }

    /**
     * Dispatches on the first argument, case-insensitively. on and off take nothing or -k/keep;
     * add/reset and remove take nothing, meaning everyone, or one player name. Most actions pass
     * if either of two permission nodes passes. A form that matches no branch, such as "/bro on
     * foo" or three arguments, skips every return and reaches the message at the end.
     */
    private void broCommand (CommandSender sender, String[] args) {
        // Checking the length first keeps args[0] from being read on an empty array.
        if (args.length == 0 || args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("?")) {
            needHelp(sender);
            return;
        } else if (args[0].equalsIgnoreCase("on")) {
            // Needs exactly two arguments with -k or keep; "/bro on -k extra" has three and falls
            // through to the final message.
            if (args.length == 2 && (args[1].equalsIgnoreCase("-k") || args[1].equalsIgnoreCase("keep")) ){
                if (hasPerm(sender, "CoolStoryBro.toggle.keep") || hasPerm(sender, "CoolStoryBro.toggle.on.keep")) {
                    bromodeOn(false);
                    sender.sendMessage(ChatColor.AQUA + "[CSB] Bro mode enabled! (online players were not given bro names)");
                } else {
                    forbidPerms(sender);
                }
                return;
            } else if (args.length == 1) {
                if (hasPerm(sender, "CoolStoryBro.toggle") || hasPerm(sender, "CoolStoryBro.toggle.on")) {
                    bromodeOn(true);
                    sender.sendMessage(ChatColor.AQUA + "[CSB] Bro mode enabled! Everyone has been assigned a bro name.");
                } else {
                    forbidPerms(sender);
                }
                return;
            }
        } else if (args[0].equalsIgnoreCase("off")) {
            if (args.length == 2 && (args[1].equalsIgnoreCase("-k") || args[1].equalsIgnoreCase("keep")) ){
                if (hasPerm(sender, "CoolStoryBro.toggle.keep") || hasPerm(sender, "CoolStoryBro.toggle.off.keep")) {
                    bromodeOff(false);
                    sender.sendMessage(ChatColor.AQUA + "[CSB] Bro mode disabled. (pre-existing bro names not changed)");
                } else {
                    forbidPerms(sender);
                }
                return;
            } else if (args.length == 1) {
                if (hasPerm(sender, "CoolStoryBro.toggle") || hasPerm(sender, "CoolStoryBro.toggle.off")) {
                    bromodeOff(true);
                    sender.sendMessage(ChatColor.AQUA + "[CSB] Bro mode disabled and all bro names removed.");
                } else {
                    forbidPerms(sender);
                }
                return;
            }
        } else if (args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("reset")) {
            // args[1] is the target name passed to giveBroname; add and reset act the same.
            if (args.length == 2) {
                if (hasPerm(sender, "CoolStoryBro.add") || hasPerm(sender, "CoolStoryBro.reset")) {
                    Player targetbro = giveBroname(args[1]);
                    if (targetbro != null) {
                        sender.sendMessage(ChatColor.AQUA + "[CSB] "+targetbro.getName()+"'s name is now "+targetbro.getDisplayName()+ ".");
                    } else {
                        sender.sendMessage(ChatColor.RED + "[CSB] Player \"" + args[1] + "\" not found.");
                    }
                } else {
                    forbidPerms(sender);
                }
                return;
            } else if (args.length == 1) {
                if (hasPerm(sender, "CoolStoryBro.add.all") || hasPerm(sender, "CoolStoryBro.reset.all")) {
                    giveAllBronames();
                    sender.sendMessage(ChatColor.AQUA + "[CSB] All players have bro names now!");
                } else {
                    forbidPerms(sender);
                }
                return;
            }
        } else if (args[0].equalsIgnoreCase("remove")) {
            if (args.length == 2) {
                // Unlike the other forms, removal checks a single node.
                if (  hasPerm(sender, "CoolStoryBro.remove") ) {
                    Player targetbro = removeBroname(args[1]);
                    if (targetbro != null) {
                        sender.sendMessage(ChatColor.AQUA + "[CSB] "+targetbro.getName()+"'s name is now "+targetbro.getDisplayName()+ ".");
                    } else {
                        sender.sendMessage(ChatColor.RED + "[CSB] Player \"" + args[1] + "\" not found.");
                    }
                } else {
                    forbidPerms(sender);
                }
                return;
            } else if (args.length == 1) {
                if (  hasPerm(sender, "CoolStoryBro.remove.all") ) {
                    removeAllBronames();
                    sender.sendMessage(ChatColor.AQUA + "[CSB] No one has a bro name now.");
                } else {
                    forbidPerms(sender);
                }
                return;
            }
        }

        // If it gets here, the argument didn't make any sense
        sender.sendMessage(ChatColor.RED + "[CSB] You're not making any sense bro. Type "+ChatColor.GREEN+"/bro help"+ChatColor.RED+" for a list of commands.");
    }
}
