/*
 * Holds up to 16000 mB of any fluid. Every twentieth server-side tick() call, it refuels one
 * neighbouring engine whose burn time has run out, draining 1000 mB and giving the engine the burn
 * time of the matching fuel bucket. Before refuelling, it checks each adjacent engine for a closed
 * cutoff lever beside it. While such a lever is closed, the engine's remaining burn time and
 * superheat flag are moved into pausedEngineBurnTimes and zeroed, then handed back once no closed
 * lever remains. The tank contents and the paused map are saved to NBT, and every tank change
 * triggers notifyUpdate on the server.
 */
package com.fensavex.content;

import com.fensavex.registry.AllBlockEntityTypes;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.CachedRenderBBBlockEntity;

import dev.simulated_team.simulated.content.blocks.portable_engine.PortableEngineBlockEntity;
import dev.simulated_team.simulated.service.SimItemService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

public class FuelTankBlockEntity extends CachedRenderBBBlockEntity implements IHaveGoggleInformation {

    /**
     * Sixteen buckets of BUCKET_BASE; also the ceiling used by getFillState, isFull and the
     * tooltip.
     */
    public static final int TANK_CAPACITY = 16000;
    /**
     * Amount drained per refuel; the tank must hold at least this much before any engine is fed.
     */
    public static final int BUCKET_BASE = 1000;


    private static final String GOGGLE_INDENT = "    ";
    /**
     * The detail line is indented one space deeper than the fluid-name line.
     */
    private static final String GOGGLE_DETAIL_INDENT = "     ";


    /**
     * Number of tick() calls between feed attempts.
     */
    private static final int FEED_INTERVAL = 20;

    protected FluidTank tankInventory;
    /**
     * The handler exposed to neighbours on every side; refreshCapability points it at
     * tankInventory.
     */
    protected IFluidHandler fluidCapability;
    private int feedCooldown;

    /**
     * Burn state taken from engines while their cutoff was closed, keyed by engine position next
     * to this tank; an entry leaves on restore or when no engine stands at that position any more.
     */
    private final Map<BlockPos, PausedBurnTime> pausedEngineBurnTimes = new HashMap<>();

    public FuelTankBlockEntity(final BlockPos pos, final BlockState blockState) {
        super(AllBlockEntityTypes.FUEL_TANK.get(), pos, blockState);
        this.tankInventory = this.createInventory();
        this.refreshCapability();
    }

