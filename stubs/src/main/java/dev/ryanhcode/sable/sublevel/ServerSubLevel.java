// Stand-in for Sable's ServerSubLevel (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {
    private final UUID splitFrom;
    private final MassTracker massTracker;
    private final PlayerSink playerSink = new PlayerSink();
    private CompoundTag userDataTag;

    public ServerSubLevel(ServerLevel level, ServerLevelPlot plot, Pose3d pose, UUID splitFrom, double mass) {
        super(level, plot, pose);
        this.splitFrom = splitFrom;
        this.massTracker = new MassTracker(mass);
    }

    @Override
    public ServerLevel getLevel() {
        return (ServerLevel) super.getLevel();
    }

    @Override
    public ServerLevelPlot getPlot() {
        return (ServerLevelPlot) super.getPlot();
    }

    /** The sub-level this one broke off from, or null. */
    public UUID getSplitFromSubLevel() {
        return splitFrom;
    }

    public MassTracker getMassTracker() {
        return massTracker;
    }

    public CompoundTag getUserDataTag() {
        return userDataTag;
    }

    public void setUserDataTag(CompoundTag tag) {
        this.userDataTag = tag;
    }

    public PlayerSink playerSink() {
        return playerSink;
    }

    public static final class MassTracker {
        private final double mass;

        MassTracker(double mass) {
            this.mass = mass;
        }

        public double getMass() {
            return mass;
        }
    }

    /** Packets for the players watching this sub-level; the host keeps them in order. */
    public static final class PlayerSink {
        private final List<Packet<?>> sent = new ArrayList<>();

        public void sendPacket(Packet<?> packet) {
            sent.add(packet);
        }

        public List<Packet<?>> sent() {
            return sent;
        }
    }
}
