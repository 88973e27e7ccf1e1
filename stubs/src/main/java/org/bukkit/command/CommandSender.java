// Stand-in for the Paper API.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public class CommandSender {
    private final String name;
    private final boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }

    /**
     * Any permission is granted exactly when the sender is op, unlike Paper, which checks each
     * permission node and its default.
     */
    public boolean hasPermission(String permission) { return op; }

    public void sendMessage(Component message) { Bukkit.getServer().print(name + ": " + Server.plain(message)); }
}
