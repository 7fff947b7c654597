// Stand-in for Minecraft's chat Component (stubs/): plain host code for running the mods.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    Style getStyle();

    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }
}
