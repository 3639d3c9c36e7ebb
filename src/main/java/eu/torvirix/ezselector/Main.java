/*
 * Plugin entry point: onEnable loads config and server data, loads and then enables modules, opens
 * an outgoing plugin channel, registers the player listener, starts a repeating async refresh task
 * and registers commands, logging each stage and the total time. onDisable disables the modules,
 * and getInstance returns null until onEnable has run.
 */
package eu.torvirix.ezselector;

import eu.torvirix.api.command.ServerCommand;
import eu.torvirix.api.command.ServerExecutor;
import eu.torvirix.ezselector.command.MenuCMD;
import eu.torvirix.ezselector.command.ReloadCMD;
import eu.torvirix.ezselector.config.Config;
import eu.torvirix.ezselector.data.ServersData;
import eu.torvirix.ezselector.listener.PlayerListener;
import eu.torvirix.ezselector.module.ModuleLoader;
import eu.torvirix.ezselector.runnable.ServerUpdater;

import java.lang.reflect.Field;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	  
	private static Main plugin;
  
	public static Main getInstance() {
  
		return plugin;
  
	}

	/**
	 * Reads the server's private commandMap field by reflection so that a command whose name comes
	 * from config can be added at runtime; any reflection failure is only printed, and the command
	 * is then left unregistered.
	 */
	public void registerCommand(ServerCommand cmd) {
		
		try {
			
			Field bukkitCommandMap = Bukkit.getServer().getClass().getDeclaredField("commandMap");
			bukkitCommandMap.setAccessible(true);
			SimpleCommandMap commandMap = (SimpleCommandMap) bukkitCommandMap.get(Bukkit.getServer());
			// The name is also passed as the fallback prefix, so the command answers to name:name
			// as well.
			commandMap.register(cmd.getName(), cmd.getName(), new ServerExecutor(cmd));
			
		} catch (NoSuchFieldException e1) {
			
			e1.printStackTrace();
			
		} catch (SecurityException e1) {
			
			e1.printStackTrace();
			
		} catch (IllegalArgumentException e) {
			
			e.printStackTrace();
			
		} catch (IllegalAccessException e) {
			
			e.printStackTrace();
			
		}
		
	}
	
	public void onDisable() {
	   
		(new ModuleLoader()).disableModules();
	   
	}
  	
	public void onEnable() {
	   
		// Set first so the steps below can reach the plugin through getInstance.
		plugin = this;

		long startTime = System.currentTimeMillis();
	  
		Bukkit.getLogger().log(Level.INFO, "[EzDynamicSelector] Loading files...");
	   
		// Must run before the command registration below, which reads the menu command name from
		// Config.
		Config.load();
		ServersData.load();
	   
		Bukkit.getLogger().log(Level.INFO, "[EzDynamicSelector] Loading modules...");
	   
		(new ModuleLoader()).loadModules();
	   
		Bukkit.getLogger().log(Level.INFO, "[EzDynamicSelector] Enabling modules...");
	   
		(new ModuleLoader()).enableModules();
	   
		Bukkit.getLogger().log(Level.INFO, "[EzDynamicSelector] Registering channels...");
	   
		Bukkit.getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
	   
		Bukkit.getLogger().log(Level.INFO, "[EzDynamicSelector] Adding events...");
	   
		Bukkit.getPluginManager().registerEvents(new PlayerListener(), this);
	   
		Bukkit.getLogger().log(Level.INFO, "[EzDynamicSelector] Starting refresh thread...");
	   
		// Runs off the main thread with no initial delay and then every 10 ticks, which is half a
		// second at the normal 20 ticks per second.
		Bukkit.getScheduler().runTaskTimerAsynchronously(this, new ServerUpdater(), 0L, 10L);
	   
		Bukkit.getLogger().log(Level.INFO, "[EzDynamicSelector] Registering commands...");
	   
		registerCommand(new MenuCMD(Config.COMMANDS0MENU_COMMAND));
		// This command is looked up by name, so it must be declared in the plugin's descriptor, or
		// getCommand returns null.
		getCommand("serversreload").setExecutor(new ReloadCMD());
	  
		Bukkit.getLogger().log(Level.INFO, "[EzDynamicSelector] Done! (" + (System.currentTimeMillis() - startTime) + "ms)");
	  
		new Metrics(this);
	  
	}
	
}
