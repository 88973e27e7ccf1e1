// Stand-in for the Paper API.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] hotbar = new ItemStack[9];
    private int held;

    public ItemStack getItemInMainHand() { return hotbar[held] == null ? new ItemStack(Material.AIR) : hotbar[held]; }

    public void setHeldItemSlot(int slot) { held = slot; }

    /**
     * A full hotbar silently drops the item here, while Paper returns the leftovers.
     */
    public void addItem(ItemStack item) {
        int free = Arrays.asList(hotbar).indexOf(null);
        if (free >= 0) hotbar[free] = item;
    }
}
