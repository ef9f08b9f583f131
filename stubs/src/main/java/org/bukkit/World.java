// Stand-in for Bukkit's World: what drops at a player's feet goes into their hand.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    public void dropItem(Location location, ItemStack item) {
        Bukkit.players.values().stream().filter(player -> player.getLocation().equals(location)).forEach(player -> player.getInventory().setItemInHand(item));
    }
}
