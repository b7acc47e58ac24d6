package com.obnevik.deepin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Thread-safe cache representing beacon-related state for players.
 *
 * Keys are player {@link UUID}s (stable across relogs).
 *
 * Grace is stored as an absolute deadline tick, not a per-tick decrement.
 *
 * Per-player entries are cleared on disconnect, and a periodic sweep reclaims
 * expired grace entries.
 */
public class BeaconCache {

    /** Cached beacon the player is actively in range of. */
    public static final Map<UUID, BeaconInfo> cachedPlayersBeacons = new ConcurrentHashMap<>();

    /** UUID → grace-deadline tick. Player is in grace while {@code now < deadline}. */
    private static final Map<UUID, Long> graceUntil = new ConcurrentHashMap<>();

    /** UUID → last beacon search tick; gates searches with a cooldown. */
    private static final Map<UUID, Long> lastSearch = new ConcurrentHashMap<>();

    /**
     * Block the player is mining, together with the dimension and the tick it was recorded at.
     */
    public record MiningTarget(ResourceKey<Level> dimension, Block block, long tick) {}

    /** UUID -> most recently recorded mining target. */
    private static final Map<UUID, MiningTarget> miningTargets = new ConcurrentHashMap<>();

    /**
     * This TTL applies when no config is loaded. A target recorded at tick 100 is still returned
     * at tick 140 and dropped from tick 141 on, because the check uses a strict greater-than.
     */
    private static final long DEFAULT_MINING_TARGET_TTL_TICKS = 40L;

    /** Haste grant recorded for a player: amplifier, haste requirement and haste duration. */
    public record BeltGrant(int amplifier, int hasteRequirement, int hasteDuration) {}

    /**
     * Each record call replaces the player's previous grant. Entries go only through
     * clearBeltGrant, clearPlayer or server shutdown.
     */
    private static final Map<UUID, BeltGrant> beltGrants = new ConcurrentHashMap<>();

    /** Record the belt grant for this player. */
    public static void recordBeltGrant(UUID playerUuid, int amplifier, int hasteRequirement, int hasteDuration) {
        // A null UUID is ignored because ConcurrentHashMap rejects null keys.
        if (playerUuid == null) return;
        beltGrants.put(playerUuid, new BeltGrant(amplifier, hasteRequirement, hasteDuration));
    }

    public static void recordBeltGrant(UUID playerUuid, int amplifier, int hasteRequirement) {
        // The haste duration defaults to 10 when the caller gives none.
        recordBeltGrant(playerUuid, amplifier, hasteRequirement, 10);
    }

    public static void clearBeltGrant(UUID playerUuid) {
        if (playerUuid == null) return;
        beltGrants.remove(playerUuid);
    }

    /** The belt amplifier recorded for this player, or -1 if none. */
    public static int beltAmplifier(UUID playerUuid) {
        // -1 means no grant. BeltGuard treats any negative value as no belt.
        if (playerUuid == null) return -1;
        BeltGrant grant = beltGrants.get(playerUuid);
        return grant == null ? -1 : grant.amplifier();
    }

    /** The recorded haste requirement for this player, or {@code fallback} if none. */
    public static int beltHasteRequirement(UUID playerUuid, int fallback) {
        if (playerUuid == null) return fallback;
        BeltGrant grant = beltGrants.get(playerUuid);
        return grant == null ? fallback : grant.hasteRequirement();
    }

    /** The recorded haste duration for this player, or {@code fallback} if none. */
    public static int beltHasteDuration(UUID playerUuid, int fallback) {
        if (playerUuid == null) return fallback;
        BeltGrant grant = beltGrants.get(playerUuid);
        return grant == null ? fallback : grant.hasteDuration();
    }


    /** UUID -> tick of the last recorded unlock. Cleared on disconnect. */
    private static final Map<UUID, Long> lastUnlockTick = new ConcurrentHashMap<>();

    public static void recordUnlock(UUID playerUuid, long tick) {
        if (playerUuid != null) lastUnlockTick.put(playerUuid, tick);
    }

    public static long lastUnlockTick(UUID playerUuid) {
        // Long.MIN_VALUE stands for "no unlock recorded", for both a null UUID and an unknown
        // player.
        if (playerUuid == null) return Long.MIN_VALUE;
        Long v = lastUnlockTick.get(playerUuid);
        return v == null ? Long.MIN_VALUE : v;
    }

