// Stand-in for the Paper API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    public boolean hasItemMeta() { return meta != null; }

    /**
     * Returns an empty meta even for AIR, where Paper returns null.
     */
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta.copy(); }

    public void setItemMeta(ItemMeta meta) { this.meta = meta.copy(); }
}
