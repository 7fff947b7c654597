package it.ramp.createcovered.camouflage;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Right-click interaction with coverable blocks:
 * <ul>
 *   <li><b>Right-click with blocks</b> - apply or change the disguise</li>
 *   <li><b>Sneak + wrench</b> - remove the disguise and return the cover item</li>
 * </ul>
 */
@EventBusSubscriber(modid = "createcovered")
public class CamouflageInteractionHandler {

    /**
     * High priority so this handler runs, and can cancel, before normal-priority subscribers see
     * the click.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState targetState = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);

        if (!CamouflageHelper.isCoverableTarget(targetState, blockEntity))
            return;

        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();

        // Null means the block currently has no cover.
        BlockState currentCover = CamouflageHelper.get(blockEntity).orElse(null);

        // Wrench + crouch removes the current cover
        if (stack.getItem() instanceof WrenchItem && player.isShiftKeyDown()) {
            if (currentCover != null) {
                // Only the server changes the cover. Both sides cancel the event so neither falls
                // through to the wrench's default use.
                if (!level.isClientSide()) {
                    CamouflageHelper.clear(blockEntity);
                    level.playSound(null, pos, currentCover.getSoundType().getBreakSound(),
                            SoundSource.BLOCKS, 1f, 1f);
                    giveBack(player, level, pos, currentCover);
                }
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            // With no cover, the event stays uncancelled, so the wrench's own sneak action still
            // runs.
            return;
        }

        // Blocks apply (or change) a disguise. Sneaking is left to normal placement
        // against the clicked face, so crouch-building onto the block is never hijacked.
        if (stack.getItem() instanceof BlockItem blockItem) {
            if (player.isShiftKeyDown())
                return;

            // The disguise state is computed from a hit facing the player rather than the
            // actually clicked face.
            UseOnContext useOnContext = new UseOnContext(level, player, event.getHand(), stack,
                    orientationHit(player, pos));
            BlockState disguiseState =
                    blockItem.getBlock().getStateForPlacement(new BlockPlaceContext(useOnContext));
            // A null placement state or an invalid disguise leaves the click to vanilla handling.
            if (disguiseState == null || !CamouflageHelper.isValidDisguise(disguiseState))
                return;

            // Reapplying the same state is cancelled without spending the item or playing a sound.
            if (disguiseState.equals(currentCover)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.CONSUME);
                return;
            }

            if (!level.isClientSide()) {
                CamouflageHelper.set(blockEntity, disguiseState);
                level.playSound(null, pos, disguiseState.getSoundType()
                        .getPlaceSound(), SoundSource.BLOCKS, 1f, 1f);
                // Creative players keep their stack, and giveBack likewise returns nothing to
                // them.
                if (!player.getAbilities().instabuild)
                    stack.shrink(1);
                if (currentCover != null)
                    giveBack(player, level, pos, currentCover);
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    private static void giveBack(Player player, Level level, BlockPos pos, BlockState cover) {
        if (player.getAbilities().instabuild)
            return;
        ItemStack drop = new ItemStack(cover.getBlock());
        // If the inventory can't take the item, it drops at the covered block instead.
        if (!player.getInventory().add(drop))
            Block.popResource(level, pos, drop);
    }

    // A synthetic hit at the center of the block face turned toward the player, derived
    // only from the player's look direction.
    private static BlockHitResult orientationHit(Player player, BlockPos pos) {
        var look = player.getLookAngle();
        // The look vector is negated to pick the face toward the player. A look of (0.9, -0.3,
        // 0.1) gives WEST.
        var facing = Direction.getNearest(-look.x, -look.y, -look.z);
        var faceCenter = Vec3.atCenterOf(pos)
                .add(facing.getStepX() * 0.5, facing.getStepY() * 0.5, facing.getStepZ() * 0.5);
        return new BlockHitResult(faceCenter, facing, pos, false);
    }
}