    /**
     * The provider ignores the side, so every face exposes the same handler.
     */
    public static void registerCapabilities(final RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK,
                AllBlockEntityTypes.FUEL_TANK.get(),
                (blockEntity, side) -> blockEntity.fluidCapability
        );
    }

    /**
     * The predicate accepts any fluid, so whether a fluid can burn is decided only when feeding;
     * every content change is routed to onFluidStackChanged.
     */
    protected FluidTank createInventory() {
        return new FluidTank(TANK_CAPACITY, stack -> true) {
            @Override
            protected void onContentsChanged() {
                super.onContentsChanged();
                FuelTankBlockEntity.this.onFluidStackChanged();
            }
        };
    }

    public void refreshCapability() {
        this.fluidCapability = this.tankInventory;
        // Invalidation makes cached capability lookups query again, so neighbours pick up the
        // current handler.
        this.invalidateCapabilities();
    }

    protected void onFluidStackChanged() {
        if (this.level == null || this.level.isClientSide)
            return;

        this.notifyUpdate();
    }

    public void tick() {
        if (this.level == null || this.level.isClientSide)
            return;

        // Pre-increment means the first attempt happens on the twentieth call: a cooldown of 19
        // becomes 20, which is not below 20, so it resets and feeds; the other nineteen calls
        // return early.
        if (++this.feedCooldown < FEED_INTERVAL)
            return;
        this.feedCooldown = 0;

        this.tryFeedAdjacentEngines();
    }

    /**
     * True when any of the six blocks touching the engine (not the tank) is a cutoff lever whose
     * OPEN property is false.
     */
    private boolean isCutoffActiveFor(final BlockPos enginePos) {

        for (final Direction dir : Direction.values()) {
            final BlockPos checkPos = enginePos.relative(dir);
            final BlockState state = this.level.getBlockState(checkPos);
            if (state.getBlock() instanceof EngineCutoffLeverBlock) {

                if (!state.getValue(EngineCutoffLeverBlock.OPEN)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Visits the six neighbours in Direction order and returns after the first successful refuel,
     * so at most one engine is fuelled per cycle and engines in later directions wait for the next
     * one.
     */
    private void tryFeedAdjacentEngines() {


        for (final Direction dir : Direction.values()) {
            final BlockPos enginePos = this.worldPosition.relative(dir);
            final BlockEntity be = this.level.getBlockEntity(enginePos);

            if (be instanceof PortableEngineBlockEntity engine) {
                if (engine.isTotalFuelInfinite()) {
                    continue;
                }

                final boolean cutoffActive = this.isCutoffActiveFor(enginePos);

                if (cutoffActive) {

                    final int currentBurn = engine.getCurrentBurnTime();
                    // Only an engine with burn time left is paused; on later cycles its burn time
                    // is already 0, so the saved entry is not overwritten.
                    if (currentBurn > 0) {
                        this.pausedEngineBurnTimes.put(enginePos,
                                new PausedBurnTime(currentBurn, engine.isSuperHeated()));
                        engine.setCurrentBurnTime(0);
                        engine.setSuperHeated(false);
                        engine.setChanged();
                        this.notifyUpdate();
                    }
                } else {

                    // Removing the entry as it is read means a saved burn time is restored once
                    // after the lever opens.
                    final PausedBurnTime paused = this.pausedEngineBurnTimes.remove(enginePos);
                    if (paused != null && paused.burnTime() > 0) {
                        engine.setCurrentBurnTime(paused.burnTime());
                        engine.setSuperHeated(paused.superHeated());
                        engine.setChanged();
                        this.notifyUpdate();
                    }

                    // Checked after any restore, so an engine that just got its paused burn time
                    // back is not fed in the same pass.
                    if (engine.getCurrentBurnTime() <= 0) {
                        final FluidStack stored = this.tankInventory.getFluid();
                        // Example: with 900 mB stored nothing is drained; with 1500 mB one bucket
                        // is drained, leaving 500.
                        if (!stored.isEmpty() && stored.getAmount() >= BUCKET_BASE) {
                            // An empty stack means the stored fluid has no fuel bucket, so it
                            // stays in the tank unused.
                            final ItemStack fuelBucket = FuelBucketLookup.bucketFor(stored.getFluid());
                            if (!fuelBucket.isEmpty()) {
                                final int burnTime = SimItemService.INSTANCE.getBurnTime(fuelBucket);
                                if (burnTime > 0) {
                                    // The engine receives the normal burn time; the superheat flag
                                    // is set when the bucket has any positive superheated burn
                                    // time.
                                    final boolean superHeated =
                                            SimItemService.INSTANCE.getSuperheatedBurnTime(fuelBucket) > 0;
                                    final FluidStack drained = this.tankInventory.drain(
                                            new FluidStack(stored.getFluid(), BUCKET_BASE),
                                            IFluidHandler.FluidAction.EXECUTE
                                    );
                                    // Burn time is granted only when the full 1000 mB actually
                                    // came out of the tank.
                                    if (drained.getAmount() == BUCKET_BASE) {
                                        engine.setCurrentBurnTime(burnTime);
                                        engine.setSuperHeated(superHeated);
                                        engine.setChanged();
                                        this.notifyUpdate();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {

                // No engine at this position, so any paused burn time for it is dropped rather
                // than handed to a later engine.
                this.pausedEngineBurnTimes.remove(enginePos);
            }
        }
    }

    public IFluidHandler getFluidHandler() {
        return this.fluidCapability;
    }

    public FluidTank getTankInventory() {
        return this.tankInventory;
    }

    /**
     * Fraction of capacity from 0.0 to 1.0, e.g. 4000 mB gives 0.25.
     */
    public float getFillState() {
        return (float) this.tankInventory.getFluidAmount() / this.tankInventory.getCapacity();
    }

    public boolean isFull() {
        return this.tankInventory.getFluidAmount() >= this.tankInventory.getCapacity();
    }

    public boolean isEmpty() {
        return this.tankInventory.getFluidAmount() <= 0;
    }

    public int getLevelValue() {
        // Gives 0 when empty and 1 to 15 otherwise: 1 mB gives floor(0.0000875)+1 = 1, 8000 mB
        // gives 7+1 = 8, and a full tank gives 14+1 = 15.
        return Mth.floor(this.getFillState() * 14.0f) + (this.isEmpty() ? 0 : 1);
    }

    @Override
    public boolean addToGoggleTooltip(final List<Component> tooltip, final boolean isPlayerSneaking) {
        final FluidStack fluid = this.tankInventory.getFluid();
        if (fluid.isEmpty()) {
            tooltip.add(Component.literal(GOGGLE_INDENT)
                    .append(Component.translatable("aeronautical_diesel.tooltip.empty").withStyle(ChatFormatting.GRAY)));
            return true;
        }

        tooltip.add(Component.literal(GOGGLE_INDENT)
                .append(FuelBucketLookup.getDisplayName(fluid.getFluid()).copy()
                        .withStyle(ChatFormatting.GRAY)));

        tooltip.add(Component.literal(GOGGLE_DETAIL_INDENT)
                .append(Component.literal(fluid.getAmount() + " / " + this.tankInventory.getCapacity() + " mB")
                        .withStyle(ChatFormatting.GOLD)));
        return true;
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // getCompound yields an empty compound when TankContent is absent, which is what
        // saveAdditional leaves for an empty tank.
        this.tankInventory.readFromNBT(registries, tag.getCompound("TankContent"));

        // Cleared first so entries held before the load never mix with the saved ones.
        this.pausedEngineBurnTimes.clear();
        if (tag.contains("PausedBurnTimes")) {
            final CompoundTag pausedTag = tag.getCompound("PausedBurnTimes");
            for (final String key : pausedTag.getAllKeys()) {
                // Keys are the "x,y,z" strings written by saveAdditional; a key without exactly
                // three parts is skipped, and a part that fails to parse drops only that entry.
                final String[] parts = key.split(",");
                if (parts.length == 3) {
                    try {
                        final BlockPos pos = new BlockPos(
                                Integer.parseInt(parts[0]),
                                Integer.parseInt(parts[1]),
                                Integer.parseInt(parts[2]));
                        if (pausedTag.contains(key, Tag.TAG_COMPOUND)) {
                            final CompoundTag entry = pausedTag.getCompound(key);
                            this.pausedEngineBurnTimes.put(pos, new PausedBurnTime(
                                    entry.getInt("burn"),
                                    entry.getBoolean("superheated")));
                        } else {
                            // Plain int entry: burn time only.
                            this.pausedEngineBurnTimes.put(pos,
                                    new PausedBurnTime(pausedTag.getInt(key), false));
                        }
                    } catch (final Exception _ignored) {
                    }
                }
            }
        }
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        // TankContent is written only when the tank serialises to a non-empty compound, and
        // PausedBurnTimes only when some engine is paused.
        final CompoundTag nbt = this.tankInventory.writeToNBT(registries, new CompoundTag());
        if (!nbt.isEmpty()) {
            tag.put("TankContent", nbt);
        }

        if (!this.pausedEngineBurnTimes.isEmpty()) {
            final CompoundTag pausedTag = new CompoundTag();
            for (final Map.Entry<BlockPos, PausedBurnTime> entry : this.pausedEngineBurnTimes.entrySet()) {
                final BlockPos pos = entry.getKey();
                // Example: an engine at (10, 64, -3) is stored under the key "10,64,-3".
                final String key = pos.getX() + "," + pos.getY() + "," + pos.getZ();
                final CompoundTag entryTag = new CompoundTag();
                entryTag.putInt("burn", entry.getValue().burnTime());
                entryTag.putBoolean("superheated", entry.getValue().superHeated());
                pausedTag.put(key, entryTag);
            }
            tag.put("PausedBurnTimes", pausedTag);
        }

        super.saveAdditional(tag, registries);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        return super.getUpdateTag(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries this block entity's update tag, so clients receive what getUpdateTag
        // returns.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Burn time and superheat state captured together from an engine when its cutoff closed, and
     * restored together.
     */
    private record PausedBurnTime(int burnTime, boolean superHeated) {
    }
}
