// Stand-in for Minecraft's LightTexture (stubs/): plain host code for running the mods.
package net.minecraft.client.renderer;

/** Only the packed light value of full block and sky light. */
public final class LightTexture {
    public static final int FULL_BRIGHT = 15728880;

    private LightTexture() {
    }
}
