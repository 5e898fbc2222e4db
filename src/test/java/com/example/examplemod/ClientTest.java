/*
 * Client-side tests for the port overlays and the Ponder scene. A static block creates a Host
 * once, so the mod is loaded for the client dist and registries are filled before any test reads
 * block or block entity types. render looks up the real renderer for a block entity's type and
 * draws into a recording buffer. Tests can then check each vertex's position, colour and UV, and
 * the render types requested. The Ponder test compiles the construction block's scene and checks
 * the ports it leaves set.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.block.ConstructionInterfaceBlock;
import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.registry.ModBlockEntities;
import com.example.examplemod.registry.ModBlocks;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;

class ClientTest {
    static {
        // Only the side effects are needed: Host's static initializer loads the mods, and the
        // constructor starts a server.
        new Host();
    }

    /** Renders into a buffer that keeps each vertex as x, y, z, red, green, blue, u, v, and the render types asked for. */
    @SuppressWarnings("unchecked")
    private static List<List<Float>> render(BlockEntity blockEntity, List<String> renderTypes) {
        // Each vertex list starts with x, y, z; setColor and setUv append to the last one, so
        // addVertex must come first for every vertex. The layout is 0 to 2 position, 3 to 5 colour
        // and 6 to 7 uv.
        List<List<Float>> vertices = new ArrayList<>();
        VertexConsumer recorder = new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices.add(new ArrayList<>(List.of(x, y, z)));
                return this;
            }

            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                // Alpha is dropped, so colours are compared as red, green and blue only.
                vertices.getLast().addAll(List.of((float) red, (float) green, (float) blue));
                return this;
            }

            public VertexConsumer setUv(float u, float v) {
                vertices.getLast().addAll(List.of(u, v));
                return this;
            }

            public VertexConsumer setUv1(int u, int v) {
                return this;
            }

            public VertexConsumer setUv2(int u, int v) {
                return this;
            }

            public VertexConsumer setNormal(float x, float y, float z) {
                return this;
            }
        };
        // Every requested render type is recorded by its toString, and all share one recorder, so
        // vertices from different types end up in one list in draw order.
        MultiBufferSource buffers = renderType -> {
            renderTypes.add(renderType.toString());
            return recorder;
        };
        // The cast is unchecked; if no renderer is registered for the type, get returns null and
        // render fails with a NullPointerException.
        BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) BlockEntityRenderers
                .createEntityRenderers(new BlockEntityRendererProvider.Context()).get(blockEntity.getType());
        // Partial tick 0, full-bright packed light 0xF000F0 and overlay 0.
        renderer.render(blockEntity, 0F, new PoseStack(), buffers, 0xF000F0, 0);
        return vertices;
    }

    private static List<Float> color(ConstructionPortMode mode) {
        int color = mode.indicatorColor();
        // Unpacks 0xRRGGBB into three floats; for example, 0xFF8000 gives 255, 128, 0.
        return List.of((float) (color >> 16 & 0xFF), (float) (color >> 8 & 0xFF), (float) (color & 0xFF));
    }

    @Test
    void overlaysTintEveryOpenHostFaceAndTheSocketsFacingFace() {
        ConstructionBlockEntity host = new ConstructionBlockEntity(BlockPos.ZERO, ModBlocks.CONSTRUCTION_BLOCK.get().defaultBlockState());
        // Per the checks below, one click from the default mode gives KINETIC_INPUT on west and
        // two clicks give KINETIC_OUTPUT on east. The other faces keep their default mode and draw
        // nothing, so only two quads of four vertices each are expected.
        host.cyclePort(Direction.WEST);
        host.cyclePort(Direction.EAST);
        host.cyclePort(Direction.EAST);
        List<String> renderTypes = new ArrayList<>();
        List<List<Float>> vertices = render(host, renderTypes);
        assertEquals(8, vertices.size());
        for (int index = 0; index < 8; index++) {
            boolean west = index < 4;
            // West vertices come first, at x -0.001, and east vertices follow at 1.001, each just
            // outside the block.
            assertEquals(west ? -0.001F : 1.001F, vertices.get(index).get(0), 1.0e-5F);
            assertEquals(color(west ? ConstructionPortMode.KINETIC_INPUT : ConstructionPortMode.KINETIC_OUTPUT), vertices.get(index).subList(3, 6));
            // Upper vertices (y above 0.5) carry v 0 and lower ones v 1, so the texture is not
            // upside down.
            assertEquals(vertices.get(index).get(1) > 0.5F ? 0F : 1F, vertices.get(index).get(7), "the panel's top row sits at the top");
        }
        assertTrue(renderTypes.stream().allMatch(type -> type.contains("examplemod:textures/misc/port_panel.png")), renderTypes.toString());

        ConstructionInterfaceBlockEntity socket = new ConstructionInterfaceBlockEntity(BlockPos.ZERO,
                ModBlocks.CONSTRUCTION_INTERFACE.get().defaultBlockState().setValue(ConstructionInterfaceBlock.FACING, Direction.UP));
        socket.setPortMode(ConstructionPortMode.ITEM_OUTPUT);
        List<List<Float>> socketVertices = render(socket, new ArrayList<>());
        assertEquals(4, socketVertices.size());
        socketVertices.forEach(vertex -> {
            assertEquals(1.001F, vertex.get(1), 1.0e-5F);
            assertEquals(color(ConstructionPortMode.ITEM_OUTPUT), vertex.subList(3, 6));
        });
    }

    @Test
    void thePonderSceneOfTheBlockPlaysToItsEndAndSetsThePorts() {
        // Scenes must be registered before compile can find the block's scene by id.
        PonderIndex.registerAll();
        List<PonderScene> scenes = PonderIndex.getSceneAccess().compile(ResourceLocation.fromNamespaceAndPath("examplemod", "construction_block"));
        assertEquals(1, scenes.size());
        PonderScene scene = scenes.getFirst();
        assertEquals(ResourceLocation.fromNamespaceAndPath("examplemod", "construction/factory"), scene.getSchematicLocation());
        assertTrue(scene.isFinished());
        // Positions are in the scene's own world, not a server level.
        ConstructionBlockEntity factory = (ConstructionBlockEntity) scene.getWorld().getBlockEntity(new BlockPos(2, 1, 2));
        assertEquals(ConstructionPortMode.KINETIC_INPUT, factory.getPortMode(Direction.WEST));
        assertEquals(ConstructionPortMode.KINETIC_OUTPUT, factory.getPortMode(Direction.EAST));
        assertEquals(ConstructionPortMode.DISABLED, factory.getPortMode(Direction.UP));
        // The sockets at 1,1,4 and 3,1,4 show the same modes as the host's west and east faces.
        assertEquals(ConstructionPortMode.KINETIC_INPUT, ((ConstructionInterfaceBlockEntity) scene.getWorld().getBlockEntity(new BlockPos(1, 1, 4))).getPortMode());
        assertEquals(ConstructionPortMode.KINETIC_OUTPUT, ((ConstructionInterfaceBlockEntity) scene.getWorld().getBlockEntity(new BlockPos(3, 1, 4))).getPortMode());
        assertEquals(ModBlockEntities.CONSTRUCTION_BLOCK.get(), factory.getType());
    }
}
