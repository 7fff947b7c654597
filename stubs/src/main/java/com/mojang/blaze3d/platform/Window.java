// Stand-in for Minecraft's Window (stubs/): plain host code for running the mods.
package com.mojang.blaze3d.platform;

/**
 * The client window, kept only as its size in GUI pixels.
 */
public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
