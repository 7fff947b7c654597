// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket (stubs/): plain host code for running the mods.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** A whole chunk for the client; the host keeps no client chunk cache, so handling has nothing to apply. */
public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine lightEngine, BitSet skyChanged, BitSet blockChanged) {
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
    }
}
