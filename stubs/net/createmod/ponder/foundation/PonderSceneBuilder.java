// Stand-in for Ponder's PonderSceneBuilder: scene settings and overlays; titles, waits, keyframes and overlays are not played.
package net.createmod.ponder.foundation;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class PonderSceneBuilder implements SceneBuilder {
    private final PonderScene scene;

    public PonderSceneBuilder(PonderScene scene) {
        this.scene = scene;
    }

    @Override
    public PonderScene getScene() {
        return scene;
    }

    public void title(String sceneId, String title) {
    }

    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        scene.basePlateX = xOffset;
        scene.basePlateZ = zOffset;
        scene.basePlateSize = basePlateSize;
    }

    /**
     * The factor is dropped, where Ponder scales the scene's view by it.
     */
    public void scaleSceneView(float factor) {
    }

    public void idle(int ticks) {
    }

    public void addKeyframe() {
    }

    public void markAsFinished() {
        scene.finished = true;
    }

    public OverlayInstructions overlay() {
        return new OverlayInstructions();
    }

    public static class OverlayInstructions {
        public TextElementBuilder showText(int duration) {
            return new TextElementBuilder();
        }

        public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
            return new InputElementBuilder();
        }

        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
        }
    }

    public static class TextElementBuilder {
        public TextElementBuilder text(String defaultText) {
            return this;
        }

        public TextElementBuilder colored(PonderPalette color) {
            return this;
        }

        public TextElementBuilder pointAt(Vec3 vec) {
            return this;
        }

        public TextElementBuilder placeNearTarget() {
            return this;
        }
    }

    public static class InputElementBuilder {
        public InputElementBuilder rightClick() {
            return this;
        }

        public InputElementBuilder withItem(ItemStack stack) {
            return this;
        }
    }
}
