// Stand-in for Minecraft's ServerLevel: blocks, block entities, players and loaded chunks kept in
// maps; nothing is generated.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerLevel extends Level {
    private static final BlockState AIR = BuiltInRegistries.BLOCK.get(Identifier.withDefaultNamespace("air"))
            .orElseThrow().value().defaultBlockState();

    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<List<Integer>> loadedChunks = new HashSet<>();
    private final List<BlockPos> blockUpdates = new ArrayList<>();

    /** Joins the server's levels. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int maxY) {
        super(dimension, maxY);
        this.server = server;
        server.addLevel(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    /** Sets the block; its chunk counts as loaded from then on. */
    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        // Unlike Minecraft, this neither notifies neighbours nor calls sendBlockUpdated, so
        // blockUpdates() never records the change, and it leaves any block entity at pos in place.
        blocks.put(pos, state);
        loadedChunks.add(List.of(pos.getX() >> 4, pos.getZ() >> 4));
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Set<BlockPos> blockEntityPositions() {
        return blockEntities.keySet();
    }

    public void unloadChunk(int chunkX, int chunkZ) {
        loadedChunks.remove(List.of(chunkX, chunkZ));
    }

    /** Null for a chunk that is not loaded, unless load is true. */
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        if (load) loadedChunks.add(List.of(chunkX, chunkZ));
        return loadedChunks.contains(List.of(chunkX, chunkZ)) ? new ChunkAccess(this, chunkX, chunkZ) : null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.INSTANCE;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    /** Records that the block at pos was sent to the clients again. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        blockUpdates.add(pos);
    }

    public List<BlockPos> blockUpdates() {
        return blockUpdates;
    }

    /** The level's own tick: the players' effects count down. */
    public void tick() {
        // Unlike Minecraft, this stub ticks no block entities, so a beacon here never applies or
        // renews its effects.
        for (ServerPlayer player : players) player.tickEffects();
    }
}
