// Stand-in for Minecraft's MinecraftServer (stubs/): plain host code for running the mods.
package net.minecraft.server;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * The overworld and an empty nether, the player list and the tick loop. stop() writes the overworld
 * (blocks, block entities, saved data) as a tag, and a server made from that tag reads it back, as a
 * restart does; the nether starts empty each time.
 */
public class MinecraftServer implements net.minecraft.commands.CommandSource {
    private final ServerLevel overworld;
    private final ServerLevel nether = new ServerLevel(this, Level.NETHER, new DimensionDataStorage(new CompoundTag()));
    private final PlayerList playerList = new PlayerList();
    private final net.minecraft.commands.Commands commands = new net.minecraft.commands.Commands();
    /** Host record of every line the console was answered, in order. */
    public final List<net.minecraft.network.chat.Component> consoleMessages = new java.util.ArrayList<>();
    private int tickCount;

    public MinecraftServer() { this(new CompoundTag()); }

    public MinecraftServer(CompoundTag save) {
        this.overworld = new ServerLevel(this, Level.OVERWORLD, new DimensionDataStorage(save.getCompound("data")));
        readBlocks(save);
        this.started();
    }

    /** Called once the world is loaded: the server-start events. */
    protected void started() {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.RegisterCommandsEvent(commands.getDispatcher()));
    }

    public ServerLevel overworld() { return overworld; }

    public ServerLevel getLevel(ResourceKey<Level> key) { return key.equals(Level.OVERWORLD) ? overworld : key.equals(Level.NETHER) ? nether : null; }

    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld, nether); }

    public PlayerList getPlayerList() { return playerList; }

    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }

    public int getTickCount() { return tickCount; }

    /** Host helper: a player joins the overworld at the given block position. */
    public ServerPlayer addPlayer(String name, BlockPos at) {
        ServerPlayer player = new ServerPlayer(this, overworld, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        player.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        playerList.add(player);
        return player;
    }

    /** One server tick of every level, between LevelTickEvent.Pre and Post. */
    public void tick() {
        tickCount++;
        for (ServerLevel level : getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Runs a console command line at op level, printing what it answers. */
    public int runConsoleCommand(String line) {
        return commands.performPrefixedCommand(createCommandSourceStack(), line);
    }

    public net.minecraft.commands.Commands getCommands() { return commands; }

    /** The console as a command source: op level 4, in the overworld. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(this, overworld, 4);
    }

    @Override
    public void sendSystemMessage(net.minecraft.network.chat.Component message) {
        System.out.println(message.getString());
        consoleMessages.add(message);
    }

    /** Writes the world as a tag: every block with its properties, every block entity, the saved data. */
    public CompoundTag stop() {
        CompoundTag save = new CompoundTag();
        ListTag blocks = new ListTag();
        for (BlockPos pos : overworld.blockPositions()) {
            BlockState state = overworld.getBlockState(pos);
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", pos.asLong());
            entry.putString("block", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
            CompoundTag props = new CompoundTag();
            state.getValues().forEach((p, v) -> props.putString(p.getName(), name(p, v)));
            entry.put("props", props);
            BlockEntity be = overworld.getBlockEntity(pos);
            if (be != null) entry.put("be", be.saveWithFullMetadata(registryAccess()));
            blocks.add(entry);
        }
        save.put("blocks", blocks);
        save.put("data", overworld.getDataStorage().save());
        return save;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property p, Comparable v) { return p.getName(v); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void readBlocks(CompoundTag save) {
        ListTag blocks = save.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag entry = blocks.getCompound(i);
            BlockPos pos = BlockPos.of(entry.getLong("pos"));
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(entry.getString("block")));
            BlockState state = block.defaultBlockState();
            CompoundTag props = entry.getCompound("props");
            for (Property p : block.getStateDefinition().getProperties()) {
                var value = p.getValue(props.getString(p.getName()));
                if (value.isPresent()) state = state.setValue(p, (Comparable) value.get());
            }
            overworld.setBlock(pos, state, Block.UPDATE_KNOWN_SHAPE);
            if (entry.contains("be")) {
                BlockEntity be = BlockEntity.loadStatic(pos, state, entry.getCompound("be"), registryAccess());
                if (be != null) overworld.setBlockEntity(be);
            }
        }
    }
}
