// Stand-in for Minecraft's FormattedCharSequence (stubs/): plain host code for running the mods.
package net.minecraft.util;

/**
 * One laid-out line of text, as Font.split returns it.
 */
@FunctionalInterface
public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
