/*
 * Keeps the block ID whose look the ATM body copies, stores it in the block's saved data under one
 * key, and sends it to clients. Changing it through setBodyBlock marks the entity dirty and pushes
 * a block update, and the update tag and packet carry the same fields as a save.
 */
package com.melmetec.mobilemarket.content;

import com.melmetec.mobilemarket.MobileMarketMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Remembers which block the ATM body looks like. Both halves carry one.
 */
public class AtmBlockEntity extends BlockEntity {
    /**
     * Fallback body, used for new entities and for saves whose stored ID is missing or does not
     * parse.
     */
    public static final ResourceLocation DEFAULT_BODY = ResourceLocation.withDefaultNamespace("andesite");
    private ResourceLocation bodyBlock = DEFAULT_BODY;

    public AtmBlockEntity(BlockPos pos, BlockState state) {
        super(MobileMarketMod.ATM_BLOCK_ENTITY.get(), pos, state);
    }

    public ResourceLocation bodyBlock() {
        return bodyBlock;
    }

    /**
     * Saves the new body and sends it to the clients watching this block.
     */
    public void setBodyBlock(ResourceLocation bodyBlock) {
        this.bodyBlock = bodyBlock;
        setChanged();
        // level is still null before the entity is added to a world, so the value is only stored
        // then and goes out with the first chunk sync instead.
        if (level != null) {
            // Old and new state are the same; the call is there only to make the server send
            // getUpdatePacket to clients watching this position.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("BodyBlock", bodyBlock.toString());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // tryParse returns null for a malformed string, so a corrupt value falls back to the
        // default just as a missing key does.
        ResourceLocation saved = tag.contains("BodyBlock") ? ResourceLocation.tryParse(tag.getString("BodyBlock")) : null;
        bodyBlock = saved == null ? DEFAULT_BODY : saved;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the same fields as a save, so the body ID reaches them with the chunk.
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so the client loads the same BodyBlock
        // entry through loadAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
