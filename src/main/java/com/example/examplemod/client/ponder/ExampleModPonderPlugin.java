/*
 * Registers Ponder scenes for the examplemod namespace by attaching one storyboard,
 * construction/factory built by ConstructionPonderScenes.factory, to the Construction Block. The
 * block is found through its key in the block registry.
 */
package com.example.examplemod.client.ponder;

import com.example.examplemod.registry.ModBlocks;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ExampleModPonderPlugin implements PonderPlugin
{
    @Override
    public String getModId()
    {
        // Namespace under which this plugin's scenes are registered.
        return "examplemod";
    }

    @Override
    public void registerScenes(
        final PonderSceneRegistrationHelper<ResourceLocation> helper
    )
    {
        helper.forComponents(
            BuiltInRegistries.BLOCK.getKey(
                ModBlocks.CONSTRUCTION_BLOCK.get()
            )
        ).addStoryBoard(
            "construction/factory",
            ConstructionPonderScenes::factory
        );
    }
}
