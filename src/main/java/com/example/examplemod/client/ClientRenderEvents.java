/*
 * Client-only subscriber on the mod event bus. It binds a port renderer to each of the two
 * construction block entity types, then adds the mod's Ponder plugin to the Ponder index during
 * client setup.
 */
package com.example.examplemod.client;

import com.example.examplemod.client.ponder.ExampleModPonderPlugin;
import com.example.examplemod.registry.ModBlockEntities;

import net.createmod.ponder.foundation.PonderIndex;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "examplemod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientRenderEvents {
	private ClientRenderEvents() {
	}

	@SubscribeEvent
	public static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// Each renderer is built through its constructor from the provider context.
		event.registerBlockEntityRenderer(ModBlockEntities.CONSTRUCTION_BLOCK.get(), ConstructionBlockPortRenderer::new);
		event.registerBlockEntityRenderer(ModBlockEntities.CONSTRUCTION_INTERFACE.get(), ConstructionInterfacePortRenderer::new);
	}

	/**
	 * Registers the mod's Ponder plugin during client setup.
	 */
	@SubscribeEvent
	public static void clientSetup(FMLClientSetupEvent event) {
		PonderIndex.addPlugin(new ExampleModPonderPlugin());
	}
}
