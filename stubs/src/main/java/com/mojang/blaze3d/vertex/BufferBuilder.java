// Stand-in for Minecraft's BufferBuilder (stubs/): plain host code for running the mods.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Records every vertex it is given, so a drawn model can be read back instead of uploaded.
 */
public class BufferBuilder implements VertexConsumer {
    /**
     * Unlike Minecraft's BufferBuilder, which writes each vertex into a byte buffer for upload,
     * this stub keeps every vertex as an object in this list, read back through vertices().
     */
    private final List<Vertex> vertices = new ArrayList<>();

    public List<Vertex> vertices() {
        return vertices;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    private Vertex current() {
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        current().overlay = overlay;
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        current().light = light;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        current().nx = x;
        current().ny = y;
        current().nz = z;
        return this;
    }

    public static final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int color;
        public float u;
        public float v;
        public int overlay;
        public int light;
        public float nx;
        public float ny;
        public float nz;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
