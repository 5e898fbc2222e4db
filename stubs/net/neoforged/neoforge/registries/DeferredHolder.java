// Stand-in for NeoForge 21.1's DeferredHolder: a registry entry that exists once its registry has been filled.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private final ResourceKey<? extends Registry<R>> registryKey;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceKey<R> key) {
        this.registryKey = registryKey;
        this.key = key;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Looks the entry up on every call rather than binding once as NeoForge does.
        R value = BuiltInRegistries.byKey(registryKey).get(key.location());
        if (value == null) {
            throw new NullPointerException("Registry entry not present: " + key.location());
        }
        return (T) value;
    }
}
