/*
 * Holds a named list of text lines whose '&' color codes become chat colors only when read. The
 * varargs constructor copies the lines into a new list, while the List constructor keeps the
 * caller's list, so later changes to that list show here.
 */
package eu.torvirix.ezselector.layout;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public class Layout {

    private String name;
    private List<String> lines;

    public Layout(String name, String... lines) {
        this.name = name;
        List<String> list = new ArrayList<>();
        for (String line : lines) {
            list.add(line);
        }
        this.lines = list;
    }

    public Layout(String name, List<String> lines) {
        this.name = name;
        this.lines = lines;
    }

    public String getColoredName() {
        return ChatColor.translateAlternateColorCodes('&', name);
    }

    public String getColoredLine(int i) {
        return ChatColor.translateAlternateColorCodes('&', lines.get(i));
    }

    public List<String> getLines() {
        return lines;
    }

}
