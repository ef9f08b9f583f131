// Stand-in for Bukkit's Permissible.
package org.bukkit.permissions;

public interface Permissible {
    boolean hasPermission(String permission);
}
