// Stand-in for Ponder's PonderScene: the world that a storyboard built; the stand-in applies each step as it is
// written, with no timeline.
package net.createmod.ponder.foundation;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.resources.ResourceLocation;

public class PonderScene {
    private final PonderLevel world = new PonderLevel();
    private final ResourceLocation schematicLocation;
    int basePlateX;
    int basePlateZ;
    int basePlateSize;
    boolean finished;

    public PonderScene(ResourceLocation schematicLocation) {
        this.schematicLocation = schematicLocation;
    }

    public PonderLevel getWorld() {
        return world;
    }

    public ResourceLocation getSchematicLocation() {
        return schematicLocation;
    }

    public int getBasePlateX() {
        return basePlateX;
    }

    public int getBasePlateZ() {
        return basePlateZ;
    }

    public int getBasePlateSize() {
        return basePlateSize;
    }

    public boolean isFinished() {
        return finished;
    }
}
