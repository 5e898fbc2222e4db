// Stand-in for Ponder's PonderSceneRegistry: storyboards bound to component ids, compiled into scenes by running them.
package net.createmod.ponder.foundation.registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.registration.MultiSceneBuilder;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderSceneBuilder;
import net.minecraft.resources.ResourceLocation;

public class PonderSceneRegistry {
    private final Map<ResourceLocation, List<StoryBoardEntry>> entries = new HashMap<>();

    public record StoryBoardEntry(ResourceLocation schematicLocation, PonderStoryBoard board) {
    }

    public PonderSceneRegistrationHelper<ResourceLocation> helper(String modId) {
        return components -> new MultiSceneBuilder() {
            @Override
            public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard) {
                StoryBoardEntry entry = new StoryBoardEntry(ResourceLocation.fromNamespaceAndPath(modId, schematicPath), storyBoard);
                for (ResourceLocation component : components) {
                    entries.computeIfAbsent(component, ignored -> new ArrayList<>()).add(entry);
                }
                return this;
            }
        };
    }

    public List<StoryBoardEntry> getRegisteredEntries(ResourceLocation component) {
        return entries.getOrDefault(component, List.of());
    }

    public List<PonderScene> compile(ResourceLocation component) {
        List<PonderScene> scenes = new ArrayList<>();
        for (StoryBoardEntry entry : getRegisteredEntries(component)) {
            // The schematic is only recorded, not read; Ponder loads its blocks into the scene's
            // world.
            PonderScene scene = new PonderScene(entry.schematicLocation());
            entry.board().program(new PonderSceneBuilder(scene), new SceneBuildingUtil(scene));
            scenes.add(scene);
        }
        return scenes;
    }
}
