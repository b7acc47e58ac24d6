package com.obnevik.deepin;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Per-tick reconciliation engine, driven by the static entry point {@link #onLevelTick}.
 *
 * <p><b>Per-player decision flow each tick:</b>
 * <ol>
 *   <li>Drop the belt if the player may not use it, or the held item has no config entry
 *       (unless the tool bypass applies).</li>
 *   <li>Resolve the active {@link DeepInConfig.ToolConfig} from the mining target.</li>
 *   <li>Check the efficiency requirement on the held tool. Fail → strip the belt.</li>
 *   <li>Look up or discover the active beacon ({@link #discoverBeacon}), gated by the grace
 *       window / existing Haste and the per-UUID search limiter.</li>
 *   <li>Validate the beacon's Haste level and that the player is inside its area.</li>
 *   <li>If everything's OK, grant or refresh the belt. If anything fails, strip it.</li>
 * </ol>
 *
 * <p><b>Sustainer rule.</b> If the mining target is a sustainer block (an entry in
 * {@code ToolConfig.sustainers()}) and a belt is already active, the belt is kept — but only
 * for {@code sustainTimeoutTicks} after the last qualifying unlock.
 */
public class MainListener {

    /**
     * Static entry points only; never instantiated.
     */
    private MainListener() {}

    /** Level tick entry point. Runs the belt decision flow for every player in {@code level}. */
    public static void onLevelTick(ServerLevel level) {
        // A null level is ignored, so callers need no guard of their own.
        if (level == null) return;
        for (ServerPlayer player : level.players()) {
            onPlayerTick(player);
        }
    }

    /**
     * Player join hook. Notifies {@link BeaconCache}, then runs one tick reconcile right away.
     */
    public static void onPlayerJoined(ServerPlayer serverPlayer) {
        BeaconCache.onPlayerJoin(serverPlayer);
        // Runs after the cache join hook so the belt is reconciled on join without waiting for the
        // next level tick.
        onPlayerTick(serverPlayer);
    }

    /**
     * Per-player tick body. Short-circuits silently when no {@link DeepInConfig} instance is
     * available yet.
     */
    public static void onPlayerTick(ServerPlayer serverPlayer) {
        if (serverPlayer == null) return;
        if (!(serverPlayer.level() instanceof ServerLevel level)) return;

        DeepInConfig config = DeepInConfig.instance();
        // Without a config nothing is granted or stripped; an existing belt stays as it is until a
        // config is available.
        if (config == null) return;
        if (!PermissionsBridge.useAllowed(serverPlayer)) {
            // A null tool config makes hasBeltHaste compare against the amplifier recorded at the
            // last grant.
            dropBeltIfAny(serverPlayer, null, config);
            return;
        }

        // Without a config entry for the held tool only the tool bypass keeps going, using the
        // first configured tool.
        ItemStack selectedItem = serverPlayer.getMainHandItem();
        List<DeepInConfig.ToolConfig> candidates = config.toolConfigsForItem(selectedItem.getItem());
        DeepInConfig.ToolConfig bypassConfig = null;
        if (candidates.isEmpty()) {
            if (!PermissionsBridge.bypassTool(serverPlayer)) {
                dropBeltIfAny(serverPlayer, null, config);
                return;
            }
            bypassConfig = config.firstToolConfig();
            if (bypassConfig == null) {
                dropBeltIfAny(serverPlayer, null, config);
                return;
            }
            // From here candidates is never empty; the bypass list holds exactly the first tool
            // config.
            candidates = List.of(bypassConfig);
        }

        // Block-first: if the player's current mining target is one of a candidate's blocks,
        // that tool wins. Otherwise fall through to the belt-sustainer rule, gated by
        // sustainTimeoutTicks against the last qualifying unlock time.
        BeaconCache.MiningTarget target = BeaconCache.miningTarget(serverPlayer.getUUID(), level.dimension());
        // A null target or no matching block yields a null config, which strips the belt below.
        ResolveResult resolved = resolveActive(candidates, target, serverPlayer, config);
        if (resolved.config == null) {
            // Nothing authorises a belt: strip it, judged against the first candidate's amplifier.
            DeepInConfig.ToolConfig dropConfig = candidates.isEmpty() ? null : candidates.get(0);
            dropBeltIfAny(serverPlayer, dropConfig, config);
            return;
        }

        DeepInConfig.ToolConfig active = resolved.config;
        boolean isSustainer = resolved.isSustainer;

        // Eff gate at the held tool. Held tool must meet the required efficiency level. Bypass
        // grants short-circuit regardless of enchants.
        if (!PermissionsBridge.bypassEnchants(serverPlayer)
                && getEfficiencyLevel(level, selectedItem) < active.efficiencyRequirement()) {
            // The belt is judged against the resolved tool's amplifier, so Haste at any other
            // amplifier stays.
            dropBeltIfAny(serverPlayer, active, config);
            return;
        }

        // This may search for and cache a beacon before the grant.
        if (beltConditionsMet(level, serverPlayer, active, config)) {
            updatePlayerHaste(serverPlayer, active, config, isSustainer);
        } else {
            dropBeltIfAny(serverPlayer, active, config);
            // The failing beacon is forgotten even when no belt was stripped, so the next tick
            // searches again instead of rechecking it.
            BeaconCache.cachedPlayersBeacons.remove(serverPlayer.getUUID());
        }
    }

    /** Outcome of the per-tick sustainer / direct-match resolution. */
    private record ResolveResult(DeepInConfig.ToolConfig config, boolean isSustainer, boolean sustainerTimeout) {}

    /**
     * Resolve which {@link DeepInConfig.ToolConfig} is active this tick. Block-first match
     * on the mining target's block; otherwise sustainer fall-back gated by belt presence and
     * {@code sustainTimeoutTicks}. A {@code null} config means "no belt authorised — strip any
     * existing one."
     */
    private static ResolveResult resolveActive(List<DeepInConfig.ToolConfig> candidates,
                                               BeaconCache.MiningTarget target,
                                               ServerPlayer player, DeepInConfig config) {
        if (target == null) return new ResolveResult(null, false, false);
        Block block = target.block();

        // Direct target match wins outright.
        for (DeepInConfig.ToolConfig c : candidates) {
            // Candidates are scanned in list order; the first one listing the block wins, even if
            // a later one also does.
            if (c.blocks().contains(block)) return new ResolveResult(c, false, false);
        }

        // Belt sustainer fall-back. Only meaningful when a belt is currently active —
        // i.e. `beltAmplifier >= 0`.
        if (BeaconCache.beltAmplifier(player.getUUID()) < 0) {
            return new ResolveResult(null, false, false);
        }

        // A non-positive `sustainTimeoutTicks` disables the timer entirely (infinite sustain).
        long lastUnlock = BeaconCache.lastUnlockTick(player.getUUID());
        int timeout = config.tuning().sustainTimeoutTicks();
        // Example: timeout 100 with the last unlock at tick 1000 sustains through tick 1100 and
        // fails at 1101. A never-recorded unlock (Long.MIN_VALUE) always fails, and testing it
        // first keeps the subtraction from overflowing.
        boolean timeoutOk = timeout <= 0
                || (lastUnlock != Long.MIN_VALUE && BeaconCache.currentTick() - lastUnlock <= timeout);
        // The timeout is checked before the sustainer lookup, so once it expires no sustainer
        // block keeps the belt.
        if (!timeoutOk) return new ResolveResult(null, false, true);

        for (DeepInConfig.ToolConfig c : candidates) {
            // Same first-in-list rule as the direct match.
            if (c.sustainers().contains(block)) return new ResolveResult(c, true, false);
        }
        return new ResolveResult(null, false, false);
    }

    /**
     * Strip the player's Haste effect if (and only if) it looks like the belt — i.e. its
     * amplifier matches the expected belt amplifier. Haste with any other amplifier survives.
     */
    private static void dropBeltIfAny(ServerPlayer serverPlayer, DeepInConfig.ToolConfig toolConfig,
                                      DeepInConfig config) {
        if (hasBeltHaste(serverPlayer, toolConfig)) {
            removePlayerHaste(serverPlayer, toolConfig, config);
        }
    }

    /**
     * Beacon-side check: a cached (or newly discovered) beacon in the player's dimension must
     * provide the required Haste level and cover the player's position.
     *
     * @return {@code true} if the player should be granted / keep Haste
     */
    private static boolean beltConditionsMet(ServerLevel level, ServerPlayer serverPlayer,
                                             DeepInConfig.ToolConfig toolConfig, DeepInConfig config) {
        // A beacon bypass skips discovery and geometry entirely, so no beacon is cached for that
        // player.
        if (PermissionsBridge.bypassBeacon(serverPlayer)) return true;

        BeaconInfo cachedBeacon = BeaconCache.cachedPlayersBeacons.get(serverPlayer.getUUID());
        // A cached beacon from another dimension is ignored and a fresh search is tried in this
        // one.
        if (cachedBeacon == null || !cachedBeacon.dimension().equals(level.dimension())) {
            cachedBeacon = discoverBeacon(level, serverPlayer, toolConfig, config);
            if (cachedBeacon == null) return false;
        }

        // The cached beacon is rechecked every tick, so losing its Haste level or leaving its
        // range drops the belt. Both checks always run.
        boolean geom = BeaconGeometryCache.providesRequiredHaste(level, cachedBeacon.pos(),
                toolConfig.hasteRequirement());
        boolean area = Validations.isPlayerOnBeaconArea(serverPlayer, cachedBeacon.pos(),
                cachedBeacon.power());
        return geom && area;
    }

    /**
     * Search for a beacon covering the player and require both the Haste-level and area checks
     * to pass; the first match is cached. Gated by:
     *   <ul>
     *     <li>{@code BeaconCache.isInGrace} OR {@link Validations#playerHasHaste} — no point
     *         scanning if the player is neither in grace nor has the required Haste</li>
     *     <li>{@code BeaconCache.searchAllowed} — retry limiter; a failed search is recorded
     *         with {@code BeaconCache.markSearch}</li>
     *   </ul>
     */
    private static BeaconInfo discoverBeacon(ServerLevel level, ServerPlayer serverPlayer,
                                             DeepInConfig.ToolConfig toolConfig, DeepInConfig config) {
        // Outside grace, only a player already holding Haste at the required level may trigger a
        // scan.
        if (!BeaconCache.isInGrace(serverPlayer.getUUID())
                && !Validations.playerHasHaste(serverPlayer, toolConfig.hasteRequirement())) {
            return null;
        }

        long now = BeaconCache.currentTick();
        if (!BeaconCache.searchAllowed(serverPlayer.getUUID(), now)) return null;

        // The first covering beacon that passes both checks is cached; scan order decides between
        // several.
        for (BeaconInfo beaconInfo : BeaconDiscovery.findCovering(level, serverPlayer.blockPosition(),
                config.tuning().beaconScanRange())) {
            if (BeaconGeometryCache.providesRequiredHaste(level, beaconInfo.pos(), toolConfig.hasteRequirement())
                    && Validations.isPlayerOnBeaconArea(serverPlayer, beaconInfo.pos(), beaconInfo.power())) {
                BeaconCache.cachedPlayersBeacons.put(serverPlayer.getUUID(), beaconInfo);
                return beaconInfo;
            }
        }

        // Only failed searches are marked, so the limiter throttles retries but never a found
        // beacon.
        BeaconCache.markSearch(serverPlayer.getUUID(), now);
        return null;
    }

    /** Read the efficiency level of {@code stack} through {@link VersionBridge}. */
    private static int getEfficiencyLevel(ServerLevel level, ItemStack stack) {
        return VersionBridge.efficiencyLevel(level, stack);
    }

    /**
     * Decide whether {@code serverPlayer} currently has <i>our</i> belt Haste. Discriminates by
     * amplifier: the tool's {@code hasteAmplifier}, or the recorded belt amplifier when no tool
     * config is given.
     */
    private static boolean hasBeltHaste(ServerPlayer serverPlayer, DeepInConfig.ToolConfig toolConfig) {
        MobEffectInstance effect = VersionBridge.hasteEffect(serverPlayer);
        // An effect with no remaining duration counts as absent.
        if (effect == null || effect.getDuration() <= 0) return false;
        int amplifier = toolConfig != null ? toolConfig.hasteAmplifier()
                : BeaconCache.beltAmplifier(serverPlayer.getUUID());
        // Any Haste at the matching amplifier counts as the belt, whatever its source; a negative
        // recorded amplifier means no belt was granted, so nothing matches.
        return amplifier >= 0 && effect.getAmplifier() == amplifier;
    }

    /**
     * Grant or refresh the belt, with renewal hysteresis. Skips the {@code addEffect} call if
     * the player already has the same amplifier with strictly more than {@code renewSkipTicks}
     * remaining. A different amplifier or a low remaining duration triggers a fresh effect.
     */
    private static void updatePlayerHaste(ServerPlayer serverPlayer, DeepInConfig.ToolConfig toolConfig,
                                          DeepInConfig config, boolean isSustainer) {
        // The belt conditions are met, so any pending grace is spent.
        BeaconCache.clearGrace(serverPlayer.getUUID());

        // Read before any change so the renewal check compares against the effect as it stood.
        MobEffectInstance current = VersionBridge.hasteEffect(serverPlayer);
        int amplifier = toolConfig.hasteAmplifier();
        int duration = toolConfig.hasteDuration();

        // Sustainer branch reuses the amp / duration recorded at the last belt grant. A negative
        // amp means no belt grant has been recorded; fall through to the tool defaults.
        if (isSustainer) {
            // Example: tool amp 1 and duration 200 with a recorded grant of amp 2 and duration 400
            // renews at 2 / 400; with no recorded grant (negative amp) it uses 1 / 200.
            int grantAmp = BeaconCache.beltAmplifier(serverPlayer.getUUID());
            int grantDur = BeaconCache.beltHasteDuration(serverPlayer.getUUID(), duration);
            if (grantAmp >= 0) {
                amplifier = grantAmp;
                duration = grantDur;
            }
        }

        // Renewal hysteresis — skip rewrite if the existing effect has plenty of duration left.
        if (current != null && current.getAmplifier() == amplifier
                && current.getDuration() > config.tuning().renewSkipTicks()) {
            // Example: with renewSkipTicks 40, 41 ticks left skips the rewrite and 40 reapplies.
            // Sustainer ticks never refresh the unlock time, so sustaining cannot extend its own
            // timeout.
            if (!isSustainer) BeaconCache.recordUnlock(serverPlayer.getUUID(), BeaconCache.currentTick());
            return;
        }

        // Read before recordBeltGrant below overwrites the recorded amplifier; only a player with
        // no recorded belt counts as a fresh grant.
        boolean freshGrant = BeaconCache.beltAmplifier(serverPlayer.getUUID()) < 0;
        serverPlayer.addEffect(VersionBridge.newHasteEffect(duration, amplifier, false, true, false));
        BeaconCache.recordBeltGrant(serverPlayer.getUUID(), amplifier, toolConfig.hasteRequirement(), duration);
        if (!isSustainer) BeaconCache.recordUnlock(serverPlayer.getUUID(), BeaconCache.currentTick());
        // The on message fires once per fresh grant, not on each renewal or amplifier change.
        if (config.tuning().actionBarFeedback() && freshGrant) {
            VersionBridge.sendActionBar(serverPlayer, config.tuning().actionBarOnMessage());
        }
    }

    /** Grant or refresh the belt on the non-sustainer path. */
    private static void updatePlayerHaste(ServerPlayer serverPlayer, DeepInConfig.ToolConfig toolConfig,
                                          DeepInConfig config) {
        updatePlayerHaste(serverPlayer, toolConfig, config, false);
    }

    /**
     * Strip the player's Haste effect, forget the cached beacon and belt grant, and
     * conditionally arm the grace window.
     *
     * <p>Grace only fires when the player had Haste meeting the required level before removal.
     */
    private static void removePlayerHaste(ServerPlayer serverPlayer, DeepInConfig.ToolConfig toolConfig,
                                          DeepInConfig config) {
        // Read the prior effect and the cached beacon before anything is removed.
        int requiredLevel = toolConfig != null
                ? toolConfig.hasteRequirement()
                : BeaconCache.beltHasteRequirement(serverPlayer.getUUID(), config.hasteRequirement());
        boolean hadQualifyingHaste = Validations.playerHasHaste(serverPlayer, requiredLevel);
        // Must run before the beacon pointer is removed below; afterwards it would always give 0.
        int graceAmplifier = graceAmplifier(serverPlayer);
        VersionBridge.removeHasteEffect(serverPlayer);
        // The off message is sent on every strip, even when grace follows.
        if (config.tuning().actionBarFeedback()) {
            VersionBridge.sendActionBar(serverPlayer, config.tuning().actionBarOffMessage());
        }
        // Drop the beacon pointer + belt amp so the next re-eligibility can't reuse stale state.
        BeaconCache.cachedPlayersBeacons.remove(serverPlayer.getUUID());
        BeaconCache.clearBeltGrant(serverPlayer.getUUID());
        // Grace is armed only when the removed effect met the required level, so a weaker Haste
        // never earns it.
        if (hadQualifyingHaste) {
            int graceTicks = config.tuning().graceDurationTicks();
            BeaconCache.grantGrace(serverPlayer.getUUID(), graceTicks);
            // The grace effect lasts graceDurationTicks; for example 100 ticks is 5 seconds at 20
            // ticks per second.
            MobEffectInstance graceEffect = VersionBridge.newHasteEffect(graceTicks, graceAmplifier, false, false, true);
            serverPlayer.addEffect(graceEffect);
        }
    }

    /**
     * Amplifier of the grace effect: 1 when the cached beacon in the player's dimension has
     * power 4 or more with Haste as both primary and secondary, otherwise 0.
     */
    private static int graceAmplifier(ServerPlayer serverPlayer) {
        BeaconInfo beacon = BeaconCache.cachedPlayersBeacons.get(serverPlayer.getUUID());
        if (beacon != null && beacon.dimension().equals(serverPlayer.level().dimension())
                && serverPlayer.level() instanceof ServerLevel level) {
            BeaconGeometryCache.Snapshot snapshot = BeaconGeometryCache.snapshot(level, beacon.pos());
            if (snapshot != null && snapshot.isValid() && (snapshot.primaryIsHaste() || snapshot.secondaryIsHaste())) {
                // Example: power 4 with Haste as both primary and secondary gives 1; power 3, or
                // Haste in only one slot, gives 0. A missing or invalid snapshot, or a beacon in
                // another dimension, also gives 0.
                return snapshot.power() >= 4 && snapshot.primaryIsHaste() && snapshot.secondaryIsHaste() ? 1 : 0;
            }
        }
        return 0;
    }
}
