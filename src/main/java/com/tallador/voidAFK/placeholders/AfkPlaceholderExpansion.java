package com.tallador.voidAFK.placeholders;

import com.tallador.voidAFK.VoidAFK;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exposes %voidafk_is_afk% and %voidafk_afk_time% through PlaceholderAPI.
 */
public class AfkPlaceholderExpansion extends PlaceholderExpansion {

    private final VoidAFK plugin;

    public AfkPlaceholderExpansion(VoidAFK plugin) {
        this.plugin = plugin;
    }

    @NotNull
    @Override
    public String getIdentifier() {
        return "voidafk"; // PlaceholderAPI identifier
    }

    @NotNull
    @Override
    public String getAuthor() {
        return "Example Studio";
    }

    @NotNull
    @Override
    public String getVersion() {
        return plugin.getPluginMeta().getVersion(); // Get version from the plugin metadata
    }

    @Override
    public boolean persist() {
        return true; // Keep the expansion registered across PlaceholderAPI reloads
    }

    @Nullable
    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        // Without a player there is no AFK state to report, so an empty string is returned.
        if (player == null) {
            return ""; // Return empty if there is no player context
        }

        // params is the text after "voidafk_", matched ignoring case.
        if (params.equalsIgnoreCase("is_afk")) {
            return plugin.isAfk(player) ? "true" : "false";
        }

        if (params.equalsIgnoreCase("afk_time")) {
            if (plugin.isAfk(player)) {
                Long startTime = plugin.afkStartTime.get(player);
                if (startTime != null) {
                    // Elapsed milliseconds since the player went AFK. A start 90,000 ms ago passes
                    // 90000 to formatDuration.
                    long durationMillis = System.currentTimeMillis() - startTime;
                    return plugin.formatDuration(durationMillis);
                } else {
                    // Should not happen if isAfk is true, but handle defensively
                    return "Error"; 
                }
            } else {
                // Player is not AFK
                return "0 seconds"; // Default value
            }
        }

        // Placeholder is unknown by this expansion
        return null;
    }
}
