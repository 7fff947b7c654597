// Stand-in for Minecraft's RegistryFriendlyByteBuf (stubs/): plain host code for running the mods.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
