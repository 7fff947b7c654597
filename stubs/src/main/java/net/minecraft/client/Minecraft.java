// Stand-in for Minecraft's Minecraft client class (stubs/): plain host code for running the mods.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.entity.player.Player;

/** The one local client. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public Player player;

    public static Minecraft getInstance() { return INSTANCE; }

    // Client side (screens, HUD, renderers): a 640 by 360 GUI-pixel window, one frame per gameRenderer.render.
    public Screen screen;
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    private final Window window = new Window(640, 360);
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(name -> getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(name));
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();

    public Window getWindow() { return window; }

    /** Opens the screen sized to the window; null closes the open one. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return atlases.computeIfAbsent(location, TextureAtlas::new)::getSprite;
    }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    /** Host helper: a resource reload stitches new atlases and builds new block entity renderers. */
    public void reloadResourcePacks() {
        atlases.clear();
        blockEntityRenderDispatcher.onResourceManagerReload();
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
}
