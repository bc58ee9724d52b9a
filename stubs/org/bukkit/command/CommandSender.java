// Stand-in for the Paper API's CommandSender: a named sender with op and granted permissions; what it receives is
// printed to the console and kept for tests to read.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;

public class CommandSender {
    /** Everything sent to this sender, each as "kind: text". */
    public final List<String> received = new ArrayList<>();
    public final Set<String> permissions = new HashSet<>();
    public boolean op;
    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    /** As on a server, a node that is not granted defaults to op. */
    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    public void sendMessage(String message) {
        receive("message", message);
    }

    protected void receive(String kind, String text) {
        received.add(kind + ": " + text);
        Bukkit.getServer().print("[" + name + "] " + kind + ": " + text);
    }
}
