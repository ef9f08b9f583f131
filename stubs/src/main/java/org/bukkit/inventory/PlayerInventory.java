// Stand-in for Bukkit's PlayerInventory: the hand; a used-up stack is no item.
package org.bukkit.inventory;

public class PlayerInventory {
    private ItemStack hand;

    public ItemStack getItemInHand() { return hand == null || hand.getAmount() < 1 ? null : hand; }

    public void setItemInHand(ItemStack item) { hand = item; }
}
