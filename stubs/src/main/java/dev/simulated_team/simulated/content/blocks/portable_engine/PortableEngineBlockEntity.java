// Stand-in for Simulated's PortableEngineBlockEntity (stubs/): plain host code for running the mods.
package dev.simulated_team.simulated.content.blocks.portable_engine;

import dev.simulated_team.simulated.index.SimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** An engine that runs while its burn time lasts; the burn time counts down one each tick. */
public class PortableEngineBlockEntity extends BlockEntity {
    private int currentBurnTime;
    private boolean superHeated;
    private boolean infiniteFuel;

    public PortableEngineBlockEntity(BlockPos pos, BlockState state) { super(SimBlocks.PORTABLE_ENGINE_BLOCK_ENTITY, pos, state); }

    public void tick() {
        if (currentBurnTime > 0 && !infiniteFuel) {
            currentBurnTime--;
            if (currentBurnTime == 0) superHeated = false;
            setChanged();
        }
    }

    public int getCurrentBurnTime() { return currentBurnTime; }

    public void setCurrentBurnTime(int burnTime) { this.currentBurnTime = burnTime; }

    public boolean isSuperHeated() { return superHeated; }

    public void setSuperHeated(boolean superHeated) { this.superHeated = superHeated; }

    public boolean isTotalFuelInfinite() { return infiniteFuel; }

    /** Host helper: a creative engine never runs out. */
    public void setInfiniteFuel(boolean infinite) { this.infiniteFuel = infinite; }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        currentBurnTime = tag.getInt("BurnTime");
        superHeated = tag.getBoolean("SuperHeated");
        infiniteFuel = tag.getBoolean("Infinite");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("BurnTime", currentBurnTime);
        tag.putBoolean("SuperHeated", superHeated);
        tag.putBoolean("Infinite", infiniteFuel);
    }
}
