// Stand-in for Minecraft's MultiBufferSource (stubs/): plain host code for running the mods.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands out one vertex buffer per render type.
 */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /**
     * Keeps a recording buffer per render type, so the vertices drawn can be read back.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public BufferBuilder getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, type -> new BufferBuilder());
        }
    }
}
