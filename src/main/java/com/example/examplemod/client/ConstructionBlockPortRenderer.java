/*
 * Draws a port-mode indicator on all six faces of a construction block, passing each face's mode
 * to PortFaceOverlayRenderer, which draws nothing for DISABLED faces.
 */
package com.example.examplemod.client;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

public final class ConstructionBlockPortRenderer implements BlockEntityRenderer<ConstructionBlockEntity> {
	/**
	 * The context is not used; no models or resources are fetched.
	 */
	public ConstructionBlockPortRenderer(BlockEntityRendererProvider.Context ignored) {
	}

	@Override
	public void render(ConstructionBlockEntity blockEntity,
			float partialTick,
			PoseStack poseStack,
			MultiBufferSource bufferSource,
			int packedLight,
			int packedOverlay) {
		// Light is not passed on, because the overlay always draws at full brightness.
		for (Direction face : Direction.values()) {
			PortFaceOverlayRenderer.render(face, blockEntity.getPortMode(face), poseStack, bufferSource, packedOverlay);
		}
	}
}
