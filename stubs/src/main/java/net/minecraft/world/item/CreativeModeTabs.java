// Stand-in for Minecraft's CreativeModeTabs (stubs/): plain host code for running the mods.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = register("building_blocks");
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = register("functional_blocks");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = register("tools_and_utilities");

    private CreativeModeTabs() {
    }

    private static ResourceKey<CreativeModeTab> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // These tabs get only a title: no icon, so getIconItem gives the empty stack, and no
        // display items, unlike the vanilla tabs.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, id,
                CreativeModeTab.builder().title(Component.translatable("itemGroup." + name)).build());
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
    }
}
