/*
 * Draws an ATM block entity as textured boxes whose texture comes from the body block the block
 * entity names. render reads the block state and gets a sprite from bodySprite. It then turns the
 * pose about the block centre to match FACING and emits a plinth and column for the lower half, or
 * one tall box for the upper half. renderCuboid splits each box into six quads built by face and
 * horizontalFace, which hand their corners to vertex. Sprites live in a static map that the
 * constructor empties and that is also emptied once it holds more than 128 entries.
 */
package com.melmetec.mobilemarket.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melmetec.mobilemarket.MobileMarketMod;
import com.melmetec.mobilemarket.content.AtmBlock;
import com.melmetec.mobilemarket.content.AtmBlockEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class AtmBlockEntityRenderer implements BlockEntityRenderer<AtmBlockEntity> {
    /**
     * Checked against the body id because this block's texture is fetched straight from the block
     * atlas by its texture path instead of through a block model.
     */
    private static final ResourceLocation CREATE_ANDESITE_CASING =
            ResourceLocation.fromNamespaceAndPath("create", "andesite_casing");
    private static final ResourceLocation CREATE_ANDESITE_CASING_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("create", "block/andesite_casing");
    /**
     * Static, so all renderer instances share it; keyed by body block id.
     */
    private static final Map<ResourceLocation, TextureAtlasSprite> BODY_SPRITE_CACHE = new HashMap<>();

    public AtmBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        // Renderers are built again on every resource reload, when the atlas sprites change.
        BODY_SPRITE_CACHE.clear();
    }

    @Override
    public void render(AtmBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int light, int overlay) {
        BlockState state = blockEntity.getBlockState();
        // States without HALF draw nothing, so getValue below is only called on states that carry
        // both properties.
        if (!state.hasProperty(AtmBlock.HALF)) {
            return;
        }

        TextureAtlasSprite sprite = bodySprite(blockEntity.bodyBlock());
        // One buffer for all faces: cutout on the block atlas with culling off, so quads show from
        // both sides whatever their winding.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
        // The push/pop pair keeps the facing rotation from leaking into later renders.
        poseStack.pushPose();
        rotateToFacing(poseStack, state.getValue(AtmBlock.FACING));
        // Sizes are in sixteenths of a block. Lower half: a 16x3x16 plinth, plus a 12x10x12 column
        // from y=3 to 13, inset 2 on each side. Upper half: a 14x16x14 box inset 1. Light is
        // FULL_BRIGHT, so the light argument is ignored.
        if (state.getValue(AtmBlock.HALF) == DoubleBlockHalf.LOWER) {
            renderCuboid(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, overlay, 0, 0, 0, 16, 3, 16);
            renderCuboid(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, overlay, 2, 3, 2, 12, 13, 12);
        } else {
            renderCuboid(consumer, poseStack, sprite, LightTexture.FULL_BRIGHT, overlay, 1, 0, 1, 14, 16, 14);
        }
        poseStack.popPose();
    }

    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        // Yaw about the vertical axis; NORTH and the vertical directions fall to 0 and skip the
        // transform.
        float degrees = switch (facing) {
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            case EAST -> 270.0F;
            default -> 0.0F;
        };
        if (degrees == 0.0F) {
            return;
        }
        // Moving to the centre, rotating and moving back pivots on (0.5, 0.5, 0.5) instead of the
        // corner. For example, SOUTH's 180 degrees maps corner (0,0,0) to (1,0,1).
        poseStack.translate(0.5D, 0.5D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(degrees));
        poseStack.translate(-0.5D, -0.5D, -0.5D);
    }

    /**
     * Sprites are cached per body id, so the registry and model lookups run once per id until the
     * cache is cleared, as it is when a resource reload builds a new renderer.
     */
    private static TextureAtlasSprite bodySprite(ResourceLocation id) {
        TextureAtlasSprite cached = BODY_SPRITE_CACHE.get(id);
        if (cached != null) {
            return cached;
        }

        TextureAtlasSprite sprite;
        // The casing sprite comes from the atlas by texture location, not from a model lookup.
        if (id.equals(CREATE_ANDESITE_CASING)) {
            sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(CREATE_ANDESITE_CASING_TEXTURE);
        } else {
            Block block = BuiltInRegistries.BLOCK.get(id);
            // Air, which is also what the registry returns for an unknown id, and the ATM block
            // itself both fall back to andesite, so the body never looks empty or copies the ATM.
            if (block == Blocks.AIR || block == MobileMarketMod.ATM.get()) {
                block = Blocks.ANDESITE;
            }
            // The default state's particle icon is used as the single sprite for every face.
            sprite = Minecraft.getInstance().getBlockRenderer().getBlockModel(block.defaultBlockState()).getParticleIcon();
        }

        // Once more than 128 ids are stored, the whole map is dropped before adding, so it never
        // holds more than 129 entries.
        if (BODY_SPRITE_CACHE.size() > 128) {
            BODY_SPRITE_CACHE.clear();
        }
        BODY_SPRITE_CACHE.put(id, sprite);
        return sprite;
    }

    private static void renderCuboid(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int light, int overlay,
                                     int x, int y, int z, int width, int height, int depth) {
        // Converts pixels to block units; for example, x=2 with width=12 gives x0=0.125 and
        // x1=0.875.
        float x0 = x / 16.0F;
        float y0 = y / 16.0F;
        float z0 = z / 16.0F;
        float x1 = (x + width) / 16.0F;
        float y1 = (y + height) / 16.0F;
        float z1 = (z + depth) / 16.0F;

        // The four sides each pass two opposite corners: north at z0 facing -Z, south at z1
        // running x1 to x0, then west and east. Top and bottom follow, with the bottom's z order
        // reversed.
        face(consumer, poseStack, sprite, light, overlay, x0, y0, z0, x1, y1, z0, 0.0F, 0.0F, -1.0F);
        face(consumer, poseStack, sprite, light, overlay, x1, y0, z1, x0, y1, z1, 0.0F, 0.0F, 1.0F);
        face(consumer, poseStack, sprite, light, overlay, x0, y0, z1, x0, y1, z0, -1.0F, 0.0F, 0.0F);
        face(consumer, poseStack, sprite, light, overlay, x1, y0, z0, x1, y1, z1, 1.0F, 0.0F, 0.0F);
        horizontalFace(consumer, poseStack, sprite, light, overlay, x0, y1, z0, x1, z1, 0.0F, 1.0F, 0.0F);
        horizontalFace(consumer, poseStack, sprite, light, overlay, x0, y0, z1, x1, z0, 0.0F, -1.0F, 0.0F);
    }

    private static void face(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int light, int overlay,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float nx, float ny, float nz) {
        // Corners run bottom-left, bottom-right, top-right, top-left. v=16 sits on the bottom edge
        // so the sprite is upright, and the 0/16 values only pick a sprite edge in vertex.
        vertex(consumer, poseStack, sprite, light, overlay, x0, y0, z0, 0.0F, 16.0F, nx, ny, nz);
        vertex(consumer, poseStack, sprite, light, overlay, x1, y0, z1, 16.0F, 16.0F, nx, ny, nz);
        vertex(consumer, poseStack, sprite, light, overlay, x1, y1, z1, 16.0F, 0.0F, nx, ny, nz);
        vertex(consumer, poseStack, sprite, light, overlay, x0, y1, z0, 0.0F, 0.0F, nx, ny, nz);
    }

    private static void horizontalFace(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int light, int overlay,
                                       float x0, float y, float z0, float x1, float z1,
                                       float nx, float ny, float nz) {
        // Same corner order as face, but at a fixed height, spanning x and z.
        vertex(consumer, poseStack, sprite, light, overlay, x0, y, z0, 0.0F, 16.0F, nx, ny, nz);
        vertex(consumer, poseStack, sprite, light, overlay, x1, y, z0, 16.0F, 16.0F, nx, ny, nz);
        vertex(consumer, poseStack, sprite, light, overlay, x1, y, z1, 16.0F, 0.0F, nx, ny, nz);
        vertex(consumer, poseStack, sprite, light, overlay, x0, y, z1, 0.0F, 0.0F, nx, ny, nz);
    }

    private static void vertex(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite sprite, int light, int overlay,
                               float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        // u and v act as flags: 0 or less selects the sprite's min edge, anything else the max, so
        // u=16 gives getU1 and in-between values are not interpolated. White, fully opaque colour
        // leaves the texture untinted.
        consumer.addVertex(poseStack.last(), x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u <= 0.0F ? sprite.getU0() : sprite.getU1(), v <= 0.0F ? sprite.getV0() : sprite.getV1())
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(poseStack.last(), nx, ny, nz);
    }
}
