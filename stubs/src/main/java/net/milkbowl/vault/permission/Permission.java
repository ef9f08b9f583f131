// Stand-in for Vault's Permission.
package net.milkbowl.vault.permission;

public abstract class Permission {
}
