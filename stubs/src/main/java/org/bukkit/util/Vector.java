// Stand-in for the Paper API.
package org.bukkit.util;

import java.util.Locale;

public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector normalize() { return multiply(1 / Math.sqrt(x * x + y * y + z * z)); }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public double getY() { return y; }

    public void setY(double y) { this.y = y; }

    /**
     * Formats two-decimal values in parentheses, unlike Paper's plain comma-joined output.
     */
    @Override
    public String toString() { return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", x + 0.0, y + 0.0, z + 0.0); }
}
