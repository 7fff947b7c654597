// Stand-in for Minecraft's BuiltInRegistries (stubs/): plain host code for running the mods.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/**
 * Only these five registries exist here, and nothing ever freezes them, unlike Minecraft's class.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID, ResourceLocation.withDefaultNamespace("empty"));

    private BuiltInRegistries() {
    }

    /** Every registry the mods may register into, for RegisterEvent. */
    public static List<Registry<?>> all() { return List.of(BLOCK, FLUID, ITEM, BLOCK_ENTITY_TYPE, CREATIVE_MODE_TAB); }
}
