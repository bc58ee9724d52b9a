// Stand-in for the Paper 1.20.4 API's Particle: a few of its constants.
package org.bukkit;

public enum Particle { TOTEM, HEART, FLAME, VILLAGER_HAPPY, END_ROD }
