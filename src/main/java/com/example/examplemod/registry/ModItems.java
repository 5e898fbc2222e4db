/*
 * Registers the one item, for the host block, with default item properties. It is a
 * ConstructionBlockItem so that placing it goes through the packed-room checks, and its supplier
 * reads the block holder only at registration time.
 */
package com.example.examplemod.registry;

import com.example.examplemod.item.ConstructionBlockItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "examplemod");
    public static final DeferredHolder<Item, ConstructionBlockItem> CONSTRUCTION_BLOCK = ITEMS.register(
            "construction_block", () -> new ConstructionBlockItem(ModBlocks.CONSTRUCTION_BLOCK.get(), new Item.Properties()));

    private ModItems() {
    }
}
