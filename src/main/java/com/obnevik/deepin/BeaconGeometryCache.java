/*
 * Reads a beacon's level, effects and beam once and shares the result for a few ticks, so repeated
 * checks of one beacon don't save its NBT and walk its beam column each time. snapshot is the
 * entry point: it serves a fresh cached entry, or else reads a new one from a loaded chunk and
 * stores it. providesRequiredHaste turns a snapshot into a Haste level, and sweep and clear empty
 * the shared map. Age is counted on BeaconCache's tick counter.
 */
package com.obnevik.deepin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;

/**
 * Short-lived cache of what a beacon gives: its power, whether its beam is clear and whether its
 * effects are Haste. Entries are keyed by dimension and position and measured in
 * {@link BeaconCache#currentTick()} ticks.
 */
public final class BeaconGeometryCache {
    private static final String HASTE_ID = "minecraft:haste";
    /** Used when no config is loaded, as in DeepInConfig. */
    private static final int DEFAULT_TTL_TICKS = 4;
    private static final int DEFAULT_EVICT_TICKS = 400;

    /** A beacon as read at {@code tick}; an invalid one gives no effect. */
    public record Snapshot(boolean isValid, int power, boolean primaryIsHaste, boolean secondaryIsHaste, long tick) {}

    private record Key(ResourceKey<Level> dimension, BlockPos pos) {}

    /**
     * Shared by every level and caller; the record Key compares by dimension and position, so
     * equal positions hit the same entry.
     */
    private static final Map<Key, Snapshot> SNAPSHOTS = new ConcurrentHashMap<>();

    private BeaconGeometryCache() {}

    /**
     * The beacon at pos, reused for geometryCacheTtlTicks ticks; null when its chunk is not
     * loaded at FULL status (it is never loaded for this).
     */
    public static Snapshot snapshot(ServerLevel level, BlockPos pos) {
        long now = BeaconCache.currentTick();
        Key key = new Key(level.dimension(), pos);
        Snapshot cached = SNAPSHOTS.get(key);
        DeepInConfig config = DeepInConfig.instance();
        int ttl = config == null ? DEFAULT_TTL_TICKS : config.tuning().geometryCacheTtlTicks();
        // With a TTL of 4, a snapshot taken at tick 100 is served through tick 103 and read again
        // at 104; a TTL of 0 or less never reuses one.
        if (cached != null && now - cached.tick() < ttl) return cached;

        // Returning before read means an unloaded beacon is never cached, so it is read as soon as
        // its chunk is back.
        if (VersionBridge.getFullChunk(level, pos.getX() >> 4, pos.getZ() >> 4) == null) return null;
        Snapshot snapshot = read(level, pos, now);
        SNAPSHOTS.put(key, snapshot);
        return snapshot;
    }

    private static Snapshot read(ServerLevel level, BlockPos pos, long now) {
        // Anything but a beacon block entity, including none, yields an invalid snapshot with
        // power 0, which is cached like any other.
        if (!(VersionBridge.beaconBlockEntity(level, pos) instanceof BeaconBlockEntity beacon)) {
            return new Snapshot(false, 0, false, false, now);
        }
        CompoundTag nbt = VersionBridge.saveBeaconNbt(beacon, level);
        int power = VersionBridge.beaconLevel(nbt);
        boolean primary = HASTE_ID.equals(VersionBridge.tagString(nbt, "primary_effect"));
        boolean secondary = HASTE_ID.equals(VersionBridge.tagString(nbt, "secondary_effect"));
        // Power is kept even when the beam is blocked, so a blocked beacon still reports its
        // Levels while giving no Haste.
        return new Snapshot(power > 0 && beamClear(level, pos), power, primary, secondary, now);
    }

    /** No block above the beacon, up to the top of the world, blocks its beam. */
    private static boolean beamClear(ServerLevel level, BlockPos pos) {
        int maxY = VersionBridge.maxY(level);
        // Checks every block from one above the beacon through maxY inclusive, stopping at the
        // first that blocks beacon light.
        for (BlockPos above = pos.above(); above.getY() <= maxY; above = above.above()) {
            if (VersionBridge.blocksBeaconLight(level, above, level.getBlockState(above))) return false;
        }
        return true;
    }

    /**
     * The beacon is valid and the Haste level it gives is at least requiredLevel: 2 with power 4
     * or more and Haste as both primary and secondary, 1 with Haste in either, else 0.
     */
    public static boolean providesRequiredHaste(ServerLevel level, BlockPos pos, int requiredLevel) {
        Snapshot snapshot = snapshot(level, pos);
        if (snapshot == null || !snapshot.isValid()) return false;
        // Power 3 with Haste in both slots gives level 1, since level 2 needs power 4.
        int hasteLevel = snapshot.power() >= 4 && snapshot.primaryIsHaste() && snapshot.secondaryIsHaste() ? 2
                : snapshot.primaryIsHaste() || snapshot.secondaryIsHaste() ? 1 : 0;
        return hasteLevel >= requiredLevel;
    }

    /** Drops the snapshots computed more than geometryCacheEvictTicks before now. */
    public static void sweep(long now) {
        DeepInConfig config = DeepInConfig.instance();
        int evict = config == null ? DEFAULT_EVICT_TICKS : config.tuning().geometryCacheEvictTicks();
        // An entry exactly evict ticks old stays; removing through the values view deletes the map
        // entries.
        SNAPSHOTS.values().removeIf(snapshot -> now - snapshot.tick() > evict);
    }

    public static void clear() {
        SNAPSHOTS.clear();
    }
}
