/*
 * Builds one Ponder storyboard for the Construction Block on a 5 by 5 smooth stone plate. The
 * scene places the block and sets its west face to kinetic input and its east face to kinetic
 * output. It then shows two interior interface blocks that pass rotation to the output shaft only
 * once a shaft links them. Every position is a fixed grid coordinate. Each step is revealed,
 * annotated and followed by an idle that outlasts its text. The scene changes only the virtual
 * Ponder world and block entity NBT.
 */
package com.example.examplemod.client.ponder;

import com.example.examplemod.block.ConstructionInterfaceBlock;
import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.registry.ModBlocks;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class ConstructionPonderScenes
{
    /**
     * Registry ids of Create's shaft block and wrench item; the shaft id feeds createBlock for
     * three placements, and the wrench id only supplies the item drawn in the right-click hint.
     */
    private static final ResourceLocation SHAFT =
        ResourceLocation.fromNamespaceAndPath("create", "shaft");
    private static final ResourceLocation WRENCH =
        ResourceLocation.fromNamespaceAndPath("create", "wrench");

    /**
     * Holds only static scene code, so no instances are made.
     */
    private ConstructionPonderScenes()
    {
    }

    /**
     * Storyboard method referenced by ExampleModPonderPlugin; Ponder passes the builder and the
     * grid, selection and vector helpers, and every call below appends to the timeline in order.
     */
    public static void factory(
        final SceneBuilder sceneBuilder,
        final SceneBuildingUtil util
    )
    {
        // Wraps the generic builder so that Create's kinetic instructions, such as setKineticSpeed
        // and rotationSpeedIndicator, are reachable through world() and effects().
        final var scene = new CreateSceneBuilder(sceneBuilder);
        scene.title("construction_factory", "Building a compact factory");
        // The plate starts at x 0, z 0 and is 5 blocks wide, which is why every position below
        // lies in 0 to 4 on x and z.
        scene.configureBasePlate(
            0, 0, 5
        );
        scene.scaleSceneView(0.85f);

        // The factory sits in the centre of the plate, with the two exterior shafts directly west
        // and east of it on row z 2.
        final var factory = util.grid().at(
            2, 1, 2
        );
        final var inputShaft = util.grid().at(
            1, 1, 2
        );
        final var outputShaft = util.grid().at(
            3, 1, 2
        );

        // Layer 0 is the whole floor; it is turned to smooth stone before it is revealed.
        final var base = util.select().layer(
            0
        );
        scene.world().setBlocks(
            base,
            Blocks.SMOOTH_STONE.defaultBlockState(),
            false
        );
        scene.world().showSection(
            base,
            Direction.UP
        );
        // Each idle here and below is a little longer than the text shown before it (for example
        // 70 then 80), leaving a gap before the next instruction.
        scene.idle(10);

        // The factory is placed first and then revealed as its own section, so it appears
        // separately from the floor.
        scene.world().setBlock(
            factory,
            ModBlocks.CONSTRUCTION_BLOCK.get().defaultBlockState(),
            false
        );
        scene.world().showSection(
            util.select().position(
                factory
            ),
            Direction.DOWN
        );
        scene.overlay().showText(70).text(
            "The Construction Block contains a persistent 16 x 16 x 16 factory room"
        ).pointAt(
            util.vector().topOf(
                factory
            )
        ).placeNearTarget();
        scene.idle(80);

        // The hint points at the west face, which is the face set to kinetic input below.
        scene.overlay().showControls(
            util.vector().blockSurface(
                factory,
                Direction.WEST
            ),
            Pointing.RIGHT,
            45
        ).rightClick().withItem(
            new ItemStack(BuiltInRegistries.ITEM.get(
                WRENCH
            ))
        );
        scene.overlay().showText(65).text(
            "Use a Wrench on a face to cycle its port type"
        ).pointAt(
            util.vector().blockSurface(
                factory,
                Direction.WEST
            )
        ).placeNearTarget();
        scene.idle(75);
        // One slot per Direction, indexed by ordinal, giving six ints for DOWN, UP, NORTH, SOUTH,
        // WEST, EAST. WEST at index 4 gets 1 and EAST at index 5 gets 2. The untouched zeros equal
        // DISABLED's ordinal. Because the values are enum ordinals, reordering either enum changes
        // what they mean.
        final int[] portModes = new int[Direction.values().length];
        portModes[Direction.WEST.ordinal()] = ConstructionPortMode.KINETIC_INPUT.ordinal();
        portModes[Direction.EAST.ordinal()] = ConstructionPortMode.KINETIC_OUTPUT.ordinal();
        // The face modes are set by editing the block entity's NBT under PortModes, not by
        // simulating the wrench use hinted at just before.
        scene.world().modifyBlockEntityNBT(
            util.select().position(
                factory
            ),
            ConstructionBlockEntity.class,
            tag -> tag.putIntArray(
                "PortModes",
                portModes
            )
        );

        // Both exterior shafts lie along X, so they point into the factory's west and east faces.
        scene.world().setBlock(
            inputShaft,
            createBlock(
                SHAFT
            ).defaultBlockState().setValue(
                BlockStateProperties.AXIS,
                Direction.Axis.X
            ),
            false
        );
        scene.world().setBlock(
            outputShaft,
            createBlock(
                SHAFT
            ).defaultBlockState().setValue(
                BlockStateProperties.AXIS,
                Direction.Axis.X
            ),
            false
        );
        scene.world().showSection(
            util.select().position(
                inputShaft
            ),
            Direction.EAST
        );
        scene.world().showSection(
            util.select().position(
                outputShaft
            ),
            Direction.WEST
        );
        // Only the input turns; the output is set to 0 explicitly so it contrasts with the 32 it
        // gets after the interior link.
        scene.world().setKineticSpeed(
            util.select().position(
                inputShaft
            ),
            32.0f
        );
        scene.world().setKineticSpeed(
            util.select().position(
                outputShaft
            ),
            0.0f
        );
        scene.effects().rotationSpeedIndicator(
            inputShaft
        );

        scene.overlay().showText(70).colored(
            PonderPalette.INPUT
        ).text(
            "Kinetic input does not directly power an exterior output"
        ).pointAt(
            util.vector().centerOf(
                inputShaft
            )
        ).placeNearTarget();
        scene.idle(80);

        // The interior is staged on the back row, z 4, of the same plate: interfaces at x 1 and x
        // 3, with a gap at x 2 that innerLink fills later.
        final var innerInput = util.grid().at(
            1, 1, 4
        );
        final var innerLink = util.grid().at(
            2, 1, 4
        );
        final var innerOutput = util.grid().at(
            3, 1, 4
        );
        // The two interfaces face each other across the gap, east from x 1 and west from x 3.
        scene.world().setBlock(
            innerInput,
            ModBlocks.CONSTRUCTION_INTERFACE.get().defaultBlockState().setValue(
                ConstructionInterfaceBlock.FACING,
                Direction.EAST
            ),
            false
        );
        scene.world().setBlock(
            innerOutput,
            ModBlocks.CONSTRUCTION_INTERFACE.get().defaultBlockState().setValue(
                ConstructionInterfaceBlock.FACING,
                Direction.WEST
            ),
            false
        );
        // Interface modes use the same ordinal encoding as the PortModes array, stored as a single
        // int under PortMode.
        scene.world().modifyBlockEntityNBT(
            util.select().position(
                innerInput
            ),
            ConstructionInterfaceBlockEntity.class,
            tag -> tag.putInt(
                "PortMode",
                ConstructionPortMode.KINETIC_INPUT.ordinal()
            )
        );
        scene.world().modifyBlockEntityNBT(
            util.select().position(
                innerOutput
            ),
            ConstructionInterfaceBlockEntity.class,
            tag -> tag.putInt(
                "PortMode",
                ConstructionPortMode.KINETIC_OUTPUT.ordinal()
            )
        );
        scene.world().showSection(
            util.select().position(
                innerInput
            ),
            Direction.DOWN
        );
        scene.world().showSection(
            util.select().position(
                innerOutput
            ),
            Direction.DOWN
        );
        // Only the input interface spins at this point, matching the text that the two sides stay
        // isolated.
        scene.world().setKineticSpeed(
            util.select().position(
                innerInput
            ),
            32.0f
        );
        scene.overlay().showText(75).text(
            "Inside the room, input and output interfaces remain isolated until machinery connects them"
        ).pointAt(
            util.vector().centerOf(
                innerOutput
            )
        ).placeNearTarget();
        scene.idle(85);

        // The keyframe lets the viewer jump straight to the linking step.
        scene.addKeyframe();
        scene.world().setBlock(
            innerLink,
            createBlock(
                SHAFT
            ).defaultBlockState().setValue(
                BlockStateProperties.AXIS,
                Direction.Axis.X
            ),
            false
        );
        scene.world().showSection(
            util.select().position(
                innerLink
            ),
            Direction.DOWN
        );
        // The selection from x 1 to x 3 on row z 4 covers both interfaces and the new shaft, so
        // all three spin at the input's 32.
        final var linkedNetwork = util.select().fromTo(
            innerInput,
            innerOutput
        );
        scene.world().setKineticSpeed(
            linkedNetwork,
            32.0f
        );
        // The output shaft speeds up only after the interior link exists, which is the cause and
        // effect the scene teaches.
        scene.world().setKineticSpeed(
            util.select().position(
                outputShaft
            ),
            32.0f
        );
        scene.effects().rotationSpeedIndicator(
            outputShaft
        );
        scene.effects().indicateSuccess(
            innerLink
        );
        scene.overlay().showText(80).colored(
            PonderPalette.OUTPUT
        ).text(
            "Once the interior network is connected, rotational force can leave through the output port"
        ).pointAt(
            util.vector().centerOf(
                outputShaft
            )
        ).placeNearTarget();
        scene.idle(90);

        // The outline spans x 1 to 3 on row z 2, framing the input shaft, the factory and the
        // output shaft together for 60.
        scene.overlay().showOutline(
            PonderPalette.GREEN,
            "factory_ports",
            util.select().fromTo(
                inputShaft,
                outputShaft
            ),
            60
        );
        scene.overlay().showText(80).text(
            "Faces can also bridge items, fluids and redstone with directional buffers"
        ).pointAt(
            util.vector().topOf(
                factory
            )
        ).placeNearTarget();
        scene.idle(90);
        // Ends the scene only after the final idle, so the last text has finished.
        scene.markAsFinished();
    }

    /**
     * Resolves a block from the built-in block registry by id; here it is used only for Create's
     * shaft.
     */
    private static Block createBlock(final ResourceLocation id)
    {
        return BuiltInRegistries.BLOCK.get(id);
    }
}
