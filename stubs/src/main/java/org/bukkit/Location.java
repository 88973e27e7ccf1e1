// Stand-in for the Paper API.
package org.bukkit;

import org.bukkit.util.Vector;

/**
 * Holds only yaw and pitch, unlike Bukkit's Location, which also has a world and coordinates.
 */
public record Location(float yaw, float pitch) {
    public Vector getDirection() {
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        return new Vector(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }
}
