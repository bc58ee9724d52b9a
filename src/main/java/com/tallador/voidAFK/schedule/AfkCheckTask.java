package com.tallador.voidAFK.schedule;

import com.tallador.voidAFK.VoidAFK;

import org.bukkit.entity.Player;

/**
 * Meant to run repeatedly; each run marks AFK every online player who has been idle for the
 * threshold.
 */
public class AfkCheckTask implements Runnable {

    private final VoidAFK plugin;

    public AfkCheckTask(VoidAFK plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (plugin.shouldBeAfk(player)) {
                plugin.setAfk(player);
            }
        }
    }
}
