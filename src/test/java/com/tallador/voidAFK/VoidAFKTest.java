/*
 * Runs the VoidAFK plug-in end to end inside the test Server, with a fresh Server and a fresh
 * plugins folder for every test. Each test drives the plug-in with console lines and scheduler
 * ticks. Idleness is faked by back-dating a player's entry in the last-activity map instead of
 * waiting. Outcomes are read back from the lines that players and the console received.
 */
package com.tallador.voidAFK;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in as the stand-in server does: loaded from plugin.yml, players joining, ticks, console lines. */
class VoidAFKTest {

    /**
     * JUnit gives each test its own empty directory, so a config.yml written or edited by one test
     * never reaches the next.
     */
    @TempDir
    File pluginsFolder;
    Server server;
    VoidAFK plugin;

    @BeforeEach
    void start() throws Exception {
        // Must come before load: the Server constructor points Bukkit's static server at itself
        // and installs PlaceholderAPI, and registering the placeholder expansion relies on both.
        server = new Server();
        plugin = (VoidAFK) JavaPlugin.load(server, pluginsFolder);
    }

    Player join(String name) {
        server.line("join " + name);
        return server.getPlayer(name);
    }

    /** Back-dates the player's last activity, then lets the 100-tick AFK check run. */
    void idle(Player player, long seconds) {
        plugin.getLastActivityMap().put(player, System.currentTimeMillis() - seconds * 1000);
        server.tick(100);
    }

    Player afkPlayer(String name) {
        Player player = join(name);
        idle(player, 60);
        assertTrue(plugin.isAfk(player));
        return player;
    }

    static boolean got(Player player, String text) {
        return player.received.stream().anyMatch(line -> line.contains(text));
    }

    void setConfigAndReload(String path, Object value) {
        // Saved to disk before the reload line, because reload rereads config.yml from the file
        // rather than keeping this in-memory edit.
        plugin.getConfig().set(path, value);
        plugin.saveConfig();
        server.line("voidafk reload");
    }

    @Test
    void enableWritesConfigStartsEverythingAndDisableBringsPlayersBack() {
        assertTrue(new File(pluginsFolder, "VoidAFK/config.yml").isFile());
        assertTrue(server.console.contains("[INFO] [VoidAFK] PlaceholderAPI expansion registered successfully!"));
        assertTrue(server.getPluginCommand("vafk") != null);
        Player steve = afkPlayer("Steve");

        server.disable();
        assertTrue(steve.received.get(steve.received.size() - 1).contains("You are no longer AFK."));
        int received = steve.received.size();
        idle(steve, 60);
        // 7000 ticks is 350 seconds at 20 ticks a second, which is past the 6000-tick reward
        // interval, so any task still running after disable would have added lines.
        server.tick(7000);
        assertEquals(received, steve.received.size());
    }

    @Test
    void enableWithoutPlaceholderApiLogsItAndTracksPlayersAlreadyOnline() throws Exception {
        server = new Server();
        // The constructor installed PlaceholderAPI, so it is removed here, and Alex joins before
        // the plug-in loads; enabling must then log the missing dependency and still track Alex.
        server.getPluginManager().plugins.clear();
        server.line("join Alex");
        plugin = (VoidAFK) JavaPlugin.load(server, pluginsFolder);
        assertTrue(server.console.stream().anyMatch(line -> line.contains("PlaceholderAPI not found.")));
        assertTrue(plugin.getLastActivityMap().containsKey(server.getPlayer("Alex")));
    }

