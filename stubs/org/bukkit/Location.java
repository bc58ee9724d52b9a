// Stand-in for the Paper API's Location: a point in the world.
package org.bukkit;

public record Location(double x, double y, double z) { }
