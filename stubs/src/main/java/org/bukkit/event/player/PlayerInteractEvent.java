// Stand-in for Bukkit's PlayerInteractEvent: a click with the item in hand.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public record PlayerInteractEvent(Player getPlayer, Action getAction, ItemStack getItem) {
    public Material getMaterial() { return getItem == null ? Material.AIR : getItem.getType(); }
}
