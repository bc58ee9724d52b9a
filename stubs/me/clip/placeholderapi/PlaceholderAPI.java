// Stand-in for PlaceholderAPI: loads as the plug-in "PlaceholderAPI", holds the registered expansions and replaces
// each %identifier_params% through its expansion, leaving unknown ones as they are.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PlaceholderAPI implements Plugin {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    @Override
    public String getName() {
        return "PlaceholderAPI";
    }

    /** Registers an expansion under its identifier; false when one is there already. */
    public boolean register(PlaceholderExpansion expansion) {
        return expansions.putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null;
    }

    public static String setPlaceholders(Player player, String text) {
        PlaceholderAPI api = (PlaceholderAPI) Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI");
        return PLACEHOLDER.matcher(text).replaceAll(match -> {
            PlaceholderExpansion expansion = api.expansions.get(match.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, match.group(2));
            return Matcher.quoteReplacement(value == null ? match.group() : value);
        });
    }
}
