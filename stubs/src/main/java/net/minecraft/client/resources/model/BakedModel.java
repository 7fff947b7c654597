// Stand-in for Minecraft's BakedModel (stubs/): plain host code for running the mods.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

@FunctionalInterface
public interface BakedModel {
    TextureAtlasSprite getParticleIcon();
}
