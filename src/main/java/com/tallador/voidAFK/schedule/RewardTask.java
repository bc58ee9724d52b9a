package com.tallador.voidAFK.schedule;

import com.tallador.voidAFK.VoidAFK;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Each run rewards every online AFK player once. It dispatches the reward command as console, then
 * plays the optional sound and particles and sends the optional message.
 */
public class RewardTask implements Runnable {

    private final VoidAFK plugin; // Hold a reference to the main plugin class

    public RewardTask(VoidAFK plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        if (!plugin.rewardsEnabled) {
            return; // Rewards disabled
        }

        // Safely get a copy of the current AFK set maintained by the main plugin
        Set<Player> afkPlayers = new HashSet<>(plugin.getCurrentlyAfkPlayersSet());

        if (afkPlayers.isEmpty()) {
            return; // No one is AFK, skip task
        }

        for (Player player : afkPlayers) {
            // Check if the player is still online and technically still marked as AFK
            // (could change between retrieving the set and processing)
            if (player.isOnline() && plugin.isAfk(player)) { // Use plugin method for AFK check
                // Execute command
                String commandToExecute = plugin.rewardCommandTemplate.replace("%player%", player.getName());
                // Ensure command execution happens on the main server thread
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    // This block runs on the main thread
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), commandToExecute);

                    // Play sound (already on main thread due to scheduler)
                    if (plugin.soundEnabled) {
                        // A failure is only logged, so particles and the other players' rewards
                        // still go ahead.
                        try {
                            player.playSound(player.getLocation(), plugin.soundType, plugin.soundVolume, plugin.soundPitch);
                        } catch (Exception e) { // Catch generic exception
                            plugin.getLogger().warning("Error playing sound for player " + player.getName() + ": " + e.getMessage());
                        }
                    }

                    // Spawn particles (already on main thread due to scheduler)
                    if (plugin.particlesEnabled) {
                        try {
                            player.spawnParticle(plugin.particleType, player.getLocation(), plugin.particleCount, plugin.particleOffsetX, plugin.particleOffsetY, plugin.particleOffsetZ, plugin.particleExtra);
                        } catch (Exception e) { // Catch generic exception
                            plugin.getLogger().warning("Error spawning particles for player " + player.getName() + ": " + e.getMessage());
                        }
                    }
                });

                // Send message
                String rewardMsg = plugin.rewardMessage;
                // A null or empty reward message turns the chat notice off.
                if (rewardMsg != null && !rewardMsg.isEmpty()) {
                    player.sendMessage(plugin.translateColors(rewardMsg));
                }
            }
        }
    }
}
