/*
 * Feeds Bukkit player events into the plug-in. Join, move, chat, command and interact each make
 * the same updateActivity call with the event's player, and quit removes that player from the
 * plug-in's activity map, AFK set and AFK start times.
 */
package com.tallador.voidAFK.listeners;

import com.tallador.voidAFK.VoidAFK;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Joining starts a player's idle clock; moving, chatting, running a command and interacting count
 * as activity and bring an AFK player back. Quitting drops the player from all tracking.
 */
public class PlayerActivityListener implements Listener {

    /**
     * Owner of all three per-player collections that onQuit clears; this listener keeps no state
     * of its own.
     */
    private final VoidAFK plugin;

    public PlayerActivityListener(VoidAFK plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.updateActivity(event.getPlayer());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        plugin.updateActivity(event.getPlayer());
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // AsyncPlayerChatEvent may fire off the main server thread, so this updateActivity call
        // can come from a chat thread.
        plugin.updateActivity(event.getPlayer());
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        plugin.updateActivity(event.getPlayer());
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        plugin.updateActivity(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Clearing every collection stops the departed Player being kept as a key; a rejoining
        // player is tracked again through onJoin.
        plugin.getLastActivityMap().remove(player);
        plugin.getCurrentlyAfkPlayersSet().remove(player);
        plugin.afkStartTime.remove(player);
    }
}
