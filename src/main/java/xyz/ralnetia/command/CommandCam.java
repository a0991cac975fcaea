/*
 * Handles /cam for players only. After a permission check taken from config.yml, the first
 * argument and the argument count pick a branch. The branches create, delete, list or inspect
 * cinematics, edit their points and options, or start and stop playback for the sender. Each
 * lookup walks the plugin's shared cinematic list and compares names ignoring case. Changes stay
 * in that list until the plugin saves it on disable, except delete, which also clears the
 * cinematic's section in the cinematics config at once. Any unmatched argument pattern prints the
 * usage list.
 */
package xyz.ralnetia.command;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import xyz.ralnetia.EvoCamPlugin;
import xyz.ralnetia.cinematic.Cinematic;
import xyz.ralnetia.cinematic.Point;

public class CommandCam implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender commandSender, Command cmd, String label, String[] args) {
        if (!(commandSender instanceof Player)) {
            commandSender.sendMessage("This command can only be used by players");
            return true;
        }
        Player player = ((Player) commandSender);
        EvoCamPlugin camPlugin = EvoCamPlugin.getInstance();
        // The node name is read from config.yml on every call, so a reload changes it.
        if (!player.hasPermission(camPlugin.getConfig().getString("permission"))) {
            player.sendMessage(EvoCamPlugin.PREFIX + ChatColor.translateAlternateColorCodes('&', camPlugin.getConfig().getString("no-permission-message")));
            return true;
        }
        // Names are unique ignoring case, so "Intro" is refused when "intro" exists; a new
        // cinematic starts with no points and no options.
        if (args.length == 2 && args[0].equalsIgnoreCase("create")) {
            for (Cinematic cinematic : camPlugin.getCinematics()) {
                if (cinematic.getName().equalsIgnoreCase(args[1])) {
                    player.sendMessage(EvoCamPlugin.PREFIX + "This cinematic already exists.");
                    return true;
                }
            }
            Cinematic cinematic = new Cinematic(args[1]);
            camPlugin.getCinematics().add(cinematic);
            player.sendMessage(EvoCamPlugin.PREFIX + "Cinematic §a" + cinematic.getName() + "§7 has been created.");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("delete")) {
            // Iterates a copy because the match is removed from the live list. Nulling the config
            // key matters because saving writes only cinematics still in the list, so otherwise
            // the deleted one would stay in the file and load again.
            for (Cinematic cinematic : new ArrayList<>(camPlugin.getCinematics())) {
                if (cinematic.getName().equalsIgnoreCase(args[1])) {
                    camPlugin.getCinematics().remove(cinematic);
                    camPlugin.getCinematicConfig().set(cinematic.getName(), null);
                    player.sendMessage(EvoCamPlugin.PREFIX + "Cinematic §a" + cinematic.getName() + "§7 has been deleted.");
                    return true;
                }
            }
            player.sendMessage(EvoCamPlugin.PREFIX + "This cinematic does not exist.");
        } else if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // Goes through the plugin's reloadConfig override, which re-reads config.yml and
            // rebuilds PREFIX; the cinematic list is left as it is.
            camPlugin.reloadConfig();
            player.sendMessage(EvoCamPlugin.PREFIX + "You reloaded the config.");
        } else if (args.length == 1 && args[0].equalsIgnoreCase("options")) {
            player.sendMessage(EvoCamPlugin.PREFIX + "Valid options for a cinematic:");
            player.sendMessage(EvoCamPlugin.PREFIX + "§aOption name §8/ §bParameter type");
            // Shows each registered option with the simple name of its stored type, for example
            // fadein as Integer and showtitle as Boolean.
            for (String option : Cinematic.getCinematicOptions().keySet()) {
                player.sendMessage(" §8» §a" + option + " §8▰§7▱ §b" + Cinematic.getCinematicOptions().get(option).getKey().getSimpleName());
            }
        } else if (args.length == 1 && args[0].equalsIgnoreCase("stop")) {
            // Ends the first cinematic whose viewer map holds the sender; end restores the game
            // mode and cancels the timer.
            for (Cinematic cinematic : camPlugin.getCinematics()) {
                if (cinematic.getViewerData().containsKey(player.getUniqueId())) {
                    cinematic.end(player);
                    player.sendMessage(EvoCamPlugin.PREFIX + "Animation stopped.");
                    return false;
                }
            }
            player.sendMessage(EvoCamPlugin.PREFIX + "You are not in a cinematic scene.");
        } else if (args.length == 3 && args[0].equalsIgnoreCase("start")) {
            // A player may view only one cinematic at a time, so any existing viewer entry blocks
            // a new start.
            for (Cinematic cinematic : camPlugin.getCinematics()) {
                if (cinematic.getViewerData().containsKey(player.getUniqueId())) {
                    player.sendMessage(EvoCamPlugin.PREFIX + "You are already playing an cinematic.");
                    return false;
                }
            }
            for (Cinematic cinematic : new ArrayList<>(camPlugin.getCinematics())) {
                if (cinematic.getName().equalsIgnoreCase(args[1])) {
                    // An empty path is refused before play would switch the player's game mode.
                    if (cinematic.getLocations().size() == 0) {
                        player.sendMessage(EvoCamPlugin.PREFIX + "You need to set at least one point for traveling.");
                        return false;
                    }
                    // Integer.parseInt runs before play is entered, so a value such as "ten"
                    // leaves the player untouched and only shows the error.
                    try {
                        cinematic.play(player, Integer.parseInt(args[2]));
                        player.sendMessage(EvoCamPlugin.PREFIX + "Cinematic §a" + cinematic.getName() + "§7 is now playing.");
                    } catch (NumberFormatException e) {
                        player.sendMessage(EvoCamPlugin.PREFIX + "Please enter a valid second amount.");
                    }
                    return true;
                }
            }
            player.sendMessage(EvoCamPlugin.PREFIX + "This cinematic does not exist.");
        } else if (args.length == 3 && args[0].equalsIgnoreCase("add")) {
            for (Cinematic cinematic : new ArrayList<>(camPlugin.getCinematics())) {
                if (cinematic.getName().equalsIgnoreCase(args[1])) {
                    try {
                        Location playerLoc = player.getLocation();
                        // The point takes the sender's position and view plus the parsed tilt.
                        // parseFloat runs before addPoint, so a bad tilt adds nothing. The
                        // reported number is the new size, which is the 1-based index of the added
                        // point: a third point prints #3.
                        cinematic.addPoint(new Point(playerLoc.getWorld(), playerLoc.getX(), playerLoc.getY(), playerLoc.getZ(), playerLoc.getYaw(), playerLoc.getPitch(), Float.parseFloat(args[2])));
                        player.sendMessage(EvoCamPlugin.PREFIX + "Point §a#" + cinematic.getLocations().size() + "§7 has been added.");
                    } catch (NumberFormatException e) {
                        player.sendMessage(EvoCamPlugin.PREFIX + "Please enter a valid tilt amount.");
                    }
                    return true;
                }
            }
            player.sendMessage(EvoCamPlugin.PREFIX + "This cinematic does not exist.");
        } else if (args.length == 4 && args[0].equalsIgnoreCase("set")) {
            for (Cinematic cinematic : new ArrayList<>(camPlugin.getCinematics())) {
                if (cinematic.getName().equalsIgnoreCase(args[1])) {
                    try {
                        Location playerLoc = player.getLocation();
                        // The index is 1-based for players, so "1" replaces the first point. "0"
                        // or any number past the end makes setPoint throw
                        // IndexOutOfBoundsException. That case and a bad number in either the
                        // index or the tilt all print the same index message.
                        int pointIndex = Integer.parseInt(args[2]);
                        cinematic.setPoint(pointIndex - 1, new Point(playerLoc.getWorld(), playerLoc.getX(), playerLoc.getY(), playerLoc.getZ(), playerLoc.getYaw(), playerLoc.getPitch(), Float.parseFloat(args[3])));
                        player.sendMessage(EvoCamPlugin.PREFIX + "Point §a#" + pointIndex + "§7 has been set.");
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        player.sendMessage(EvoCamPlugin.PREFIX + "Please enter a valid point index.");
                    }
                    return true;
                }
            }
            player.sendMessage(EvoCamPlugin.PREFIX + "This cinematic does not exist.");
        } else if (args.length == 3 && args[0].equalsIgnoreCase("remove")) {
            for (Cinematic cinematic : new ArrayList<>(camPlugin.getCinematics())) {
                if (cinematic.getName().equalsIgnoreCase(args[1])) {
                    try {
                        int pointIndex = Integer.parseInt(args[2]);
                        // Uses the same 1-based index: with three points, "3" removes the last one
                        // and "4" lands in the catch.
                        cinematic.remove( pointIndex - 1);
                        player.sendMessage(EvoCamPlugin.PREFIX + "Point §a#" + pointIndex + "§7 has been removed.");
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        player.sendMessage(EvoCamPlugin.PREFIX + "Please enter a valid point index.");
                    }
                    return true;
                }
            }
            player.sendMessage(EvoCamPlugin.PREFIX + "This cinematic does not exist.");
        } else if (args.length == 1 && args[0].equalsIgnoreCase("list")) {
            if (camPlugin.getCinematics().size() > 0) {
                // Each name is followed by a separator, so "intro" and "outro" give "§aintro§8,
                // §aoutro§8, §a".
                String message = "§a";
                for (Cinematic cinematic : new ArrayList<>(camPlugin.getCinematics())) {
                    message += cinematic.getName() + "§8, §a";
                }
                player.sendMessage(EvoCamPlugin.PREFIX + "List§8:");
                player.sendMessage(EvoCamPlugin.PREFIX + message);
            } else {
                player.sendMessage(EvoCamPlugin.PREFIX + "There are currently no cinematics.");
            }
        } else if (args.length >= 4 && args[0].equalsIgnoreCase("option")) {
            for (Cinematic cinematic : new ArrayList<>(camPlugin.getCinematics())) {
                if (cinematic.getName().equalsIgnoreCase(args[1])) {
                    // The option name is lowercased to match the registry's lowercase keys. The
                    // value is all remaining words, so "/cam option intro title &6Welcome home"
                    // gives "&6Welcome home".
                    String option = args[2].toLowerCase();
                    String value = getArgs(3, args);
                    // An unknown name prints the option help and returns without touching the
                    // cinematic.
                    if (!Cinematic.getCinematicOptions().containsKey(option)) {
                        player.sendMessage(EvoCamPlugin.PREFIX + "Options§8:");
                        player.sendMessage(" §8» §7gamemode <gamemode>");
                        player.sendMessage(" §8» §7fadein <seconds>");
                        player.sendMessage(" §8» §7title <title>");
                        player.sendMessage(" §8» §7subtitle <subtitle>");
                        player.sendMessage(" §8» §7showtitle <true:false>");
                        return true;
                    }
                    // setOption returns false when the conversion fails. The value is stored raw;
                    // colour codes are translated here only for the confirmation, and again when
                    // play sends the text.
                    if (cinematic.setOption(option, value))
                        player.sendMessage(EvoCamPlugin.PREFIX + "Option §a" + option + "§7 has been set to §a" + ChatColor.translateAlternateColorCodes('&', value) + "§7.");
                    else
                        player.sendMessage(EvoCamPlugin.PREFIX + "Invalid value parameter for option §a" + option + "§7.");
                    return true;
                }
            }
            player.sendMessage(EvoCamPlugin.PREFIX + "This cinematic does not exist.");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("info")) {
            // Unlike the other branches, this one does not stop at the first match, and it prints
            // nothing when no name matches.
            for (Cinematic cinematic : new ArrayList<>(camPlugin.getCinematics())) {
                if (cinematic.getName().equalsIgnoreCase(args[1])) {
                    player.sendMessage("§8§m=-=-=-=-=-=-=-=-=-=-=-=-=-=");
                    player.sendMessage(EvoCamPlugin.PREFIX + "§7Info's about §a" + cinematic.getName());
                    player.sendMessage("§8 ");
                    player.sendMessage(" §8» §7Points: §a" + cinematic.getLocations().size());
                    player.sendMessage(" §8» §7Options:");
                    for (String option : Cinematic.getCinematicOptions().keySet()) {
                        // hasOption guards getOption, which throws for an unset option.
                        player.sendMessage(" §8» §7» " + option + "§8: §a" + (cinematic.hasOption(option) ? ChatColor.translateAlternateColorCodes('&', cinematic.getOption(option).toString()) : "§cNot set"));
                    }
                    player.sendMessage("§8 ");
                    player.sendMessage("§8§m=-=-=-=-=-=-=-=-=-=-=-=-=-=");
                }
            }
        } else {
            player.sendMessage(EvoCamPlugin.PREFIX + "Commands§8:");
            player.sendMessage(" §8» §7/cam create <Cinematic>");
            player.sendMessage(" §8» §7/cam delete <Cinematic>");
            player.sendMessage(" §8» §7/cam start <Cinematic> <Seconds>");
            player.sendMessage(" §8» §7/cam stop");
            player.sendMessage(" §8» §7/cam set <Cinematic> <Point-Index> <Tilt>");
            player.sendMessage(" §8» §7/cam remove <Cinematic> <Point-index>");
            player.sendMessage(" §8» §7/cam add <Cinematic> <Tilt>");
            player.sendMessage(" §8» §7/cam option <Cinematic> <Option> <Value>");
            player.sendMessage(" §8» §7/cam options");
            player.sendMessage(" §8» §7/cam list");
            player.sendMessage(" §8» §7/cam reload");
        }
        return false;
    }

    // Joins args from index off onward with spaces (appends a space to each arg in place)
    private String getArgs(int off, String[] args) {
        String joined = "";
        for (int i = off; i < args.length; i++) {
            joined += (args[i] += " ");
        }
        joined = joined.trim();
        return joined;
    }
}
