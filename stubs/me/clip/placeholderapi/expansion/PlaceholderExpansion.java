// Stand-in for PlaceholderAPI's PlaceholderExpansion: registers itself into the PlaceholderAPI stand-in.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /**
     * Abstract here and called directly by setPlaceholders, whereas in PlaceholderAPI it defaults
     * to returning null and is reached through onRequest.
     */
    public abstract String onPlaceholderRequest(Player player, String params);

    public boolean register() {
        return Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPI api && api.register(this);
    }
}
