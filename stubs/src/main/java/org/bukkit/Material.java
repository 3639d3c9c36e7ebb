/*
 * Stand-in for Bukkit's Material: air and the wool block that the example types file uses.
 */
package org.bukkit;

public enum Material {
    AIR(0), WOOL(35);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public static Material getMaterial(int id) {
        for (Material material : values()) {
            if (material.id == id) {
                return material;
            }
        }
        return null;
    }
}
