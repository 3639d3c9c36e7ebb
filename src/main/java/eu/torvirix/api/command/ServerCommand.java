/*
 * Holds a command's name and its optional aliases and permission, and leaves the action to
 * subclasses through execute; ServerExecutor wraps an instance so the server can run it.
 */
package eu.torvirix.api.command;

import java.util.List;

import org.bukkit.command.CommandSender;

public abstract class ServerCommand {
	
	private String permission;
	private List<String> aliases;
	private String name;
	
	
	public ServerCommand(String name, List<String> aliases, String permission) {
		
		this.permission = permission;
		this.aliases = aliases;
		this.name = name;
		
	}
	
	/**
	 * Aliases and permission stay null here, which ServerExecutor reads as no aliases and no
	 * permission check.
	 */
	public ServerCommand(String name) {
		
		this.name = name;
		
	}
	
	public ServerCommand(String name, String permission) {
		
		this.name = name;
		this.permission = permission;
		
	}

	public ServerCommand(String name, List<String> aliases) {
		
		this.aliases = aliases;
		this.name = name;
		
	}


	public String getPermission() {
		
		return permission;
		
	}
	
	public List<String> getAliases() {
		
		return aliases;
		
	}
	
	public String getName() {
		
		return name;
		
	}

	public abstract void execute(CommandSender sender, String[] args);

}
