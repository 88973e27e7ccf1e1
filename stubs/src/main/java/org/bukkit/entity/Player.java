// Stand-in for the Paper API.
package org.bukkit.entity;

import java.util.*;

import net.kyori.adventure.text.Component;

import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.*;
import org.bukkit.util.Vector;

public class Player extends CommandSender {
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Location location = new Location(0, 0);
    private Vector velocity = new Vector(0, 0, 0);
    private Player killer;
    private boolean sneaking;

    public Player(String name, boolean op) { super(name, op); }

    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(getName().getBytes()); }

    public PlayerInventory getInventory() { return inventory; }

    public Player getKiller() { return killer; }

    public void setKiller(Player killer) { this.killer = killer; }

    public boolean isSneaking() { return sneaking; }

    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    public Location getLocation() { return location; }

    public void setVelocity(Vector velocity) { this.velocity = velocity; }

    /**
     * Returns the Server, which carries playSound here, unlike Paper, where this is a World.
     */
    public Server getWorld() { return Bukkit.getServer(); }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    public void addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public void sendActionBar(Component message) { getWorld().print(getName() + " (action bar): " + Server.plain(message)); }

    /**
     * Effects count down only when Server.tick calls this, unlike Paper, where the server runs
     * them down on its own every tick.
     */
    public void tickEffects() {
        effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier(), e.ambient(), e.particles(), e.icon()));
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }

    @Override
    public String toString() {
        var item = inventory.getItemInMainHand();
        String text = getName() + " holds " + item.getType();
        if (item.hasItemMeta()) {
            text += "\n  name: " + Server.plain(item.getItemMeta().displayName());
            for (Component line : item.getItemMeta().lore()) text += "\n  lore: " + Server.plain(line);
        }
        for (PotionEffect e : effects.values()) text += "\n  effect: " + e.getType() + " " + (e.getAmplifier() + 1) + ", " + e.getDuration() + " ticks";
        return text + "\n  velocity: " + velocity;
    }
}
