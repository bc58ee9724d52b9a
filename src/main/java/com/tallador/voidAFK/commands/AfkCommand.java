/*
 * Handles the plugin's command, which has two subcommands. "reload" re-reads the configuration,
 * and "reward" replaces the reward command template with the words typed after it. Each subcommand
 * first requires op or its own permission node. Anything else, including no arguments, shows the
 * usage message. Tab completion uses the same permission checks, so it only suggests subcommands
 * the sender could run.
 */
package com.tallador.voidAFK.commands;

import com.tallador.voidAFK.VoidAFK;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class AfkCommand implements CommandExecutor, TabCompleter {

    private final VoidAFK plugin;

    public AfkCommand(VoidAFK plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0) {
            // Handle 'reload' subcommand
            if (args[0].equalsIgnoreCase("reload")) {
                // Op status alone is enough; otherwise the sender needs voidafk.reload, and a
                // denied sender gets the no-permission message with nothing reloaded.
                if (!sender.isOp() && !sender.hasPermission("voidafk.reload")) {
                    sender.sendMessage(plugin.translateColors(plugin.noPermissionMessage));
                    return true;
                }
                // The config file is reloaded from disk before readConfig runs, so readConfig
                // works from the refreshed file contents.
                plugin.reloadConfig();
                plugin.readConfig(); // Reload configuration values
                sender.sendMessage(plugin.translateColors(plugin.configReloadedMessage));
                return true;
            }

            // Handle 'reward' subcommand
            if (args[0].equalsIgnoreCase("reward")) {
                 // The same op-or-permission rule applies here, using the voidafk.reward node
                 // instead.
                 if (!sender.isOp() && !sender.hasPermission("voidafk.reward")) {
                    sender.sendMessage(plugin.translateColors(plugin.noPermissionMessage));
                    return true;
                 }

                 // Every argument after "reward" is joined with single spaces, and trim removes
                 // the trailing space. For example, "/afk reward give %player% diamond 1" yields
                 // the template "give %player% diamond 1".
                 if (args.length > 1) {
                    StringBuilder newCommandBuilder = new StringBuilder();
                    for (int i = 1; i < args.length; i++) {
                        newCommandBuilder.append(args[i]).append(" ");
                    }
                    String newCommandTemplate = newCommandBuilder.toString().trim();

                    // A template without %player% is rejected before anything is stored, because
                    // the reward could not be aimed at a player.
                    if (!newCommandTemplate.contains("%player%")) {
                         sender.sendMessage(plugin.translateColors("Error: Reward command template must contain the %player% placeholder." ));
                         return true;
                    }

                     plugin.setRewardCommandTemplate(newCommandTemplate, true);
                     // The confirmation echoes the stored template in place of %command%.
                     String confirmMessage = plugin.rewardCommandSetMessage.replace("%command%", newCommandTemplate);
                     sender.sendMessage(plugin.translateColors(confirmMessage));
                 } else {
                     // "reward" with no further words shows usage, with "<command>" replaced by
                     // the label actually typed, so an alias appears as used.
                     String usageMessage = plugin.rewardCommandUsageMessage.replace("<command>", label);
                     sender.sendMessage(plugin.translateColors(usageMessage));
                 }
                 return true;
            }
        }

        // Fallback: Show usage message
        sender.sendMessage(plugin.translateColors(plugin.usageMessage));
        return true; // Return true to prevent default help message
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> completions = new ArrayList<>();

        // These checks match the ones in onCommand, so a sender is never offered a subcommand it
        // would be refused.
        boolean canReload = sender.isOp() || sender.hasPermission("voidafk.reload");
        boolean canReward = sender.isOp() || sender.hasPermission("voidafk.reward");

        // First argument suggestions
        if (args.length == 1) {
            // Matching is a case-insensitive prefix test: "RE" offers both reload and reward,
            // "rel" only reload, and an empty argument offers every permitted subcommand.
            String search = args[0].toLowerCase();
            List<String> possibleArgs = new ArrayList<>();
            if (canReload) possibleArgs.add("reload");
            if (canReward) possibleArgs.add("reward");

            for (String arg : possibleArgs) {
                if (arg.toLowerCase().startsWith(search)) {
                    completions.add(arg);
                }
            }
        }
        // Second argument suggestions
        else if (args.length == 2) {
            // A second argument only gets a hint after "reward" for a permitted sender. The hint
            // appears while the typed text is empty or a prefix of it, such as "<".
            if (args[0].equalsIgnoreCase("reward") && canReward) {
                 String search = args[1].toLowerCase();
                 List<String> possibleSecondArgs = new ArrayList<>();
                 // Suggest a placeholder
                 possibleSecondArgs.add("<command_without_/>");

                 for (String arg : possibleSecondArgs) {
                     if (arg.toLowerCase().startsWith(search)) {
                         completions.add(arg);
                     }
                 }
            }
        }

        // Return suggestions
        return completions;
    }
}
