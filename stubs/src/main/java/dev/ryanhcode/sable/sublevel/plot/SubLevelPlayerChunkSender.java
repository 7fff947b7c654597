// Stand-in for Sable's SubLevelPlayerChunkSender (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public final class SubLevelPlayerChunkSender {
    private SubLevelPlayerChunkSender() {
    }

    /** Hands the whole chunk, with its light, to the sink as one packet. */
    public static void sendChunk(Consumer<Packet<? super ClientGamePacketListener>> sink, LevelLightEngine lightEngine, LevelChunk chunk) {
        sink.accept(new ClientboundLevelChunkWithLightPacket(chunk, lightEngine, null, null));
    }
}
