// Stand-in for the Paper API's Bukkit: the static door to the one running server.
package org.bukkit;

import org.bukkit.command.CommandSender;

public final class Bukkit {
    static Server server;

    public static Server getServer() {
        return server;
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static CommandSender getConsoleSender() {
        return server.getConsoleSender();
    }
}
