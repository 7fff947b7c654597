// Stand-in for Minecraft's BlockEntityRenderDispatcher (stubs/): plain host code for running the mods.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Draws a block entity with the renderer registered for its type; the renderers are built on the
 * first draw, after registration.
 */
public class BlockEntityRenderDispatcher {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers;

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        if (renderers == null) {
            renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
        }
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    /** The renderers are built again on the next draw. */
    public void onResourceManagerReload() {
        renderers = null;
    }

    /**
     * Without a light engine every block entity is drawn full-bright (LightTexture.FULL_BRIGHT) with no overlay
     * (655360).
     */
    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer != null) {
            renderer.render(blockEntity, partialTick, poseStack, bufferSource, LightTexture.FULL_BRIGHT, 655360);
        }
    }
}
