// Stand-in for Minecraft's BlockPlaceContext (stubs/): plain host code for running the mods.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** Places into the clicked block when it can be replaced (air or a liquid), else beside it. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        this.relativePos = context.getClickedPos().relative(context.getClickedFace());
        this.replaceClicked = replaceable(context.getLevel().getBlockState(context.getClickedPos()));
    }

    private static boolean replaceable(BlockState state) {
        // Only air and liquid blocks count as replaceable; Minecraft asks the state, so grass,
        // snow layers and the like are replaced too.
        return state.isAir() || state.getBlock() instanceof net.minecraft.world.level.block.LiquidBlock;
    }

    @Override
    public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }

    public boolean canPlace() { return replaceClicked || replaceable(getLevel().getBlockState(getClickedPos())); }

    public boolean replacingClickedOnBlock() { return replaceClicked; }

    public Direction getNearestLookingDirection() {
        return getPlayer() == null ? Direction.NORTH : getPlayer().getNearestViewDirection();
    }

    public Direction[] getNearestLookingDirections() {
        Direction first = getNearestLookingDirection();
        Direction[] out = new Direction[6];
        out[0] = first;
        int i = 1;
        for (Direction d : Direction.values()) if (d != first) out[i++] = d;
        return out;
    }
}
