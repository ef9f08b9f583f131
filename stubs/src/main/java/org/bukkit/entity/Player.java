// Stand-in for Bukkit's Player: a joined player, its place, permissions and inventory.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public record Player(String getName, Location getLocation, Collection<String> permissions, PlayerInventory getInventory) implements Entity, CommandSender, OfflinePlayer {
    public World getWorld() { return getLocation.world(); }

    /**
     * Only permissions listed at join count, with no defaults or op rights.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    public void sendMessage(String message) { System.out.println("[to " + getName + "] " + message); }
}
