package eu.torvirix.ezselector.yaml;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Yamler class.
 * Gives the loaded configuration of a yaml file.
 */
public class Yamler {
    /**
     * One configuration per file, so every Yamler of a file sees the same values
     * and a reload reaches them all.
     */
    private static final Map<File, YamlConfiguration> configs = new ConcurrentHashMap<>();
    private final File file;

    public Yamler(File file) {
        this.file = file.getAbsoluteFile();
        configs.computeIfAbsent(this.file, YamlConfiguration::loadConfiguration);
    }

    public YamlConfiguration getCfg() {
        return configs.get(file);
    }

    public void save() {
        try {
            getCfg().save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * Reads the file again; the new configuration replaces the old one at once,
     * so the refresh thread never sees it half read.
     */
    public void reload() {
        configs.put(file, YamlConfiguration.loadConfiguration(file));
    }
}
