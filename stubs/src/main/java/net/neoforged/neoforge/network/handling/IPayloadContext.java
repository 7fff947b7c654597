// Stand-in for NeoForge's IPayloadContext (stubs/): plain host code for running the mods.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /**
     * The sending player on the server, the receiving player on the client.
     */
    Player player();
}
