// Stand-in for Minecraft 1.21.1's RegistryAccess: the registries a level hands to save and load; the stand-in's are static.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
