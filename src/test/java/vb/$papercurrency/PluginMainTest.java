/*
 * Runs the plugin end to end: each test feeds a script of join, player and console lines to
 * Bukkit.main, which loads the compiled plugin from target/classes, then checks the captured
 * standard output as one string. The TemporaryFolder rule gives each test a fresh plugins folder,
 * so config.yml and data.yml carry over between runs inside one test but never into another test.
 * configure edits the config.yml that a run has already written, so it has to come after a first
 * run and changes only the runs after it.
 */
package vb.$papercurrency;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class PluginMainTest {
    private static final String NOTE = "join Al 200 pc.redeem\nAl papercurrency withdraw 100\n";

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private String run(String console) throws Exception {
        System.setProperty("bstats.relocatecheck", "false");
        // The field is static, so without this a value from an earlier run would outlive that
        // run's Economy; each Bukkit.main call makes a new one.
        PluginMain.vaultEconomy = null;
        var out = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(console.getBytes()));
        System.setOut(new PrintStream(out, true, "UTF-8"));
        Bukkit.main(new String[] {"target/classes", folder.getRoot().getPath()});
        return out.toString("UTF-8");
    }

    private void configure(String key, String value) throws Exception {
        var config = folder.getRoot().toPath().resolve("papercurrency/config.yml");
        // Turns each "key: old" into "key: value #old", keeping the old value as a YAML comment,
        // e.g. "purge: X" becomes "purge: 1 #X"; every occurrence of "key: " is rewritten.
        Files.writeString(config, Files.readString(config).replace(key + ": ", key + ": " + value + " #"));
    }

    @Test
    public void withdraw() throws Exception {
        // Al joins with 10001, so 10001, 2 and 0 are refused while 10000 succeeds and leaves 10001
        // - 10000 = 1.0 on the balance, with one banknote in hand.
        assertTrue(run("join Al 10001\nAl papercurrency withdraw 10001\nAl papercurrency withdraw 10000\nAl papercurrency withdraw 2\n"
                + "Al papercurrency withdraw 0\nAl show").startsWith("[to Al] §cYou cannot withdraw 10001\n[to Al] §cYou cannot withdraw 2\n"
                + "[to Al] §cYou cannot withdraw 0\n[server] Al has 1.0 and holds 1 PAPER §2$§610000 §7Banknote [10000, §7byAl, §8"));
    }

    @Test
    public void give() throws Exception {
        assertTrue(run("join Bo 0\nconsole pc give Bo 50\nconsole pc give Cy 50\nBo show").startsWith(
                "[console] droped on player\n[console] player not found\n[server] Bo has 0.0 and holds 1 PAPER §2$§650"));
    }

    @Test
    public void redeem() throws Exception {
        // Al ends at 195.0: 200 at join, minus the 100 withdrawn, plus the 95.0 credited on the
        // block click, while Bo's click leaves Bo at 0.0 still holding the note.
        assertTrue(run(NOTE + "Al LEFT_CLICK_AIR\njoin Bo 0\nconsole pc give Bo 100\nBo RIGHT_CLICK_AIR\nAl RIGHT_CLICK_BLOCK\nBo show\nAl show").matches(
                "\\[console] droped on player\n\\[to Al] 95.0§a was added to your balance\n\\[server] Bo has 0.0 and holds 1 PAPER .*\n\\[server] Al has 195.0 and holds null\n"));
    }

    @Test
    public void copiedNote() throws Exception {
        var copy = NOTE + "Al copy\nAl RIGHT_CLICK_AIR\nAl RIGHT_CLICK_AIR\nAl show";
        assertTrue(run(copy).endsWith("[broadcast] §cA copied banknote was redeemed by Al\n[server] Al has 195.0 and holds null\n"));
        configure("punishment", "true");
        assertTrue(run(copy).contains("unknown command: ban Al Redeeming a copied banknote\n"));
    }

    @Test
    public void purgeAndRestart() throws Exception {
        run(NOTE + "Al RIGHT_CLICK_AIR\nAl papercurrency withdraw 100\nAl RIGHT_CLICK_AIR");
        var data = folder.getRoot().toPath().resolve("papercurrency/data.yml");
        // Splits the saved file at every §8 marker and line end, so ids[2] is the text after the
        // second marker; after the purge that id must open the uuid list.
        var ids = Files.readString(data).split("§8|\n");
        configure("purge", "1");
        run("console pcpurge");
        assertTrue(Files.readString(data).startsWith("uuid: [§8" + ids[2]));
    }

    @Test
    public void reload() throws Exception {
        assertEquals("[console] done\n", run("console pcreload"));
    }
}
