/*
 * Turns a tagged netherite sword into a weapon that counts player kills, up to ten, and unlocks
 * more as the count rises. The count lives in the item's persistent data, and the lore is rebuilt
 * from it after each change. A repeating task checks every online player's main-hand item and
 * keeps short potion passives topped up or strips them. Right-clicks trigger Dash or Berserk, with
 * per-player cooldowns kept in memory. An admin command hands out fresh blades. The keys are
 * created in onEnable, so every other method relies on that having run first.
 */
package com.fenriza.headlessblade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class HeadlessBladePlugin extends JavaPlugin implements Listener, CommandExecutor {

    private NamespacedKey bladeKey;
    private NamespacedKey killsKey;

    /**
     * Each value is the epoch-millisecond time at which the ability is ready again, and a missing
     * entry means it is ready now. Both maps are in memory only and never shrink.
     */
    private final Map<UUID, Long> dashCd = new HashMap<>();
    private final Map<UUID, Long> berserkCd = new HashMap<>();

    @Override
    public void onEnable() {
        bladeKey = new NamespacedKey(this, "headless_blade");
        killsKey = new NamespacedKey(this, "kills");

        getServer().getPluginManager().registerEvents(this, this);
        Objects.requireNonNull(getCommand("headlessblade")).setExecutor(this);

        // The first pass runs one tick after enable, then every 10 ticks. Passives last 30 ticks,
        // so each one is renewed well before it runs out.
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                refreshPassives(p);
            }
        }, 1L, 10L);
    }

    private ItemStack createBlade() {
        ItemStack item = new ItemStack(Material.NETHERITE_SWORD);
        ItemMeta meta = item.getItemMeta();

        meta.displayName(Component.text("HEADLESS BLADE", NamedTextColor.RED));
        // Only the presence of this byte is checked, never its value.
        meta.getPersistentDataContainer().set(bladeKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(killsKey, PersistentDataType.INTEGER, 0);

        item.setItemMeta(meta);
        updateLore(item);
        return item;
    }

    private boolean isBlade(ItemStack item) {
        // Both the material and the marker must match, so a sword that is merely renamed does not
        // count.
        if (item == null || item.getType() != Material.NETHERITE_SWORD || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer()
                .has(bladeKey, PersistentDataType.BYTE);
    }

    /**
     * Returns 0 for non-blades and for blades with no kills entry.
     */
    private int kills(ItemStack item) {
        if (!isBlade(item)) return 0;
        return item.getItemMeta().getPersistentDataContainer()
                .getOrDefault(killsKey, PersistentDataType.INTEGER, 0);
    }

    private void setKills(ItemStack item, int value) {
        ItemMeta meta = item.getItemMeta();
        // The value is clamped to 0..10, so 12 is stored as 10 and -3 as 0. The lore is refreshed
        // only after the meta is saved, because updateLore reads the count back from the item.
        meta.getPersistentDataContainer().set(killsKey, PersistentDataType.INTEGER, Math.min(10, Math.max(0, value)));
        item.setItemMeta(meta);
        updateLore(item);
    }

    private void updateLore(ItemStack item) {
        int k = kills(item);
        List<Component> lore = new ArrayList<>();

        lore.add(Component.text("Kills: " + k + "/10", NamedTextColor.GRAY));
        lore.add(Component.empty());

        if (k >= 2) lore.add(Component.text("Dash", NamedTextColor.AQUA)
                .append(Component.text(" • Right Click • 20s CD", NamedTextColor.DARK_GRAY)));

        if (k >= 4) lore.add(Component.text("Strength I + Speed I", NamedTextColor.GREEN));

        if (k >= 6) lore.add(Component.text("Berserk", NamedTextColor.RED)
                .append(Component.text(" • Sneak + Right Click • 60s CD", NamedTextColor.DARK_GRAY)));

        if (k >= 8) lore.add(Component.text("Strength II + Speed II", NamedTextColor.GREEN));

        if (k >= 10) lore.add(Component.text("Resistance II", NamedTextColor.GOLD));

        if (k < 10) {
            // Picks the smallest milestone above k. For example, k=5 gives 6 and k=9 gives 10.
            int next = k < 2 ? 2 : k < 4 ? 4 : k < 6 ? 6 : k < 8 ? 8 : 10;
            lore.add(Component.empty());
            lore.add(Component.text("Next upgrade: " + next + " kills", NamedTextColor.YELLOW));
        }

        // Edits only reach the item through setItemMeta, so the meta is fetched, changed, then
        // written back.
        ItemMeta meta = item.getItemMeta();

        meta.lore(lore);
        item.setItemMeta(meta);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        // Only player deaths reach this handler, and only kills by a player holding the blade in
        // the main hand count.
        Player killer = e.getEntity().getKiller();
        if (killer == null) return;

        ItemStack blade = killer.getInventory().getItemInMainHand();
        if (!isBlade(blade)) return;

        int before = kills(blade);
        // Ten stays at ten. Three becomes four, which is even, so the upgrade message is sent.
        int after = Math.min(10, before + 1);
        setKills(blade, after);

        killer.sendActionBar(Component.text("Headless Blade • " + after + "/10 kills", NamedTextColor.RED));

        // The before/after check stops the message at the cap, where 10 would otherwise repeat as
        // an even number.
        if (after != before && after % 2 == 0) {
            killer.sendMessage(Component.text("HEADLESS BLADE UPGRADED • " + after + " KILLS", NamedTextColor.GOLD));
        }
    }

    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        // The event fires once per hand, and this keeps only the main-hand call.
        if (e.getHand() != EquipmentSlot.HAND) return;

        switch (e.getAction()) {
            case RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK -> {}
            default -> {
                return;
            }
        }

        Player p = e.getPlayer();
        ItemStack blade = p.getInventory().getItemInMainHand();
        if (!isBlade(blade)) return;

        int k = kills(blade);

        // Once k is 6 or more, sneaking always routes to Berserk, even while it is on cooldown; it
        // never falls back to Dash. Below 6, a sneaking click still dashes.
        if (p.isSneaking() && k >= 6) {
            useBerserk(p);
            e.setCancelled(true);
            return;
        }

        if (k >= 2) {
            useDash(p);
            // The event is cancelled whenever an ability branch runs, including when that ability
            // only shows its cooldown.
            e.setCancelled(true);
        }
    }

    private void useDash(Player p) {
        long now = System.currentTimeMillis();
        long ready = dashCd.getOrDefault(p.getUniqueId(), 0L);

        if (now < ready) {
            p.sendActionBar(Component.text("Dash: " + seconds(ready - now) + "s", NamedTextColor.GRAY));
            return;
        }

        // Looking level, Y is 0, becomes 0.25, and is kept. Looking straight down, Y is -1.6,
        // becomes -1.35, and is raised to 0.22. This way a dash always lifts the player slightly.
        Vector dir = p.getLocation().getDirection().normalize().multiply(1.6);
        dir.setY(Math.max(0.22, Math.min(0.45, dir.getY() + 0.25)));
        p.setVelocity(dir);

        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 0.55f, 1.5f);
        // The cooldown starts only after a dash actually happens.
        dashCd.put(p.getUniqueId(), now + 20_000L);
    }

    private void useBerserk(Player p) {
        long now = System.currentTimeMillis();
        long ready = berserkCd.getOrDefault(p.getUniqueId(), 0L);

        if (now < ready) {
            p.sendActionBar(Component.text("Berserk: " + seconds(ready - now) + "s", NamedTextColor.GRAY));
            return;
        }

        // Lasts 20*20 = 400 ticks, or 20 s. Amplifier 2 is level III, which sits above the passive
        // levels, so applyPassive leaves it alone until it expires.
        p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 20 * 20, 2, false, true, true));
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.45f, 1.35f);
        p.sendActionBar(Component.text("BERSERK • Strength III for 20s", NamedTextColor.RED));

        berserkCd.put(p.getUniqueId(), now + 60_000L);
    }

    private long seconds(long ms) {
        // Rounds up to whole seconds: 1500 ms shows 2 and 1 ms shows 1.
        return Math.max(1, (ms + 999) / 1000);
    }

    private void refreshPassives(Player p) {
        ItemStack item = p.getInventory().getItemInMainHand();

        if (!isBlade(item)) {
            removePassive(p, PotionEffectType.STRENGTH);
            removePassive(p, PotionEffectType.SPEED);
            removePassive(p, PotionEffectType.RESISTANCE);
            return;
        }

        int k = kills(item);

        // A value of -1 means no passive; 4 to 7 kills give amplifier 0 (level I) and 8 or more
        // give 1 (level II).
        int amp = k >= 8 ? 1 : k >= 4 ? 0 : -1;

        if (amp >= 0) {
            applyPassive(p, PotionEffectType.STRENGTH, amp);
            applyPassive(p, PotionEffectType.SPEED, amp);
        } else {
            removePassive(p, PotionEffectType.STRENGTH);
            removePassive(p, PotionEffectType.SPEED);
        }

        if (k >= 10) {
            applyPassive(p, PotionEffectType.RESISTANCE, 1);
        } else {
            removePassive(p, PotionEffectType.RESISTANCE);
        }
    }

    private void applyPassive(Player p, PotionEffectType type, int amplifier) {
        PotionEffect current = p.getPotionEffect(type);

        // A stronger effect already on the player is kept rather than downgraded. An equal or
        // weaker one is replaced with a fresh 30-tick copy.
        if (current != null && current.getAmplifier() > amplifier) return;

        // Particles are hidden and the icon is shown.
        p.addPotionEffect(new PotionEffect(type, 30, amplifier, false, false, true));
    }

    private void removePassive(Player p, PotionEffectType type) {
        PotionEffect current = p.getPotionEffect(type);

        // Only strip short, low-level effects that look like the blade's own passives
        if (current != null && current.getDuration() <= 35 && current.getAmplifier() <= 1) {
            p.removePotionEffect(type);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before any arguments are read.
        if (!sender.hasPermission("headlessblade.admin")) {
            sender.sendMessage(Component.text("No permission.", NamedTextColor.RED));
            return true;
        }

        // Needs exactly two arguments, and the player name must match in full.
        if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            Player target = Bukkit.getPlayerExact(args[1]);

            if (target == null) {
                sender.sendMessage(Component.text("Player not found.", NamedTextColor.RED));
                return true;
            }

            target.getInventory().addItem(createBlade());
            sender.sendMessage(Component.text("Gave Headless Blade to " + target.getName() + ".", NamedTextColor.GREEN));
            return true;
        }

        // Every path returns true, so Bukkit never prints its own usage text.
        sender.sendMessage(Component.text("/headlessblade give <player>", NamedTextColor.YELLOW));
        return true;
    }
}
