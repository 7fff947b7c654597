// Stand-in for Minecraft's TextureAtlas (stubs/): plain host code for running the mods.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Places 16-pixel textures on a 64 by 64 grid in the order they are first asked for.
 */
public class TextureAtlas {
    private static final int SLOTS = 64;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, key -> {
            int slot = sprites.size();
            float u0 = (slot % SLOTS) / (float) SLOTS;
            float v0 = (slot / SLOTS) / (float) SLOTS;
            return new TextureAtlasSprite(u0, u0 + 1.0F / SLOTS, v0, v0 + 1.0F / SLOTS);
        });
    }
}
