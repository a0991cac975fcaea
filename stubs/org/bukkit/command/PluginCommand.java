// Stand-in for the Bukkit server API, not the real one: a command named in plugin.yml.
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        // With no executor set this throws; Bukkit defaults to the plugin.
        executor.onCommand(sender, this, label, args);
    }
}
