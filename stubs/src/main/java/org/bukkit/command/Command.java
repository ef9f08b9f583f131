// Stand-in for Bukkit's Command: a command of plugin.yml.
package org.bukkit.command;

public record Command(String getName) {
}