    public static void clearUnlock(UUID playerUuid) {
        if (playerUuid != null) lastUnlockTick.remove(playerUuid);
    }

    /** Monotonic server-tick counter, advanced globally (not per player). */
    private static final AtomicLong TICK = new AtomicLong();

    /** Default interval (in ticks) between cache sweeps (~5 min at 20 TPS). */
    private static final long DEFAULT_SWEEP_INTERVAL_TICKS = 6000L;

    /** Default cooldown (in ticks) between beacon searches. */
    private static final int DEFAULT_SEARCH_COOLDOWN_TICKS = 40;

    /** Utility class — not instantiable. */
    private BeaconCache() {}

    /** Current monotonic server tick. */
    public static long currentTick() { return TICK.get(); }

    /** Clear all per-player state at server shutdown so nothing leaks across worlds. */
    public static void onServerStopping() {
        // The geometry cache is cleared here too. Any new per-player map should be cleared both
        // here and in clearPlayer.
        cachedPlayersBeacons.clear();
        graceUntil.clear();
        lastSearch.clear();
        miningTargets.clear();
        beltGrants.clear();
        lastUnlockTick.clear();
        BeaconGeometryCache.clear();
    }

    /** Global tick driver: advance counter and periodically reclaim stale entries. */
    public static void onGlobalTick() {
        // incrementAndGet makes the first global tick 1, so the sweep never fires on tick 0.
        long now = TICK.incrementAndGet();
        long sweepInterval = DEFAULT_SWEEP_INTERVAL_TICKS;
        DeepInConfig config = DeepInConfig.instance();
        if (config != null && config.tuning().cacheSweepIntervalTicks() > 0) sweepInterval = config.tuning().cacheSweepIntervalTicks();
        // A zero or negative interval from config keeps the default. With 6000, sweeps run at
        // ticks 6000, 12000 and so on.
        if (now % sweepInterval == 0) {
            // Grace expires at now >= deadline, which matches the strict now < until test in
            // isInGrace. The other maps are not swept; they shrink only on quit or shutdown.
            graceUntil.entrySet().removeIf(e -> now >= e.getValue());
            BeaconGeometryCache.sweep(now);
        }
    }

    /**
     * Check if the player is in grace mode.
     *
     * @return {@code true} while the player is in grace, {@code false} when they are not
     */
    public static boolean isInGrace(UUID playerUuid) {
        if (playerUuid == null) return false;
        Long until = graceUntil.get(playerUuid);
        // The deadline is exclusive. Grace granted at tick 100 for 20 ticks holds through tick 119
        // and ends at 120.
        return until != null && currentTick() < until;
    }

    /**
     * Grant the player grace for {@code durationTicks} server ticks.
     *
     * @param playerUuid player UUID
     * @param durationTicks grace duration in ticks
     */
    public static void grantGrace(UUID playerUuid, long durationTicks) {
        if (playerUuid == null) return;
        // This replaces any earlier deadline instead of extending it. A zero or negative duration
        // leaves the player out of grace at once.
        graceUntil.put(playerUuid, currentTick() + durationTicks);
    }

    /**
     * Clear the player's grace state.
     *
     * @param playerUuid player UUID
     */
    public static void clearGrace(UUID playerUuid) {
        if (playerUuid == null) return;
        graceUntil.remove(playerUuid);
    }

    /** True if enough ticks have passed since the last search for this player. */
    public static boolean searchAllowed(UUID playerUuid, long now) {
        if (playerUuid == null) return false;
        int cooldown = DEFAULT_SEARCH_COOLDOWN_TICKS;
        DeepInConfig config = DeepInConfig.instance();
        if (config != null) cooldown = config.tuning().searchCooldownTicks();
        Long last = lastSearch.get(playerUuid);
        // A player with no previous search is always allowed. With the last search at tick 100 and
        // a cooldown of 40, the next search is allowed from tick 140.
        return last == null || now - last >= cooldown;
    }

    /** Record that a search was just attempted for this player. */
    public static void markSearch(UUID playerUuid, long now) {
        if (playerUuid != null) lastSearch.put(playerUuid, now);
    }

