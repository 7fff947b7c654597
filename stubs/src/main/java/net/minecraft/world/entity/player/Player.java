// Stand-in for Minecraft's Player (stubs/): plain host code for running the mods.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private ItemStack offhand = ItemStack.EMPTY;
    /** Host record of every message the player was shown: chat and action bar alike. */
    public final List<Component> shownMessages = new ArrayList<>();

    protected Player(Level level, UUID uuid, String name) {
        super(level);
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    public Component getName() { return Component.literal(name); }

    public String getScoreboardName() { return name; }

    public String getGameProfileName() { return name; }

    public com.mojang.authlib.GameProfile getGameProfile() { return new com.mojang.authlib.GameProfile(getUUID(), name); }

    @Override
    public float getEyeHeight() { return 1.62f; }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    /**
     * Reads instabuild only, whereas Minecraft checks the game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }

    /**
     * Always false here; in Minecraft it follows the player's game mode.
     */
    public boolean isSpectator() { return false; }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : offhand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else offhand = stack;
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public ItemStack getOffhandItem() { return offhand; }

    /**
     * actionBar is ignored, so action-bar text lands in shownMessages just like chat.
     */
    public void displayClientMessage(Component message, boolean actionBar) { shownMessages.add(message); }

    public void sendSystemMessage(Component message) { shownMessages.add(message); }

    public abstract boolean hasPermissions(int level);
}
