/*
 * Wraps a ServerCommand as a server command so it can be put in the command map: the constructor
 * copies its name and aliases, and execute checks the permission before delegating to it.
 */
package eu.torvirix.api.command;

import eu.torvirix.ezselector.config.Config;

import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;

public class ServerExecutor extends BukkitCommand {
	
	private ServerCommand cmd;

	public ServerExecutor(ServerCommand cmd) {
		
		super(cmd.getName());
		this.cmd = cmd;
		
		if (cmd.getAliases() != null) setAliases(cmd.getAliases());
		
	}

	@Override
	public boolean execute(CommandSender sender, String commandLabel, String[] args) {

		// A null permission lets every sender run the command.
		if (cmd.getPermission() != null) {
			
			if (!sender.hasPermission(cmd.getPermission())) { 
				
				sender.sendMessage(Config.MESSAGES0NO_PERMISSION);
				return true;
				
			}
			
		}
		
		cmd.execute(sender, args);
		
		// Returns true in both cases, whether the sender was refused or the command ran.
		return true;
	}

}
