/*
 * Mod entry point whose constructor registers the tree-felling placement, multi-placement and
 * break handlers and the leaf-decay level-tick handler on the global NeoForge game bus, then has
 * `LeafDecayHandler` register its split listener. The mod bus it receives is not used here.
 */
package dev.obrifen.sablephysicstree;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod(SablePhysicsTree.MOD_ID)
public final class SablePhysicsTree {
    public static final String MOD_ID = "sable_physics_tree";

    public SablePhysicsTree(final IEventBus modEventBus) {
        NeoForge.EVENT_BUS.addListener(TreeFellingPhysicsHandler::onBlockPlaced);
        NeoForge.EVENT_BUS.addListener(TreeFellingPhysicsHandler::onBlocksPlaced);
        NeoForge.EVENT_BUS.addListener(TreeFellingPhysicsHandler::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(LeafDecayHandler::onLevelTick);
        LeafDecayHandler.registerSplitListener();
    }
}
