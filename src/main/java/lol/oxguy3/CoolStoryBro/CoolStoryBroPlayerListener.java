/*
 * Renames each joining player while bro mode is on, giving them the name at the front of the
 * plugin's bronames array and then reshuffling that array in place, as the plugin's own commands
 * do.
 */
package lol.oxguy3.CoolStoryBro;

import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * CoolStoryBro player listener
 */
public class CoolStoryBroPlayerListener implements Listener {
    public static CoolStoryBro plugin;
    Logger log = Logger.getLogger("Minecraft");

    public CoolStoryBroPlayerListener(CoolStoryBro instance) {
        plugin = instance;
    }

    @EventHandler(priority = EventPriority.NORMAL)    
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (CoolStoryBro.bromode == true) {
            /** - If the player logged in is exempt from bronames, do nothing
             * otherwise, give bro name
             */
            Player player = event.getPlayer();
            // Ops pass hasPerm while ops_have_all_perms is true, so they keep their own names on
            // join.
            if ( !CoolStoryBro.hasPerm(player, "CoolStoryBro.exempt") ) {
                player.setDisplayName(plugin.bronames[0]);
                Collections.shuffle(Arrays.asList(plugin.bronames));
            }
        }
    }
}
