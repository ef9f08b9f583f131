// Stand-in for Bukkit's ServicesManager: holds one provider, Vault's economy.
package org.bukkit.plugin;

public record ServicesManager(Object provider) {
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return service.isInstance(provider) ? new RegisteredServiceProvider<>(service.cast(provider)) : null;
    }
}
