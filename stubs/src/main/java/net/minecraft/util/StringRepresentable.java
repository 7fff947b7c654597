// Stand-in for Minecraft's StringRepresentable (stubs/): plain host code for running the mods.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
