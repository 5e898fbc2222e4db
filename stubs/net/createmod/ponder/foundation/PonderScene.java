// Stand-in for Ponder's PonderScene: the world and timeline that a storyboard built; the stand-in applies each step as it is
// written and adds up the idle time.
package net.createmod.ponder.foundation;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.resources.ResourceLocation;

public class PonderScene {
    private final PonderLevel world = new PonderLevel();
    private final ResourceLocation schematicLocation;
    String title;
    int basePlateX;
    int basePlateZ;
    int basePlateSize;
    int totalTime;
    int keyframes;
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

    public String getTitle() {
        return title;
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

    public int getTotalTime() {
        return totalTime;
    }

    public int getKeyframeCount() {
        return keyframes;
    }

    public boolean isFinished() {
        return finished;
    }
}
