package eu.torvirix.ezselector.module;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * ModuleDescription class.
 * Name, version and main class of a module, read from its module.yml.
 */
public class ModuleDescription {

    private final String name;
    private final String version;
    private final String main;

    /**
     * Reads the whole stream here, as ModuleLoader closes it right after.
     */
    public ModuleDescription(InputStream stream) {
        Map<?, ?> map = new Yaml().load(stream);
        this.name = String.valueOf(map.get("name"));
        this.version = String.valueOf(map.get("version"));
        this.main = String.valueOf(map.get("main"));
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }
}
