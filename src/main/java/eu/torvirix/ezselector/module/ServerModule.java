/*
 * Base class for loaded modules: subclasses must implement onEnable, may override the empty
 * onDisable, and get their description from the loader after construction.
 */
package eu.torvirix.ezselector.module;

public abstract class ServerModule {

    private ModuleDescription description;

    public abstract void onEnable();

    public void onDisable() {
    }

    public ModuleDescription getDescription() {
        return description;
    }

    public void setDescription(ModuleDescription description) {
        this.description = description;
    }

}
