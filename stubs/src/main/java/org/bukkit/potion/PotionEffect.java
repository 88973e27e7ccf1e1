// Stand-in for the Paper API.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType getType, int getDuration, int getAmplifier, boolean ambient, boolean particles, boolean icon) {}
