/*
 * Shows each AFK player, while online, how long they have been AFK, as an action bar message built
 * from afkActionBarMessage with %time% filled in. It reads the AFK set and the start-time map from
 * the main plugin on each run. A player found in the set without a start time is logged and passed
 * to removeAfk instead of being shown a message.
 */
package com.tallador.voidAFK.schedule;

import com.tallador.voidAFK.VoidAFK;

import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

public class ActionBarTask implements Runnable {

    private final VoidAFK plugin;

    public ActionBarTask(VoidAFK plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // Get current state needed for the task from the main plugin instance
        Set<Player> afkPlayers = plugin.getCurrentlyAfkPlayersSet();
        Map<Player, Long> afkStartTimeMap = plugin.afkStartTime;

        // Nothing is sent when the action bar is disabled or nobody is AFK.
        if (!plugin.actionBarEnabled || afkPlayers.isEmpty()) {
            return;
        }

        for (Player player : afkPlayers) {
            if (player.isOnline() && plugin.isAfk(player)) {
                Long startTime = afkStartTimeMap.get(player);
                if (startTime != null) {
                    // Elapsed time is measured from the recorded start, so a player who went AFK
                    // 90,000 ms ago gets formatDuration(90000) in place of %time%.
                    long durationMillis = System.currentTimeMillis() - startTime;
                    String formattedTime = plugin.formatDuration(durationMillis);
                    // Replace placeholder
                    String finalMessage = plugin.afkActionBarMessage.replace("%time%", formattedTime);

                    // Send the action bar message
                    player.sendActionBar(plugin.translateColors(finalMessage));
                } else {
                     plugin.getLogger().warning("Player " + player.getName() + " is in AFK set but not in afkStartTime map. Removing from AFK set.");
                     plugin.removeAfk(player);
                }
            }
        }
    }
}
