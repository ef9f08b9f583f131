// Stand-in for Vault's Economy: balances in memory by player name.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;

public class Economy {
    private final Map<String, Double> balances = new HashMap<>();

    public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getName(), 0.0); }
    public void depositPlayer(OfflinePlayer player, double amount) { balances.merge(player.getName(), amount, Double::sum); }
    /**
     * Returns void and never refuses; Vault's reports an EconomyResponse.
     */
    public void withdrawPlayer(OfflinePlayer player, double amount) { depositPlayer(player, -amount); }
}
