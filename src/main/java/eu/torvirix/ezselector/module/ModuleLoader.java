/*
 * Finds jar modules in the plugin's modules folder, reads each one's module.yml into a
 * description, loads the named main class through its own class loader and keeps the instances in
 * a static list. loadModules must run before enableModules and disableModules, which call onEnable
 * and onDisable on that list in load order. Nothing here clears the list, so a second loadModules
 * call adds the modules again.
 */
package eu.torvirix.ezselector.module;

import eu.torvirix.ezselector.Main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.lang.Validate;
import org.bukkit.plugin.InvalidDescriptionException;
import org.yaml.snakeyaml.error.YAMLException;

public class ModuleLoader {

    /**
     * Static, so every ModuleLoader instance works on this one list, and getModules hands out the
     * list itself rather than a copy.
     */
    private static List<ServerModule> modules = new ArrayList<>();

    /**
     * Opens the jar, requires a module.yml entry and parses it into a ModuleDescription. A missing
     * entry, an I/O error and a YAML error all turn into InvalidDescriptionException, and
     * Validate.notNull rejects a null file with IllegalArgumentException.
     */
    public ModuleDescription getModuleDescription(File jarFile) throws InvalidDescriptionException {
        Validate.notNull(jarFile);

        JarFile jar = null;
        InputStream stream = null;

        try {
            jar = new JarFile(jarFile);
            JarEntry entry = jar.getJarEntry("module.yml");

            if (entry == null) {
                throw new InvalidDescriptionException(new FileNotFoundException("[ServerSelectorPlus] Jar does not contain module.yml"));
            }

            stream = jar.getInputStream(entry);

            // The description is built before finally closes the stream and jar, so
            // ModuleDescription has to read everything it needs inside its constructor.
            return new ModuleDescription(stream);

        } catch (IOException ex) {
            throw new InvalidDescriptionException(ex);
        } catch (YAMLException ex) {
            throw new InvalidDescriptionException(ex);
        } finally {
            // Errors while closing are ignored, so they cannot replace the returned description or
            // the exception already on its way out.
            if (jar != null) {
                try {
                    jar.close();
                } catch (IOException e) {
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Calls onEnable in list order, with no catch, so an exception from one module stops the loop
     * and the modules after it are not enabled.
     */
    public void enableModules() {
        for (ServerModule m : modules) {
            m.onEnable();
        }
    }

    public void disableModules() {
        for (ServerModule m : modules) {
            m.onDisable();
        }
    }

    public static List<ServerModule> getModules() {
        return modules;
    }

    public void loadModules() {
        File modulesFolder = new File(Main.getInstance().getDataFolder(), "modules");

        // Creating the folder first lets listFiles below find an empty directory on a fresh
        // install.
        if (!modulesFolder.exists()) {
            modulesFolder.mkdirs();
        }
        for (File moduleFile : modulesFolder.listFiles()) {
            // Only plain files whose names end in lowercase .jar are tried.
            if ((!moduleFile.isDirectory()) && (moduleFile.getName().endsWith(".jar"))) {
                URLClassLoader loader = null;
                try {
                    // A bad description throws before any class loader exists, so finally has
                    // nothing to close for that jar.
                    ModuleDescription desc = getModuleDescription(moduleFile);
                    
                    System.out.println("[ServerSelectorPlus] Loading module: " + desc.getName() + " " + desc.getVersion());
                    
                    URL url = moduleFile.toURI().toURL();

                    // The parent is the plugin's own loader, so module classes can resolve
                    // ServerModule and the other plugin classes.
                    loader = URLClassLoader.newInstance(new URL[]{url}, getClass().getClassLoader());

                    // Passing true initializes the class, so its static initializers run while it
                    // loads.
                    Class<?> c = Class.forName(desc.getMain(), true, loader);

                    // Throws ClassCastException, which skips this module, when the main class
                    // does not extend ServerModule.
                    Class<? extends ServerModule> mainClass = c.asSubclass(ServerModule.class);

                    // A public no-argument constructor is required; without one,
                    // NoSuchMethodException skips this jar.
                    Constructor<? extends ServerModule> ctor = mainClass.getConstructor();

                    ServerModule module = ctor.newInstance();
                    module.setDescription(desc);

                    // Only modules that loaded fully are added and keep their loader; a failure
                    // skips that jar and loading goes on.
                    modules.add(module);
                    loader = null;

                } catch (ClassNotFoundException e) {
                    // Every catch below prints the same two lines with the jar's file name to
                    // standard output, followed by the stack trace.
                    System.out.println("[ServerSelectorPlus] Failed to load module: " + moduleFile.getName() + "!");
                    System.out.println("[ServerSelectorPlus] Stack trace: ");
                    e.printStackTrace();
                } catch (InvalidDescriptionException e) {
                    System.out.println("[ServerSelectorPlus] Failed to load module: " + moduleFile.getName() + "!");
                    System.out.println("[ServerSelectorPlus] Stack trace: ");
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    System.out.println("[ServerSelectorPlus] Failed to load module: " + moduleFile.getName() + "!");
                    System.out.println("[ServerSelectorPlus] Stack trace: ");
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    System.out.println("[ServerSelectorPlus] Failed to load module: " + moduleFile.getName() + "!");
                    System.out.println("[ServerSelectorPlus] Stack trace: ");
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    System.out.println("[ServerSelectorPlus] Failed to load module: " + moduleFile.getName() + "!");
                    System.out.println("[ServerSelectorPlus] Stack trace: ");
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    System.out.println("[ServerSelectorPlus] Failed to load module: " + moduleFile.getName() + "!");
                    System.out.println("[ServerSelectorPlus] Stack trace: ");
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    System.out.println("[ServerSelectorPlus] Failed to load module: " + moduleFile.getName() + "!");
                    System.out.println("[ServerSelectorPlus] Stack trace: ");
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    System.out.println("[ServerSelectorPlus] Failed to load module: " + moduleFile.getName() + "!");
                    System.out.println("[ServerSelectorPlus] Stack trace: ");
                    e.printStackTrace();
                } catch (SecurityException | ClassCastException e) {
                    System.out.println("[ServerSelectorPlus] Failed to load module: " + moduleFile.getName() + "!");
                    System.out.println("[ServerSelectorPlus] Stack trace: ");
                    e.printStackTrace();
                } finally {
                    // The loader of a module that failed is closed so it lets go of the jar.
                    if (loader != null) {
                        try {
                            loader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

}
