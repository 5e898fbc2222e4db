/*
 * Block entity renderer for sockets. It reads FACING from the socket's block state and the
 * socket's port mode, and hands both to PortFaceOverlayRenderer with the pose stack, the buffers
 * and the overlay value. The overlay therefore lands on the face turned toward the room's interior
 * and changes as soon as the port mode changes.
 */
package com.example.examplemod.client;

import com.example.examplemod.block.ConstructionInterfaceBlock;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Draws the socket's port mode on its facing face, the one turned to the room interior.
 */
public final class ConstructionInterfacePortRenderer implements BlockEntityRenderer<ConstructionInterfaceBlockEntity> {
	public ConstructionInterfacePortRenderer(BlockEntityRendererProvider.Context ignored) {
	}

	@Override
	public void render(ConstructionInterfaceBlockEntity blockEntity,
			float partialTick,
			PoseStack poseStack,
			MultiBufferSource bufferSource,
			int packedLight,
			int packedOverlay) {
		PortFaceOverlayRenderer.render(blockEntity.getBlockState().getValue(ConstructionInterfaceBlock.FACING),
				blockEntity.getPortMode(), poseStack, bufferSource, packedOverlay);
	}
}
