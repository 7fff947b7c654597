// Stand-in for Minecraft's DataComponentType (stubs/): plain host code for running the mods.
package net.minecraft.core.component;

/** The key of one kind of item stack data. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