    @Test
    void idlePlayerIsMarkedAfkAtTheThreshold() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        // 59,000 ms is one second short of the 60-second threshold, so Alex stays active while
        // Steve, at 60 seconds, is marked.
        plugin.getLastActivityMap().put(alex, System.currentTimeMillis() - 59_000);
        idle(steve, 60);
        assertTrue(got(steve, "You are now marked as AFK."));
        assertFalse(plugin.isAfk(alex));
    }

    @Test
    void activityBringsAfkPlayerBackAndQuitDropsTracking() {
        setConfigAndReload("messages.player-unafk", "Back after %time%");
        Player steve = afkPlayer("Steve");
        // 90,500 ms is 90 whole seconds, shown as 1 minute and 30 seconds; the trailing half
        // second is dropped.
        plugin.afkStartTime.put(steve, System.currentTimeMillis() - 90_500);
        server.line("move Steve");
        assertTrue(got(steve, "Back after 1 minute and 30 seconds"));
        for (String action : List.of("chat Steve hi", "cmd Steve voidafk", "interact Steve")) {
            // Idling again before each action puts Steve back into AFK, so each kind of activity
            // has to clear it on its own.
            idle(steve, 60);
            assertTrue(plugin.isAfk(steve));
            server.line(action);
            assertFalse(plugin.isAfk(steve), action);
        }
        idle(steve, 60);
        server.line("quit Steve");
        assertFalse(plugin.getLastActivityMap().containsKey(steve) || plugin.afkStartTime.containsKey(steve)
                || plugin.getCurrentlyAfkPlayersSet().contains(steve));
        assertFalse(plugin.isAfk(join("Steve")));
    }

    @Test
    void afkPlayerSeesAfkTimeOnActionBar() {
        Player steve = afkPlayer("Steve");
        server.tick(20);
        assertTrue(steve.received.stream().anyMatch(line -> line.startsWith("actionbar: ") && line.contains("You are AFK for ")));
    }

    @Test
    void afkPlayerIsRewardedEachInterval() {
        Player steve = afkPlayer("Steve");
        Player alex = join("Alex");
        // 6000 ticks is 300 seconds, the default reward interval of 300,000 ms. Alex joined later
        // and was never AFK, so no reward reaches him.
        server.tick(6000);
        assertTrue(server.console.contains("CONSOLE issued server command: /eco give Steve 100"));
        assertTrue(got(steve, "sound: ENTITY_PLAYER_LEVELUP") && got(steve, "particle: 100 TOTEM"));
        assertTrue(got(steve, "You received a reward for being AFK!"));
        assertFalse(got(alex, "You received a reward"));
    }

    @Test
    void reloadRereadsConfigFromDisk() throws Exception {
        File config = new File(pluginsFolder, "VoidAFK/config.yml");
        // Edits the file behind the plug-in's back, so 'New usage' can only appear if reload
        // really rereads it from disk.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("&cUsage: &e/voidafk reload", "New usage"));
        Player steve = join("Steve");
        server.line("op Steve");
        server.line("cmd Steve voidafk reload");
        assertTrue(got(steve, "VoidAFK configuration reloaded!"));
        server.line("cmd Steve voidafk");
        assertTrue(got(steve, "New usage"));
    }

    @Test
    void rewardTemplateIsSavedAndUsedAndUsageShowsTheTypedLabel() throws Exception {
        server.line("voidafk reward give %player% diamond 1");
        assertTrue(server.getConsoleSender().received.get(0).contains("Reward command template updated to: §fgive %player% diamond 1"));
        assertTrue(Files.readString(new File(pluginsFolder, "VoidAFK/config.yml").toPath()).contains("command: give %player% diamond 1"));
        afkPlayer("Steve");
        server.tick(6000);
        assertTrue(server.console.contains("CONSOLE issued server command: /give Steve diamond 1"));

        // Typed under the vafk alias, so the usage text must echo the label the sender used.
        server.line("vafk reward");
        assertTrue(server.getConsoleSender().received.stream().anyMatch(line -> line.contains("Usage: /vafk reward <command_template>")));
    }

    @Test
    void rewardTemplateWithoutPlayerPlaceholderIsRefused() {
        server.line("voidafk reward give Steve diamond 1");
        assertTrue(server.getConsoleSender().received.get(0).contains("must contain the %player% placeholder"));
        assertEquals("eco give %player% 100", plugin.rewardCommandTemplate);
    }

    @Test
    void bareOrUnknownSubcommandShowsUsage() {
        Player steve = join("Steve");
        server.line("cmd Steve voidafk");
        server.line("cmd Steve voidafk what");
        assertEquals(2, steve.received.stream().filter(line -> line.contains("Usage: §e/voidafk reload")).count());
    }

    @Test
    void commandsWithoutPermissionAreRefusedAndPermissionNodesGrantThem() {
        Player steve = join("Steve");
        server.line("cmd Steve voidafk reload");
        server.line("cmd Steve voidafk reward give %player% diamond 1");
        assertEquals(2, steve.received.stream().filter(line -> line.contains("You do not have permission")).count());
        // Both refused subcommands left the default template unchanged; granting only the
        // voidafk.reload node then admits reload.
        assertEquals("eco give %player% 100", plugin.rewardCommandTemplate);
        server.line("perm Steve voidafk.reload");
        server.line("cmd Steve voidafk reload");
        assertTrue(got(steve, "VoidAFK configuration reloaded!"));
    }

    @Test
    void tabCompletionOffersPermittedSubcommands() {
        Player steve = join("Steve");
        // Completions are filtered by permission and by the typed prefix: none with no rights,
        // only reload with its node after 're', and both once op.
        assertEquals(List.of(), server.tabComplete(steve, "voidafk "));
        server.line("perm Steve voidafk.reload");
        assertEquals(List.of("reload"), server.tabComplete(steve, "voidafk re"));
        server.line("op Steve");
        assertEquals(List.of("reload", "reward"), server.tabComplete(steve, "voidafk "));
        // The trailing space splits into an empty last argument, so the completer sees the
        // template position and offers its hint.
        assertEquals(List.of("<command_without_/>"), server.tabComplete(steve, "vafk reward "));
    }

    @Test
    void placeholdersShowAfkStateAndTime() {
        Player steve = join("Steve");
        server.line("papi Steve %voidafk_is_afk% %voidafk_afk_time%");
        // The console's last line is the replaced text; a just-joined player shows as not AFK with
        // 0 seconds.
        assertEquals("false 0 seconds", server.console.get(server.console.size() - 1));
        idle(steve, 60);
        // Set after idle, so the start time is 61,000 ms ago, giving 1 minute and 1 second; the
        // unknown placeholder comes back unchanged.
        plugin.afkStartTime.put(steve, System.currentTimeMillis() - 61_000);
        server.line("papi Steve %voidafk_is_afk% %voidafk_afk_time% %voidafk_unknown%");
        assertEquals("true 1 minute and 1 second %voidafk_unknown%", server.console.get(server.console.size() - 1));
    }

    @Test
    void readConfigFallsBackOnInvalidValues() {
        // Each bad value is saved and reloaded in turn, and afterwards every setting falls back:
        // TOTEM, ENTITY_PLAYER_LEVELUP and 300,000 ms. A zero threshold acts as 60 seconds, so 59
        // seconds idle stays active and 60 goes AFK.
        setConfigAndReload("rewards.particles.type", "nope");
        setConfigAndReload("rewards.sound.type", "nope");
        setConfigAndReload("rewards.reward-interval-minutes", 0);
        setConfigAndReload("afk-threshold-seconds", 0);
        assertEquals(Particle.TOTEM, plugin.particleType);
        assertEquals(Sound.ENTITY_PLAYER_LEVELUP, plugin.soundType);
        assertEquals(300_000L, plugin.rewardIntervalMillis);
        Player steve = join("Steve");
        idle(steve, 59);
        assertFalse(plugin.isAfk(steve));
        idle(steve, 60);
        assertTrue(plugin.isAfk(steve));
    }

    @Test
    void formatDurationSpellsOutMinutesAndSeconds() {
        // Anything under 1000 ms gets its own phrase. Units take singular or plural, and a zero
        // seconds part is left out, so 120,000 ms gives '2 minutes'.
        assertEquals("less than a second", plugin.formatDuration(999));
        assertEquals("1 second", plugin.formatDuration(1000));
        assertEquals("2 minutes", plugin.formatDuration(120_000));
        assertEquals("1 minute and 2 seconds", plugin.formatDuration(62_000));
    }
}
