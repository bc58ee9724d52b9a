// Stand-in for the Paper 1.20.4 API's Sound: a few of its constants.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_NOTE_BLOCK_PLING, UI_TOAST_CHALLENGE_COMPLETE }
