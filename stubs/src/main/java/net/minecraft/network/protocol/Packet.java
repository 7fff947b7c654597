// Stand-in for Minecraft's Packet (stubs/): plain host code for running the mods.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void handle(T listener);
}
