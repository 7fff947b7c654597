// Stand-in for Minecraft's BlockRenderDispatcher (stubs/): plain host code for running the mods.
package net.minecraft.client.renderer.block;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block models here are a cube of the block's own texture, "namespace:block/path" in the block
 * atlas, which is also the particle icon.
 */
public class BlockRenderDispatcher {
    private final Function<ResourceLocation, TextureAtlasSprite> blockAtlas;

    public BlockRenderDispatcher(Function<ResourceLocation, TextureAtlasSprite> blockAtlas) {
        this.blockAtlas = blockAtlas;
    }

    public BakedModel getBlockModel(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        TextureAtlasSprite sprite = blockAtlas.apply(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
        return () -> sprite;
    }
}
