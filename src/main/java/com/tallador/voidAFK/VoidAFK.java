/*
 * Tracks when each online player was last active and which players are flagged AFK, and starts
 * repeating Bukkit tasks that check for idleness, hand out rewards and show an action bar.
 * onEnable loads the config into the public fields, registers the listener and the command,
 * schedules the tasks and stamps players already online; onDisable cancels the tasks, sends unAFK
 * messages to online AFK players and clears all state. updateActivity, shouldBeAfk, setAfk and
 * removeAfk share lastActivity, currentlyAfkPlayers and afkStartTime, which are all backed by
 * ConcurrentHashMap and keyed by Player. readConfig has to run before the tasks are scheduled,
 * because their periods come from the fields it sets.
 */
package com.tallador.voidAFK;

import com.tallador.voidAFK.commands.AfkCommand;
import com.tallador.voidAFK.listeners.PlayerActivityListener;
import com.tallador.voidAFK.placeholders.AfkPlaceholderExpansion;
import com.tallador.voidAFK.schedule.ActionBarTask;
import com.tallador.voidAFK.schedule.AfkCheckTask;
import com.tallador.voidAFK.schedule.RewardTask;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class VoidAFK extends JavaPlugin {

    /**
     * Epoch millis of each player's last recorded activity; written by updateActivity, read by
     * shouldBeAfk and exposed live through getLastActivityMap.
     */
    private final Map<Player, Long> lastActivity = new ConcurrentHashMap<>();
    /**
     * Concurrent set view holding the players currently flagged AFK; setAfk adds to it, and
     * removeAfk, isAfk and updateActivity remove from it.
     */
    private final Set<Player> currentlyAfkPlayers = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Set by readConfig and always positive once it has run.
     */
    private long afkThresholdMillis;

    /**
     * When each current AFK spell began; setAfk fills it and removeAfk removes the entry to work
     * out the %time% value.
     */
    public final Map<Player, Long> afkStartTime = new ConcurrentHashMap<>();

    /**
     * Kept so that onDisable can cancel the timer.
     */
    private BukkitTask afkCheckTask = null;

    private String playerAfkMessage;
    private String playerUnafkMessage;
    public String configReloadedMessage;
    public String noPermissionMessage;
    public String usageMessage;
    private String pluginPrefix;

    /**
     * The particle fields are assigned only while particlesEnabled is true, so otherwise they keep
     * earlier values, and particleType stays null on the first read.
     */
    public boolean particlesEnabled;
    public Particle particleType;
    public int particleCount;
    public double particleOffsetX;
    public double particleOffsetY;
    public double particleOffsetZ;
    public double particleExtra;

    /**
     * Like the particle fields, these are set only while soundEnabled is true.
     */
    public boolean soundEnabled;
    public Sound soundType;
    public float soundVolume;
    public float soundPitch;

    public boolean rewardsEnabled;
    /**
     * At least 1000 after readConfig; onEnable converts it to ticks for the scheduler.
     */
    public long rewardIntervalMillis;
    public String rewardCommandTemplate;
    public String rewardMessage;
    public String rewardCommandSetMessage;
    public String rewardCommandUsageMessage;

    private BukkitTask rewardTask = null;

    public boolean actionBarEnabled;
    public long actionBarUpdateIntervalMillis;
    private BukkitTask actionBarTask = null;
    public String afkActionBarMessage;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config.yml only when no file exists, and
        // reloadConfig then reads the file from disk before readConfig copies values out of it.
        saveDefaultConfig();
        reloadConfig();
        readConfig();

        getServer().getPluginManager().registerEvents(new PlayerActivityListener(this), this);

        AfkCommand afkCommandHandler = new AfkCommand(this);
        getCommand("voidafk").setExecutor(afkCommandHandler);
        getCommand("voidafk").setTabCompleter(afkCommandHandler);

        // A delay and period of 100 ticks, which is every 5 seconds at 20 ticks per second.
        afkCheckTask = getServer().getScheduler().runTaskTimer(this, new AfkCheckTask(this), 100L, 100L);

        if (rewardsEnabled) {
            // One tick is 50 ms, so the default 5 minutes gives 300000 / 50 = 6000 ticks, and
            // anything below 20 ticks is raised to 20.
            long rewardIntervalTicks = rewardIntervalMillis / 50L;
            if (rewardIntervalTicks < 20) {
                 rewardIntervalTicks = 20;
                 getLogger().warning("Reward interval too short after conversion to ticks. Minimum 1 second (20 ticks) required.");
            }
            rewardTask = getServer().getScheduler().runTaskTimer(this, new RewardTask(this), rewardIntervalTicks, rewardIntervalTicks);
            // Minutes are logged using integer division of the millis, for example 300000 / 1000 /
            // 60 = 5.
            getLogger().info("Rewards system enabled. Rewarding AFK players every " + (rewardIntervalMillis / 1000 / 60) + " minutes.");
        } else {
             getLogger().info("Rewards system is disabled in config.");
        }

        if (actionBarEnabled) {
             // One second gives 1000 / 50 = 20 ticks, and the result is clamped so the period is
             // never below 1 tick.
             long actionBarIntervalTicks = actionBarUpdateIntervalMillis / 50L;
             if (actionBarIntervalTicks < 1) actionBarIntervalTicks = 1;
             actionBarTask = getServer().getScheduler().runTaskTimer(this, new ActionBarTask(this), actionBarIntervalTicks, actionBarIntervalTicks);
             getLogger().info("Action bar display for AFK players enabled.");
        } else {
             getLogger().info("Action bar display for AFK players is disabled.");
        }

        // The expansion is only constructed when PlaceholderAPI is loaded.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            boolean registered = new AfkPlaceholderExpansion(this).register();
            if (registered) {
                 getLogger().info("PlaceholderAPI expansion registered successfully!");
            } else {
                 getLogger().warning("Failed to register PlaceholderAPI expansion!");
            }
        } else {
             getLogger().info("PlaceholderAPI not found. AFK placeholders (%voidafk_...%) will not be available.");
        }

        // Gives players who are already online a fresh timestamp, so their idle time counts from
        // now.
        for (Player player : getServer().getOnlinePlayers()) {
            updateActivity(player);
        }

        getLogger().info("VoidAFK v" + getPluginMeta().getVersion() + " enabled! Monitoring players...");
    }

    @Override
    public void onDisable() {
        getLogger().info("VoidAFK v" + getPluginMeta().getVersion() + " disabled. See you!");
        // Each handle is null when its feature was disabled, hence the null checks before
        // cancelling.
        if (afkCheckTask != null && !afkCheckTask.isCancelled()) {
            afkCheckTask.cancel();
        }
        if (rewardTask != null && !rewardTask.isCancelled()) {
            rewardTask.cancel();
        }
         if (actionBarTask != null && !actionBarTask.isCancelled()) {
            actionBarTask.cancel();
        }
        // Loops over a snapshot because removeAfk removes players from the live set while the loop
        // runs.
        Set<Player> playersToCleanup = new HashSet<>(currentlyAfkPlayers);
        for (Player player : playersToCleanup) {
            if (player.isOnline()) {
                 removeAfk(player);
            }
        }
        lastActivity.clear();
        currentlyAfkPlayers.clear();
        afkStartTime.clear();
    }

    public void readConfig() {
        // The multiplication is done in long, so 60 becomes 60000; zero or a negative value gives
        // a result of 0 or less and falls back to 60000.
        int afkThresholdSeconds = getConfig().getInt("afk-threshold-seconds", 60);
        afkThresholdMillis = afkThresholdSeconds * 1000L;
        if (afkThresholdMillis <= 0) {
            getLogger().warning("Invalid afk-threshold-seconds in config. Must be positive. Using default 60 seconds.");
            afkThresholdMillis = 60000L;
        }

        // translateColors prepends this prefix to every player message.
        pluginPrefix = getConfig().getString("messages.prefix", "&3&lᴠᴏɪᴅ &b&lᴀꜰᴋ &7| ");
        playerAfkMessage = getConfig().getString("messages.player-afk", "&eYou are now marked as AFK.");
        playerUnafkMessage = getConfig().getString("messages.player-unafk", "&eYou are no longer AFK.");
        configReloadedMessage = getConfig().getString("messages.config-reloaded", "&aVoidAFK configuration reloaded!");
        noPermissionMessage = getConfig().getString("messages.no-permission", "&cYou do not have permission to use this command.");
        usageMessage = getConfig().getString("messages.usage", "&cUsage: &e/voidafk reload");

        particlesEnabled = getConfig().getBoolean("rewards.particles.enabled", true);
        if (particlesEnabled) {
            String particleTypeName = getConfig().getString("rewards.particles.type", "TOTEM");
             try {
                  // valueOf needs the exact constant name, so the value is uppercased first; an
                  // unknown name throws IllegalArgumentException and TOTEM is used instead.
                  particleType = Particle.valueOf(particleTypeName.toUpperCase());
             } catch (IllegalArgumentException e) {
                   getLogger().warning("Invalid particle type '" + particleTypeName + "' in config. Using default TOTEM.");
                   particleType = Particle.TOTEM;
             }
            particleCount = getConfig().getInt("rewards.particles.count", 100);
            particleOffsetX = getConfig().getDouble("rewards.particles.offset-x", 0.5);
            particleOffsetY = getConfig().getDouble("rewards.particles.offset-y", 1.0);
            particleOffsetZ = getConfig().getDouble("rewards.particles.offset-z", 0.5);
            particleExtra = getConfig().getDouble("rewards.particles.extra", 0.0);
        }

        soundEnabled = getConfig().getBoolean("rewards.sound.enabled", true);
         if (soundEnabled) {
             String soundTypeName = getConfig().getString("rewards.sound.type", "ENTITY_PLAYER_LEVELUP");
              try {
                  soundType = Sound.valueOf(soundTypeName.toUpperCase());
              } catch (IllegalArgumentException e) {
                   getLogger().warning("Invalid sound type '" + soundTypeName + "' in config. Using default ENTITY_PLAYER_LEVELUP.");
                   soundType = Sound.ENTITY_PLAYER_LEVELUP;
              }
             // The config stores doubles, which are narrowed to the float values that the sound
             // API uses.
             soundVolume = (float) getConfig().getDouble("rewards.sound.volume", 1.0);
             soundPitch = (float) getConfig().getDouble("rewards.sound.pitch", 1.0);
         }

        rewardsEnabled = getConfig().getBoolean("rewards.enabled", true);
        int rewardIntervalMinutes = getConfig().getInt("rewards.reward-interval-minutes", 5);
        // The multiplication is done as int first and then by 1000L, so 5 becomes 300 and then
        // 300000; zero or a negative value drops below 1000 and resets to 5 minutes.
        rewardIntervalMillis = rewardIntervalMinutes * 60 * 1000L;
        if (rewardIntervalMillis < 1000) {
            getLogger().warning("Invalid reward-interval-minutes in config. Must be at least 1 minute. Using default 5 minutes.");
            rewardIntervalMillis = 5 * 60 * 1000L;
        }
        rewardCommandTemplate = getConfig().getString("rewards.command", "eco give %player% 100");
        rewardMessage = getConfig().getString("rewards.message", "&aYou received a reward for being AFK!");
        rewardCommandSetMessage = getConfig().getString("messages.reward-command-set", "&aReward command template updated to: &f%command%");
        rewardCommandUsageMessage = getConfig().getString("messages.reward-command-usage", "&cUsage: /<command> reward <command_template>");

        actionBarEnabled = getConfig().getBoolean("actionbar.enabled", true);
        int actionBarUpdateIntervalSeconds = getConfig().getInt("actionbar.update-interval-seconds", 1);
        // Only whole seconds can be configured, so 1 gives 1000 and 0 gives 0, which is below 50
        // and resets to 1000.
        actionBarUpdateIntervalMillis = actionBarUpdateIntervalSeconds * 1000L;
        if (actionBarUpdateIntervalMillis < 50) {
            getLogger().warning("Invalid actionbar.update-interval-seconds in config. Minimum 0.05 seconds (1 tick). Using 1 second.");
            actionBarUpdateIntervalMillis = 1000L;
        }
        afkActionBarMessage = getConfig().getString("messages.afk-actionbar", "&bYou are AFK for &7%time%");
    }

    /**
     * A null or empty message returns just the coloured prefix. The & codes are translated after
     * the prefix is joined on, so codes in both parts apply; for example, prefix "&7| " and "&eHi"
     * become "§7| §eHi".
     */
    public String translateColors(String message) {
        if (message == null || message.isEmpty()) {
            return ChatColor.translateAlternateColorCodes('&', pluginPrefix != null ? pluginPrefix : "");
        }
        String messageWithPrefix = (pluginPrefix != null ? pluginPrefix : "") + message;
        return ChatColor.translateAlternateColorCodes('&', messageWithPrefix);
    }

    /**
     * Always updates the in-memory template. When saveToConfig is true, it also writes
     * rewards.command to the config file, so a later readConfig loads the same value again.
     */
    public void setRewardCommandTemplate(String newCommandTemplate, boolean saveToConfig) {
         this.rewardCommandTemplate = newCommandTemplate;
         if (saveToConfig) {
             getConfig().set("rewards.command", newCommandTemplate);
             saveConfig();
         }
    }

    /**
     * Fractional seconds are dropped. For example, 125000 ms gives 125 s, which is 2 minutes and 5
     * seconds; 60000 gives "1 minute"; and 5000 gives "5 seconds".
     */
    public String formatDuration(long durationMillis) {
        if (durationMillis < 1000) {
             return "less than a second";
        }
        long totalSeconds = durationMillis / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;

        StringBuilder formatted = new StringBuilder();
        if (minutes > 0) {
             formatted.append(minutes).append(minutes == 1 ? " minute" : " minutes");
        }
        if (seconds > 0) {
             if (minutes > 0) {
                 formatted.append(" and ");
             }
             formatted.append(seconds).append(seconds == 1 ? " second" : " seconds");
        }
        return formatted.toString();
    }


    /**
     * For an offline player it drops the lastActivity and AFK-set entries instead of recording
     * anything. Otherwise it stamps the current time and, if the player was AFK, ends that state,
     * which sends the unAFK message.
     */
    public void updateActivity(Player player) {
        if (!player.isOnline()) {
             lastActivity.remove(player);
             currentlyAfkPlayers.remove(player);
             return;
        }
        lastActivity.put(player, System.currentTimeMillis());
        if (isAfk(player)) {
            removeAfk(player);
        }
    }

    /**
     * A player with no timestamp is stamped now and reported as not AFK, so they must then stay
     * idle for a full threshold. With a 60000 ms threshold, a last activity exactly 60000 ms ago
     * already counts as AFK.
     */
    public boolean shouldBeAfk(Player player) {
         if (!player.isOnline()) return false;
        if (!lastActivity.containsKey(player)) {
             updateActivity(player);
             return false;
        }
        long lastTime = lastActivity.get(player);
        return System.currentTimeMillis() - lastTime >= afkThresholdMillis;
    }

    /**
     * As a side effect, it removes offline players from the AFK set.
     */
    public boolean isAfk(Player player) {
         if (!player.isOnline()) {
             currentlyAfkPlayers.remove(player);
             return false;
         }
        return currentlyAfkPlayers.contains(player);
    }

    /**
     * Only the first call records the start time and sends the message; later calls while the
     * player is already AFK change nothing.
     */
    public void setAfk(Player player) {
         if (!player.isOnline()) return;
        if (!isAfk(player)) {
             currentlyAfkPlayers.add(player);
             afkStartTime.put(player, System.currentTimeMillis());
             player.sendMessage(translateColors(playerAfkMessage));
        }
    }

    /**
     * The %time% token in the unAFK message is replaced with the formatted duration since setAfk,
     * or with "a while" when no start time is stored. A message without the token is sent
     * unchanged.
     */
    public void removeAfk(Player player) {
         if (!player.isOnline()) return;
        if (isAfk(player)) {
             currentlyAfkPlayers.remove(player);
             String finalUnafkMessage = playerUnafkMessage;
             if (afkStartTime.containsKey(player)) {
                  long startTime = afkStartTime.remove(player);
                  long durationMillis = System.currentTimeMillis() - startTime;
                  String formattedTime = formatDuration(durationMillis);
                  finalUnafkMessage = finalUnafkMessage.replace("%time%", formattedTime);
             } else {
                  finalUnafkMessage = finalUnafkMessage.replace("%time%", "a while");
             }
             player.sendMessage(translateColors(finalUnafkMessage));
        }
    }

     /**
      * Returns the live map rather than a copy, so callers can change the plugin's state through
      * it.
      */
     public Map<Player, Long> getLastActivityMap() {
         return lastActivity;
     }

     /**
      * Also the live set, so any removal here ends a player's AFK state without sending a message.
      */
     public Set<Player> getCurrentlyAfkPlayersSet() {
         return currentlyAfkPlayers;
     }
}
