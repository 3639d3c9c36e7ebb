/*
 * Stand-in for Bukkit's InvalidDescriptionException: a description file that can't be read.
 */
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidDescriptionException(Throwable cause) {
        super(cause);
    }
}
