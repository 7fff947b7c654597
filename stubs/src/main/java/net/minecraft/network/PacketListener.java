// Stand-in for Minecraft's PacketListener (stubs/): plain host code for running the mods.
package net.minecraft.network;

public interface PacketListener {
}
