package com.example.examplemod;

import com.example.examplemod.event.CommonEvents;
import com.example.examplemod.registry.ModBlockEntities;
import com.example.examplemod.registry.ModBlocks;
import com.example.examplemod.registry.ModItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Entry point: registers the blocks, block entity types and item on the mod bus, the capability
 * providers with it, and the game-bus handlers of {@link CommonEvents}.
 */
@Mod("examplemod")
public final class ExampleMod {
    public ExampleMod(IEventBus modEventBus) {
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        // Capability providers go through a mod-bus listener; the game bus gets CommonEvents as a
        // class, so only its static handlers receive events.
        modEventBus.addListener(RegisterCapabilitiesEvent.class, CommonEvents::registerCapabilities);
        NeoForge.EVENT_BUS.register(CommonEvents.class);
    }
}
