// Stand-in for the Paper API.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;

public abstract class JavaPlugin {
    public Server getServer() { return Bukkit.getServer(); }

    public String getName() { return getServer().getPluginName(); }

    public Command getCommand(String name) { return getServer().getPluginCommand(name); }

    /**
     * Abstract here, while Paper's JavaPlugin gives onEnable an empty body.
     */
    public abstract void onEnable();
}
