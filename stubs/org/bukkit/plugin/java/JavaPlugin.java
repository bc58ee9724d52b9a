// Stand-in for the Paper API's JavaPlugin and its loader: reads plugin.yml from the classpath, creates the main
// class, gives it plugins/<name>/ as data folder and config.yml there (UTF-8, SnakeYAML), and enables it.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginMeta meta;
    private File configFile;
    private FileConfiguration config;
    private Logger logger;

    /** Loads the plugin.yml on the classpath into the server and enables its main class. */
    @SuppressWarnings("unchecked")
    public static JavaPlugin load(Server server, File pluginsFolder) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = JavaPlugin.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.meta = new PluginMeta(yml);
        plugin.configFile = new File(new File(pluginsFolder, plugin.getName()), "config.yml");
        plugin.logger = Logger.getAnonymousLogger();
        plugin.logger.setUseParentHandlers(false);
        plugin.logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.print("[" + record.getLevel() + "] [" + plugin.getName() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
        commands.forEach((name, command) -> server.register(new PluginCommand(name, (List<String>) command.getOrDefault("aliases", List.of()))));
        server.getPluginManager().plugins.put(plugin.getName(), plugin);
        plugin.onEnable();
        return plugin;
    }

    @Override
    public String getName() {
        return meta.getName();
    }

    public PluginMeta getPluginMeta() {
        return meta;
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Returns the server's command of that name without Bukkit's check that this plugin owns it.
     */
    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        // If config.yml is not bundled, in is null and Files.copy throws NullPointerException,
        // where Bukkit's saveResource throws IllegalArgumentException.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            configFile.getParentFile().mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Reads only the file on disk, whereas Bukkit also sets the bundled config.yml as defaults, so
     * keys absent from the file have no default here.
     */
    public void reloadConfig() {
        config = new FileConfiguration();
        try {
            if (configFile.exists()) {
                config.load(configFile);
            }
        } catch (IOException e) {
            logger.severe("Cannot load " + configFile + ": " + e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.severe("Could not save config to " + configFile + ": " + e);
        }
    }
}
