// Stand-in for Minecraft's BlockTags (stubs/): plain host code for running the mods.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    /**
     * Only oak members here; Minecraft fills tags from data packs.
     */
    public static final TagKey<Block> LOGS = create("logs").bind(Blocks.OAK_LOG, Blocks.OAK_WOOD);
    public static final TagKey<Block> LEAVES = create("leaves").bind(Blocks.OAK_LEAVES);

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }
}
