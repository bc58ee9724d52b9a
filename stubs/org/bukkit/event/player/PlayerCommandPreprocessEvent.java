// Stand-in for the Paper API's PlayerCommandPreprocessEvent: a player runs a command, before it runs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {
    public PlayerCommandPreprocessEvent(Player player) {
        super(player);
    }
}
