// Stand-in for the Paper API's Player: an online player at a fixed location; messages, action bars, sounds and
// particles sent to it are printed to the console and kept for tests to read.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public boolean online = true;
    private final Location location = new Location(0, 64, 0);

    public Player(String name) {
        super(name);
    }

    public boolean isOnline() {
        return online;
    }

    public Location getLocation() {
        return location;
    }

    public void sendActionBar(String message) {
        receive("actionbar", message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("sound", sound + " volume " + volume + " pitch " + pitch + " at " + location);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        receive("particle", count + " " + particle + " at " + location + " offset " + offsetX + "," + offsetY + "," + offsetZ + " extra " + extra);
    }
}
