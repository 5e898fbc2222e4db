package com.example.examplemod.client;

import com.example.examplemod.construction.ConstructionPortMode;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws a port-mode indicator quad on one face of a unit block-entity cube, tinted by
 * {@link ConstructionPortMode#indicatorColor()}.
 */
public final class PortFaceOverlayRenderer {
	private static final ResourceLocation PANEL_TEXTURE = ResourceLocation.fromNamespaceAndPath("examplemod", "textures/misc/port_panel.png");
	/** Full-bright packed light value. */
	private static final int FULL_BRIGHT = 0xF000F0;
	/** Quad half-extent in local units; slightly smaller than half the face so the panel
	 * sits inset from the block's seams. */
	private static final float HALF_PANEL = 0.43F;
	/** Distance off the face plane, avoiding z-fighting with the block quad. */
	private static final float FACE_OFFSET = 0.501F;

	private PortFaceOverlayRenderer() {
	}

	public static void render(Direction face,
			ConstructionPortMode mode,
			PoseStack poseStack,
			MultiBufferSource bufferSource,
			int packedOverlay) {
		if (mode == ConstructionPortMode.DISABLED) {
			return;
		}

		int color = mode.indicatorColor();
		// Takes the 0xRRGGBB channels; any alpha bits in the colour are ignored and 255 is used.
		int red = (color >> 16) & 0xFF;
		int green = (color >> 8) & 0xFF;
		int blue = color & 0xFF;

		VertexConsumer vertices = bufferSource.getBuffer(RenderType.entityTranslucentEmissive(PANEL_TEXTURE));
		PoseStack.Pose pose = poseStack.last();

		float normalX = face.getStepX();
		float normalY = face.getStepY();
		float normalZ = face.getStepZ();
		float[] u = uAxis(face);
		float[] v = vAxis(face);

		// The centre sits 0.501 from the cube centre along the face normal, just outside the face.
		// For NORTH, z = 0.5 - 0.501 = -0.001.
		float centerX = 0.5F + normalX * FACE_OFFSET;
		float centerY = 0.5F + normalY * FACE_OFFSET;
		float centerZ = 0.5F + normalZ * FACE_OFFSET;

		// Corners go in order (-u,-v), (+u,-v), (+u,+v), (-u,+v); texture row 0 sits on the +v edge. The
		// u and v axes are chosen per face so the winding faces outward and the texture stays upright.
		vertex(vertices, pose, centerX - u[0] * HALF_PANEL - v[0] * HALF_PANEL, centerY - u[1] * HALF_PANEL - v[1] * HALF_PANEL, centerZ - u[2] * HALF_PANEL - v[2] * HALF_PANEL, red, green, blue, 0, 1, packedOverlay, normalX, normalY, normalZ);
		vertex(vertices, pose, centerX + u[0] * HALF_PANEL - v[0] * HALF_PANEL, centerY + u[1] * HALF_PANEL - v[1] * HALF_PANEL, centerZ + u[2] * HALF_PANEL - v[2] * HALF_PANEL, red, green, blue, 1, 1, packedOverlay, normalX, normalY, normalZ);
		vertex(vertices, pose, centerX + u[0] * HALF_PANEL + v[0] * HALF_PANEL, centerY + u[1] * HALF_PANEL + v[1] * HALF_PANEL, centerZ + u[2] * HALF_PANEL + v[2] * HALF_PANEL, red, green, blue, 1, 0, packedOverlay, normalX, normalY, normalZ);
		vertex(vertices, pose, centerX - u[0] * HALF_PANEL + v[0] * HALF_PANEL, centerY - u[1] * HALF_PANEL + v[1] * HALF_PANEL, centerZ - u[2] * HALF_PANEL + v[2] * HALF_PANEL, red, green, blue, 0, 0, packedOverlay, normalX, normalY, normalZ);
	}

	private static void vertex(VertexConsumer vertices,
			PoseStack.Pose pose,
			float x,
			float y,
			float z,
			int red,
			int green,
			int blue,
			float u,
			float v,
			int packedOverlay,
			float normalX,
			float normalY,
			float normalZ) {
		vertices
			.addVertex(pose.pose(), x, y, z)
			.setColor(red, green, blue, 255)
			.setUv(u, v)
			.setOverlay(packedOverlay == 0 ? OverlayTexture.NO_OVERLAY : packedOverlay)
			.setLight(FULL_BRIGHT)
			.setNormal(pose, normalX, normalY, normalZ);
	}

	private static float[] uAxis(Direction face) {
		return switch (face) {
			// Along with the v axis, each u axis is picked so u × v equals the face normal,
			// keeping the quad front-facing under culling.
			case UP, DOWN, SOUTH -> new float[]{1, 0, 0};
			case NORTH -> new float[]{-1, 0, 0};
			case WEST -> new float[]{0, 0, 1};
			case EAST -> new float[]{0, 0, -1};
		};
	}

	private static float[] vAxis(Direction face) {
		return switch (face) {
			case UP -> new float[]{0, 0, -1};
			case DOWN -> new float[]{0, 0, 1};
			// Side faces use world up as v so the panel texture is never rotated.
			default -> new float[]{0, 1, 0};
		};
	}
}
