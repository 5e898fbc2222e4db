// Stand-in for Ponder's SceneBuilder: the scene that a storyboard writes into.
package net.createmod.ponder.api.scene;

import net.createmod.ponder.foundation.PonderScene;

public interface SceneBuilder {
    PonderScene getScene();
}
