// Stand-in for the Bukkit server, with a console that loads a plugin's jar.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {
    static Map<String, Player> players;
    static Economy economy;
    static JavaPlugin plugin;
    static Set<String> commands;
    static final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { System.out.println("[console] " + message); }
        public String getName() { return "CONSOLE"; }
        public boolean hasPermission(String permission) { return true; }
    };

    public static Player getPlayer(String name) { return players.get(name); }
    public static CommandSender getConsoleSender() { return console; }
    public static ServicesManager getServicesManager() { return new ServicesManager(economy); }

    public static void broadcastMessage(String message) { System.out.println("[broadcast] " + message); }

    public static boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        // Only the plugin.yml commands of the loaded plugin exist here, so a vanilla command such
        // as ban prints as unknown instead of running as it would in Bukkit.
        if (!commands.contains(words[0])) {
            System.out.println("[server] unknown command: " + line);
            return false;
        }
        return plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // args: the plugin's jar or classes, the plugins' data folder
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        players = new HashMap<>();
        economy = new Economy();
        Server server = new Server(new PluginManager());
        World world = new World();
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Bukkit.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        commands = ((Map<String, Object>) description.get("commands")).keySet();
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(server, new File(args[1], (String) description.get("name")));
        plugin.setEnabled(true);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        int place = 0;
        // Reads a script from standard input, unlike Bukkit: "join NAME BALANCE PERMISSIONS..."
        // adds a player at its own place, "console LINE" runs a command as console, and "NAME
        // copy", "NAME show", "NAME ACTION" or "NAME LINE" grows the hand stack, prints it, clicks
        // with it or runs a command.
        for (String line; (line = input.readLine()) != null; ) {
            String[] words = line.split(" ");
            String rest = line.substring(line.indexOf(' ') + 1);
            try {
                if (words[0].equals("join")) {
                    Player player = new Player(words[1], new Location(world, place++), Arrays.asList(words).subList(3, words.length), new PlayerInventory());
                    players.put(words[1], player);
                    economy.depositPlayer(player, Double.parseDouble(words[2]));
                } else if (words[0].equals("console")) {
                    dispatchCommand(console, rest);
                } else if (!line.isBlank()) {
                    Player player = players.get(words[0]);
                    ItemStack hand = player.getInventory().getItemInHand();
                    if (words[1].equals("copy")) {
                        hand.setAmount(hand.getAmount() + 1);
                    } else if (words[1].equals("show")) {
                        System.out.println("[server] " + words[0] + " has " + economy.getBalance(player) + " and holds " + hand);
                    } else if (Stream.of(Action.values()).anyMatch(action -> action.name().equals(words[1]))) {
                        server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.valueOf(words[1]), hand));
                    } else {
                        dispatchCommand(player, rest);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        plugin.setEnabled(false);
    }
}
