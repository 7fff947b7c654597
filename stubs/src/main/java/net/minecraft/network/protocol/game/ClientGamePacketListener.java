// Stand-in for Minecraft's ClientGamePacketListener (stubs/): plain host code for running the mods.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
