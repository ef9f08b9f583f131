// Stand-in for Bukkit's Material.
package org.bukkit;

import java.util.Arrays;

public enum Material {
    /**
     * Only two of Bukkit's materials.
     */
    AIR, PAPER;

    public static Material getMaterial(String name) {
        return Arrays.stream(values()).filter(material -> material.name().equals(name)).findFirst().orElse(null);
    }
}
