// Stand-in for the Paper API.
package org.bukkit;

public enum Sound { ENTITY_ENDER_DRAGON_FLAP, ENTITY_WITHER_SPAWN }
