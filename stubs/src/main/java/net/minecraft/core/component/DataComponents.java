// Stand-in for Minecraft's DataComponents (stubs/): plain host code for running the mods.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;

public final class DataComponents {
    /** The name an anvil gives a stack. */
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name");

    private DataComponents() {
    }
}