    /** Allow the next search to run immediately. */
    public static void resetSearch(UUID playerUuid) {
        if (playerUuid != null) lastSearch.remove(playerUuid);
    }

    public static void recordMiningTarget(UUID playerUuid, ResourceKey<Level> dimension, Block block) {
        if (playerUuid == null || dimension == null || block == null) return;
        // The target is stamped with the global tick, so its age is measured against
        // currentTick(). A call with any null argument is ignored.
        miningTargets.put(playerUuid, new MiningTarget(dimension, block, currentTick()));
    }

    public static MiningTarget miningTarget(UUID playerUuid, ResourceKey<Level> currentDimension) {
        if (playerUuid == null) return null;
        MiningTarget target = miningTargets.get(playerUuid);
        if (target == null) return null;
        long ttl = DEFAULT_MINING_TARGET_TTL_TICKS;
        DeepInConfig config = DeepInConfig.instance();
        if (config != null) ttl = config.tuning().miningTargetTtlTicks();
        // A stale or foreign-dimension target returns null but stays in the map until it is
        // overwritten or the player is cleared. A null currentDimension also yields null.
        if (!target.dimension().equals(currentDimension) || currentTick() - target.tick() > ttl) return null;
        return target;
    }

    public static void onPlayerQuit(ServerPlayer serverPlayer) {
        if (serverPlayer == null) return;
        clearPlayer(serverPlayer.getUUID());
    }

    /** Clear all per-player state on disconnect so nothing leaks or carries across worlds. */
    public static void clearPlayer(UUID playerUuid) {
        // This must cover every per-player map that onServerStopping clears.
        if (playerUuid == null) return;
        cachedPlayersBeacons.remove(playerUuid);
        graceUntil.remove(playerUuid);
        lastSearch.remove(playerUuid);
        miningTargets.remove(playerUuid);
        beltGrants.remove(playerUuid);
        lastUnlockTick.remove(playerUuid);
    }

    /** Drop cached beacons that belong to the unloaded dimension. */
    public static void onDimensionUnload(ResourceKey<Level> dimension) {
        if (dimension == null) return;
        // removeIf on a ConcurrentHashMap view is safe while other threads read or write the map.
        cachedPlayersBeacons.entrySet()
                .removeIf(e -> e.getValue().dimension().equals(dimension));
    }

    public static void onPlayerJoin(ServerPlayer serverPlayer) {
        if (serverPlayer == null) return;
        UUID playerUuid = serverPlayer.getUUID();

        // Do not trust cached beacon state across reconnects or dimension changes;
        // revalidate it against the current level.
        clearGrace(playerUuid);
        // With the search mark gone, the next search for this player can run immediately instead
        // of waiting out the cooldown.
        resetSearch(playerUuid);
        // Outside a ServerLevel only grace and the search cooldown are reset, and any cached
        // beacon is kept.
        if (!(serverPlayer.level() instanceof ServerLevel serverLevel)) return;

        BeaconInfo cachedBeacon = cachedPlayersBeacons.get(playerUuid);
        if (cachedBeacon == null) return;
        // A beacon cached in another dimension is dropped without checking its geometry.
        if (!cachedBeacon.dimension().equals(serverLevel.dimension())) {
            cachedPlayersBeacons.remove(playerUuid);
            return;
        }

        DeepInConfig config = DeepInConfig.instance();
        // The required haste level defaults to 2 when no config is loaded.
        int requiredLevel = config == null ? 2 : config.hasteRequirement();
        // The cache entry survives only if the beacon still provides the required haste and the
        // player is still inside its area. Failing either check drops it.
        if (!BeaconGeometryCache.providesRequiredHaste(serverLevel, cachedBeacon.pos(), requiredLevel)
                || !Validations.isPlayerOnBeaconArea(
                        serverPlayer, cachedBeacon.pos(), cachedBeacon.power())) {
            cachedPlayersBeacons.remove(playerUuid);
        }
    }

    /**
     * Re-check all players already online.
     */
    public static void revalidateOnlinePlayers(MinecraftServer server) {
        if (server == null) return;
        for (ServerLevel level : server.getAllLevels()) {
            // This reuses the join logic, so every online player also loses grace and the search
            // cooldown.
            for (ServerPlayer player : level.players()) onPlayerJoin(player);
        }
    }
}
