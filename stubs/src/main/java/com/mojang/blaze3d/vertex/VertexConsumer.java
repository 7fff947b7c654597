// Stand-in for Minecraft's VertexConsumer (stubs/): plain host code for running the mods.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Receives vertices one element at a time: position first, then colour, uv, overlay, light and
 * normal.
 */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector4f position = pose.pose().transform(new Vector4f(x, y, z, 1.0F));
        return addVertex(position.x(), position.y(), position.z());
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.normal().transform(new Vector3f(x, y, z));
        return setNormal(normal.x(), normal.y(), normal.z());
    }
}
