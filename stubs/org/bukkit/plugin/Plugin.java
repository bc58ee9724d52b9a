// Stand-in for the Paper API's Plugin: a loaded plug-in, found by name.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    default void onEnable() {
    }

    default void onDisable() {
    }
}
