// Stand-in for the Paper API's AsyncPlayerChatEvent: a player chats.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {
    public AsyncPlayerChatEvent(Player player) {
        super(player);
    }
}
