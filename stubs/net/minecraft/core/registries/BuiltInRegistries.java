// Stand-in for Minecraft 1.21.1's BuiltInRegistries: the static registries, looked up by their keys.
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    private static final ResourceLocation AIR = ResourceLocation.withDefaultNamespace("air");
    public static final Registry<Block> BLOCK = new MappedRegistry<>(AIR);
    public static final Registry<Item> ITEM = new MappedRegistry<>(AIR);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>(null);
    public static final Registry<Fluid> FLUID = new MappedRegistry<>(ResourceLocation.withDefaultNamespace("empty"));
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = Map.of(
            Registries.BLOCK, BLOCK, Registries.ITEM, ITEM, Registries.BLOCK_ENTITY_TYPE, BLOCK_ENTITY_TYPE);

    private BuiltInRegistries() {
    }

    /**
     * Only the block, item and block entity type keys resolve; any other, fluid included, gives
     * null, where Minecraft's registry of registries holds every built-in one.
     */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BY_KEY.get(key);
    }
}
