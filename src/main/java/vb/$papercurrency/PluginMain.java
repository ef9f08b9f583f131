/*
 * Converts Vault economy balance into paper-note items and back. /papercurrency withdraws an
 * amount from the sender within configured bounds and drops a note at their feet. /pc drops a note
 * on a named online player without withdrawing anything. Each note's lore (amount, issuer, random
 * id) is recorded as a string under "issued". Right-clicking an issued note deposits its value
 * minus tax and records its id under "uuid", so a later click with the same id is broadcast and
 * may trigger a console punishment command. Both lists live in memory from onEnable until they are
 * saved in onDisable.
 */
package vb.$papercurrency;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginMain extends JavaPlugin implements Listener {

    /**
     * Set in onEnable; the static helpers below read config and the data folder through it, so
     * they need the plugin enabled first.
     */
    private static PluginMain instance;

    /**
     * Filled lazily by the matching getVault* getters.
     */
    public static Chat vaultChat = null;
    public static Economy vaultEconomy = null;
    public static Permission vaultPermission = null;

    /**
     * Holds two lists: "uuid" (ids of redeemed notes, oldest first) and "issued" (string forms of
     * issued lore lists), shared by the command handlers, issueNote and onPlayerInteract.
     */
    public static YamlConfiguration PERSISTENT_VARIABLES;

    @Override
    public void onEnable() {
        instance = this;
        
        // Without this registration onPlayerInteract is never called.
        getServer().getPluginManager().registerEvents(this, this);

        // Save the default config.yml if it doesn't exist
        saveDefaultConfig();
        // Load the persistent variables file
        PERSISTENT_VARIABLES = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "data.yml"));
        
        try {
            // Set plugin metrics
            new Metrics(getInstance(), 17810);
            // Initialize the list of redeemed note ids
            if (PERSISTENT_VARIABLES.get("uuid") == null) {
                // Creating both lists up front lets later code cast get("uuid") and get("issued")
                // to List and add to them without a null check.
                PERSISTENT_VARIABLES.set("uuid", new ArrayList<Object>());
            }
            // Initialize the list of issued notes
            if (PERSISTENT_VARIABLES.get("issued") == null) {
                PERSISTENT_VARIABLES.set("issued", new ArrayList<Object>());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onDisable() {
        try {
            // Saves persistent variables to file
            PERSISTENT_VARIABLES.save(new File(getDataFolder(), "data.yml"));
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    // Handles the plugin's commands
    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] commandArgs) {
        if (command.getName().equalsIgnoreCase("pc")) {
            Object amount = null;
            Object playerName = null;
            try {
                // Argument 0 is not read; argument 1 is the target player's name and argument 2
                // the amount.
                playerName = ((commandArgs.length > 1) ? commandArgs[1] : null);
                amount = ((commandArgs.length > 2) ? commandArgs[2] : null);
                // checkEquals(lookup == null, false) is true only when a player with that name is
                // online.
                if (checkEquals(Bukkit.getPlayer(String.valueOf(playerName)) == null, false)) {
                    // With amount "50" and pc.name " Note", the name becomes "§2$§650 Note" and
                    // the lore becomes ["50", "§7by" + sender, "§8" + random id]. issueNote
                    // records that lore before the item exists.
                    Bukkit.getPlayer(String.valueOf(playerName)).getWorld().dropItem(Bukkit.getPlayer(String.valueOf(playerName)).getLocation(), getNamedItemWithLore(Material.getMaterial(String.valueOf(getInstance().getConfig().get("pc.item"))),
                            ChatColor.translateAlternateColorCodes('&', (ChatColor.translateAlternateColorCodes('&', "&2$&6") + String.valueOf(amount)) + String.valueOf(getInstance().getConfig().get("pc.name"))),
                            issueNote(new ArrayList<>(Arrays.asList((String) amount, ChatColor.translateAlternateColorCodes('&', (ChatColor.translateAlternateColorCodes('&', "&7by") + commandSender.getName())), ChatColor.translateAlternateColorCodes('&', (ChatColor.translateAlternateColorCodes('&', "&8") + String.valueOf(UUID.randomUUID()))))))));
                    commandSender.sendMessage("droped on player");
                } else {
                    commandSender.sendMessage("player not found");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return true;
        }
        else if (command.getName().equalsIgnoreCase("pcreload")) {
            try {
                getInstance().reloadConfig();
                (Bukkit.getConsoleSender()).sendMessage("done");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return true;
        }
        else if (command.getName().equalsIgnoreCase("pcpurge")) {
            Object excess = null;
            try {
                // excess is the number of stored ids above the pc.purge limit. For example, 120
                // ids with pc.purge 100 gives 20, so the 20 oldest are removed from index 0. A
                // zero or negative excess removes nothing.
                excess = ((((List<Object>) PERSISTENT_VARIABLES.get("uuid")).size()) - ((Number) getInstance().getConfig().get("pc.purge")).doubleValue());
                for(int i = 0; i < Math.round(((Number) excess).doubleValue()); i++) {
                    ((List<Object>) PERSISTENT_VARIABLES.get("uuid")).remove(0);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return true;
        }
        else if (command.getName().equalsIgnoreCase("papercurrency")) {
            Object amount = null;
            try {
                amount = ((commandArgs.length > 1) ? commandArgs[1] : null);
                // Three checks on the parsed amount: it is at most pc.max, at least pc.min, and no
                // more than the sender's balance. With min 1, max 1000 and balance 200, "150"
                // passes and "250" fails.
                if (((Double.parseDouble(String.valueOf(amount)) <= Double.parseDouble(String.valueOf(getInstance().getConfig().get("pc.max")))) && ((Double.parseDouble(String.valueOf(amount)) >= Double.parseDouble(String.valueOf(getInstance().getConfig().get("pc.min")))) && (Double.parseDouble(String.valueOf(amount)) <= getVaultEconomy().getBalance((OfflinePlayer) commandSender))))) {
                    // The balance is withdrawn before the note is dropped. The note carries the
                    // same amount text the player typed.
                    getVaultEconomy().withdrawPlayer((OfflinePlayer) commandSender, Double.parseDouble(String.valueOf(amount)));
                    ((Entity)commandSender).getWorld().dropItem(((Entity)commandSender).getLocation(), getNamedItemWithLore(Material.getMaterial(String.valueOf(getInstance().getConfig().get("pc.item"))),
                            ChatColor.translateAlternateColorCodes('&', (ChatColor.translateAlternateColorCodes('&', "&2$&6") + String.valueOf(amount)) + String.valueOf(getInstance().getConfig().get("pc.name"))),
                            issueNote(new ArrayList<>(Arrays.asList((String) amount, ChatColor.translateAlternateColorCodes('&', (ChatColor.translateAlternateColorCodes('&', "&7by") + commandSender.getName())), ChatColor.translateAlternateColorCodes('&', (ChatColor.translateAlternateColorCodes('&', "&8") + String.valueOf(UUID.randomUUID()))))))));
                }
                else {
                    commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("pc.message.amount"))) + String.valueOf(amount));
                }
            } catch (NumberFormatException exception) {
                // Non-numeric input gets the same pc.message.amount reply as an out-of-range
                // amount.
                commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("pc.message.amount"))) + String.valueOf(amount));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return true;
        }
        return true;
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void procedure(String what, List<?> args) throws Exception {
    }

    /**
     * Always returns null, whatever the arguments.
     */
    public static Object function(String what, List<?> args) throws Exception {
        return null;
    }

    /**
     * A List argument is returned as the same instance. An array is copied element by element,
     * with primitives boxed, so int[]{1,2} gives [1, 2]. A Collection is copied, an Iterator is
     * drained, and any other object is wrapped as a one-element list. A null argument fails at
     * getClass().
     */
    public static List createList(Object arg) {
        if (arg instanceof List) {
            return (List<?>) arg;
        } else {
            List<Object> objectList = new ArrayList<>();
            if (arg.getClass().isArray()) {
                int length = Array.getLength(arg);
                for (int i = 0; i < length; i++) {
                    Object elm = Array.get(arg, i);
                    objectList.add(elm);
                }
                return objectList;
            } else if (arg instanceof Collection<?>) {
                objectList.addAll((Collection<?>) arg);
            } else if (arg instanceof Iterator) {
                Iterator<?> iterator = (Iterator<?>) arg;
                iterator.forEachRemaining(objectList::add);
            } else {
                objectList.add(arg);
            }
            return objectList;
        }
    }

    /**
     * Copies the bundled resource at "/" + s to the same relative path in the data folder. It
     * creates parent directories first and never overwrites an existing file.
     */
    public static void createResourceFile(String s) {
        Path path = getInstance().getDataFolder().toPath().resolve(s);
        if (Files.notExists(path)) {
            try (InputStream link = (PluginMain.class.getResourceAsStream("/" + s))) {
                Files.createDirectories(path.getParent());
                Files.copy(link, path);
            } catch (IOException except) {
                except.printStackTrace();
            }
        }
    }

    public static PluginMain getInstance() {
        return instance;
    }

    /**
     * The first call looks up the registered provider and caches it. Later calls return the cached
     * one without looking again.
     */
    public static Chat getVaultChat() {
        if (vaultChat == null) {
            vaultChat = Bukkit.getServicesManager().getRegistration(Chat.class).getProvider();
        }
        return vaultChat;
    }

    public static Economy getVaultEconomy() {
        if (vaultEconomy == null) {
            vaultEconomy = Bukkit.getServicesManager().getRegistration(Economy.class).getProvider();
        }
        return vaultEconomy;
    }

    public static Permission getVaultPermission() {
        if (vaultPermission == null) {
            vaultPermission = Bukkit.getServicesManager().getRegistration(Permission.class).getProvider();
        }
        return vaultPermission;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerInteract(PlayerInteractEvent event) throws Exception {
        // Redemption needs four things: the held material equals pc.item, the action is a right
        // click on air or a block, the player has pc.redeem, and the lore's string form, such as
        // "[50, §7byAdmin, §8<id>]", exactly matches an entry in "issued". The display name is not
        // checked.
        if ((checkEquals(event.getMaterial(), Material.getMaterial(String.valueOf(getInstance().getConfig().get("pc.item")))) && ((checkEquals(event.getAction(), Action.RIGHT_CLICK_AIR) || checkEquals(event.getAction(), Action.RIGHT_CLICK_BLOCK)) && event.getPlayer().hasPermission("pc.redeem")
                && ((List<Object>) PERSISTENT_VARIABLES.get("issued")).contains(String.valueOf(event.getItem().getItemMeta().getLore()))))) {
            // The third lore line ("§8" + random id) is the key that marks a note as spent.
            String uuid = event.getItem().getItemMeta().getLore().get(2);
            if (!((List<Object>) PERSISTENT_VARIABLES.get("uuid")).contains(uuid)) {
                // The first lore line is the face value. With value 100 and pc.tax 0.05, tax is 5
                // and the payout is 95.
                double value = Double.parseDouble(String.valueOf(event.getItem().getItemMeta().getLore().get(0)));
                double tax = value * Double.parseDouble(String.valueOf(getInstance().getConfig().get("pc.tax")));
                double payout = value - tax;
                getVaultEconomy().depositPlayer(event.getPlayer(), payout);
                // Takes one note off the held stack, so a stack of identical notes is spent one at
                // a time.
                event.getItem().setAmount(event.getItem().getAmount() - 1);
                event.getPlayer().sendMessage(String.valueOf(payout) + ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("pc.message.redeem"))));
                ((List<Object>) PERSISTENT_VARIABLES.get("uuid")).add(uuid);
            }
            else {
                // The id has already been redeemed. The player's name is broadcast and one note is
                // still taken from the stack.
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("pc.message.dupe"))) + event.getPlayer().getName());
                event.getItem().setAmount(event.getItem().getAmount() - 1);
                if (checkEquals(getInstance().getConfig().get("pc.punishment"), true)) {
                    // Runs "<pc.punish> <player> <pc.banmessage>" as the console, only when
                    // pc.punishment is the boolean true.
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), String.valueOf(getInstance().getConfig().get("pc.punish")) + " " + event.getPlayer().getName() + " " + String.valueOf(getInstance().getConfig().get("pc.banmessage")));
                }
            }
        }
    }

    // Remembers a note's lore as issued, so that only issued notes are redeemed
    public static List<String> issueNote(List<String> lore) {
        ((List<Object>) PERSISTENT_VARIABLES.get("issued")).add(String.valueOf(lore));
        // The lore is returned unchanged, so the call can sit inline in the argument list of
        // getNamedItemWithLore.
        return lore;
    }

    /**
     * If the material yields no ItemMeta, the plain item is returned without a name or lore.
     */
    public static ItemStack getNamedItemWithLore(Material material, String name, List<String> loreArray) {
        ItemStack item = new ItemStack(material);
        ItemMeta itemMeta = item.getItemMeta();
        if (itemMeta != null) {
            itemMeta.setDisplayName(name);
            itemMeta.setLore(loreArray);
            item.setItemMeta(itemMeta);
        }
        return item;
    }

    /**
     * A null on either side counts as unequal. Two Numbers are compared as doubles, so Integer 1
     * equals Double 1.0. Everything else falls back to equals.
     */
    public static boolean checkEquals(Object object1, Object object2) {
        if (object1 == null || object2 == null) {
            return false;
        }

        if (object1 instanceof Number && object2 instanceof Number) {
            return ((Number) object1).doubleValue() == ((Number) object2).doubleValue();
        }

        return object1.equals(object2);
    }
}
