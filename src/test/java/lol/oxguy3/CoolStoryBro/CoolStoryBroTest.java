package lol.oxguy3.CoolStoryBro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts the stand-in server in a new folder with CoolStoryBro loaded from target/classes,
 * as the server loads a jar from plugins/, and types console lines at it.
 */
class CoolStoryBroTest {
    static final String NAMES = "bro_names: [Brosef]\n";

    @TempDir
    File dir;
    List<String> stubs = new ArrayList<String>();

    // Writes CoolStoryBro's config.yml unless it is null, runs the lines and returns what the server printed.
    String run(String config, String... lines) throws Exception {
        if (config != null) {
            write("plugins/CoolStoryBro/config.yml", config);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Server server = new Server(dir, new PrintStream(out, true, "UTF-8"));
        server.getPluginManager().loadPlugin(new File("target/classes"));
        for (String stub : stubs) {
            server.getPluginManager().loadPlugin(new File("stubs/" + stub + "/target/classes"));
        }
        server.enable();
        for (String line : lines) {
            if (!server.console(line)) {
                server.disable();
                break;
            }
        }
        return out.toString("UTF-8");
    }

    void write(String path, String text) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    String config() throws Exception {
        return Files.readString(new File(dir, "plugins/CoolStoryBro/config.yml").toPath());
    }

    static void assertInOrder(String out, String... parts) {
        int at = 0;
        for (String part : parts) {
            at = out.indexOf(part, at);
            assertTrue(at >= 0, "missing, or out of order: " + part + "\n" + out);
            at += part.length();
        }
    }

    static int count(String out, String part) {
        return out.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void firstStartWritesBundledConfigAndUsesItsNames() throws Exception {
        String out = run(null, "join Steve", "list");
        assertTrue(out.contains("[INFO] CoolStoryBro 0.5 enabled"), out);
        assertTrue(config().contains("- \"Brozo the Clown\""));
        assertFalse(out.contains("Steve (Steve)"), out);
    }

    @Test
    void configGivesNamesAndBroModeAndAnEmptyListKeepsBuiltInNames() throws Exception {
        assertTrue(run(NAMES, "join Steve", "list").contains("Steve (Brosef)"));
        assertTrue(run(NAMES + "bromode_on: false\n", "join Steve", "list").contains("Steve (Steve)"));
        String out = run("bro_names: []\n", "join Steve", "list");
        assertTrue(out.contains("[SEVERE] CoolStoryBro: There is a problem with the list of bronames in your config! Using default list..."), out);
        assertFalse(out.contains("Steve (Steve)"), out);
    }

    @Test
    void helpIsFullForTheConsoleAndCondensedForPlayers() throws Exception {
        String out = run(NAMES, "join Steve", "bro", "bro help", "bro ?", "as Steve bro help");
        assertEquals(3, count(out, "\u00a7a/bro on -k                \u00a7bTurns on bro mode without assigning bro names"), out);
        assertTrue(out.contains("[to Steve] \u00a7a/bro on [-k]                   \u00a7bTurns on bro mode"), out);
        assertFalse(out.contains("[to Steve] \u00a7a/bro on -k"), out);
    }

    @Test
    void broOnIsSavedAtOnceAndNamesEveryoneUnlessKept() throws Exception {
        String out = run(NAMES + "bromode_on: false\n", "join Steve", "bro on -k", "list");
        assertInOrder(out, "Bro mode enabled! (online players were not given bro names)", "Steve (Steve)");
        assertTrue(config().contains("bromode_on: true"));
        out = run(NAMES + "bromode_on: false\n", "join Steve", "bro on keep", "bro on", "list");
        assertInOrder(out, "not given bro names", "Everyone has been assigned a bro name.", "Steve (Brosef)");
    }

    @Test
    void broOffIsSavedAtOnceAndRemovesNamesUnlessKept() throws Exception {
        String out = run(NAMES, "join Steve", "bro off -k", "list", "bro off", "list");
        assertInOrder(out, "(pre-existing bro names not changed)", "Steve (Brosef)", "all bro names removed.", "Steve (Steve)");
        assertTrue(config().contains("bromode_on: false"));
    }

    @Test
    void addGivesOnePlayerOrEveryoneANewName() throws Exception {
        String out = run(NAMES + "bromode_on: false\n", "join Steve", "join Alex", "bro add steve", "bro reset Alex",
                "bro add Nobody", "join Bob", "bro add", "list");
        assertInOrder(out, "[CSB] Steve's name is now Brosef.", "[CSB] Alex's name is now Brosef.",
                "[CSB] Player \"Nobody\" not found.", "All players have bro names now!", "Bob (Brosef)");
    }

    @Test
    void removeGivesOnePlayerOrEveryoneTheirOwnName() throws Exception {
        String out = run(NAMES, "join Steve", "join Alex", "bro remove Steve", "bro remove Nobody", "list", "bro remove", "list");
        assertInOrder(out, "[CSB] Steve's name is now Steve.", "[CSB] Player \"Nobody\" not found.", "Alex (Brosef)",
                "No one has a bro name now.", "Alex (Alex)");
    }

    @Test
    void joiningPlayerIsNamedWhileBroModeIsOnUnlessExempt() throws Exception {
        String out = run(NAMES, "op Alex", "join Alex", "join Steve", "bro off -k", "join Bob", "list");
        assertInOrder(out, "Alex (Alex)", "Steve (Brosef)", "Bob (Bob)");
    }

    @Test
    void playerWhoIsNotAnOpIsRefusedAndAnOpPasses() throws Exception {
        String out = run(NAMES, "join Steve", "as Steve bro on", "as Steve bro on -k", "as Steve bro off", "as Steve bro off -k",
                "as Steve bro add", "as Steve bro add Steve", "as Steve bro remove", "as Steve bro remove Steve",
                "op Steve", "as Steve bro remove Steve");
        assertEquals(8, count(out, "[to Steve] \u00a7c[CSB] Sorry bro, but I can't let you do that."), out);
        assertTrue(out.contains("[to Steve] \u00a7b[CSB] Steve's name is now Steve."), out);
    }

    @Test
    void anyOtherShapeMakesNoSense() throws Exception {
        String out = run(NAMES, "bro dance", "bro on now please", "bro off -x", "bro add a b", "bro remove a b");
        assertEquals(5, count(out, "[CSB] You're not making any sense bro."), out);
    }

    @Test
    void loggingSettingsStopTheirLogLines() throws Exception {
        String out = run(NAMES, "bro add");
        assertTrue(out.contains("CoolStoryBro: CONSOLE did /bro add"), out);
        assertTrue(out.contains("CoolStoryBro: All bro names assigned."), out);
        out = run(NAMES + "logging:\n  log_commands: false\n  log_methods: false\n", "bro add");
        assertFalse(out.contains("did /bro"), out);
        assertFalse(out.contains("All bro names assigned."), out);
    }

    @Test
    void stopSavesConfigAndSaysLaterBro() throws Exception {
        String out = run("{bro_names: [Brosef], bromode_on: false}\n", "stop", "join Steve");
        assertTrue(out.contains("[INFO] CoolStoryBro v0.5 disabled. Later bro."), out);
        assertFalse(out.contains("Steve joined"), out);
        assertTrue(config().contains("bromode_on: false\n"), config());
        run("bro_names: [Brosef\n", "bro off", "stop");
        assertEquals("bro_names: [Brosef\n", config());
    }

    @Test
    void helpPluginListsTheBroEntriesWhenInstalled() throws Exception {
        assertTrue(run(NAMES).contains("CoolStoryBro: 'Help' wasn't detected. Use '/bro help' for command info."));
        stubs.add("help");
        String out = run(NAMES, "help");
        assertInOrder(out, "CoolStoryBro: Successfully hooked into \"Help v1.0\".", "/bro on -k - Turns on bro mode without assigning bro names",
                "/bro remove [username] - Removes a player's bro name");
    }

    @Test
    void permissionsPluginDecidesForPlayers() throws Exception {
        stubs.add("permissions");
        write("plugins/Permissions/config.yml", "users:\n  Steve: [CoolStoryBro.add]\n  Bob: [CoolStoryBro.exempt]\n");
        String out = run(NAMES, "join Steve", "join Bob", "as Steve bro add Steve", "as Bob bro add Bob", "list");
        assertInOrder(out, "CoolStoryBro: Will use permission system: Permissions v1.0", "[to Steve] \u00a7b[CSB] Steve's name is now Brosef.",
                "[to Bob] \u00a7c[CSB] Sorry bro", "Bob (Bob)");
    }

    @Test
    void opIsCheckedLikeAnyoneWhenOpsDoNotHaveAllPerms() throws Exception {
        stubs.add("permissions");
        write("plugins/Permissions/config.yml", "users:\n  Steve: [CoolStoryBro.add]\n");
        String out = run(NAMES + "permissions:\n  ops_have_all_perms: false\n", "op Alex", "join Alex", "as Alex bro add Alex", "list");
        assertInOrder(out, "[to Alex] \u00a7c[CSB] Sorry bro", "Alex (Brosef)");
    }

    @Test
    void forceSuperpermsPassesOverThePermissionsPlugin() throws Exception {
        stubs.add("permissions");
        write("plugins/Permissions/config.yml", "users:\n  Steve: [CoolStoryBro.add]\n");
        String out = run(NAMES + "permissions:\n  force_superperms: true\n", "join Steve", "as Steve bro add Steve");
        assertInOrder(out, "CoolStoryBro: Permission system not detected, using SuperPerms", "[to Steve] \u00a7c[CSB] Sorry bro");
    }
}
