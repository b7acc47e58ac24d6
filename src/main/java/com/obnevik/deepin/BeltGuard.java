/*
 * Decides whether a server-side block break should be cancelled because it finished sooner than
 * the player's own mining speed allows. A static table maps blocks to hardness and is filled once,
 * at class load, through VersionBridge lookups. shouldCancelBreak takes the mining target recorded
 * in BeaconCache, the held tool's destroy speed and its Efficiency level, and a Haste amplifier
 * checked against the belt grant and the cached beacon's geometry. It then compares the estimated
 * break progress against 1. A break is allowed without any further checks when there is no config,
 * the player is in instabuild mode, the block is config-listed or missing from the table, or the
 * block does not match the recorded target.
 */
package com.obnevik.deepin;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Detects block breaks of the player's current mining target that complete faster
 * than the player's legitimate mining speed (tool, Efficiency and Haste) would allow.
 */
public final class BeltGuard {

    /**
     * Never instantiated; all members are static.
     */
    private BeltGuard() {}

    /**
     * Block → hardness used to estimate legitimate break time.
     * Keyed by namespaced ID, resolved via the bridge. Unlisted blocks are never cancelled.
     */
    private static final Map<Block, Float> HARDNESS = new HashMap<>();

    static {
        // Deepslate and its variants
        register("minecraft:deepslate", 3f);
        register("minecraft:cobbled_deepslate", 3.5f);
        register("minecraft:cobbled_deepslate_stairs", 3.5f);
        register("minecraft:cobbled_deepslate_slab", 3.5f);
        register("minecraft:cobbled_deepslate_wall", 3.5f);
        register("minecraft:chiseled_deepslate", 3.5f);
        register("minecraft:polished_deepslate", 3.5f);
        register("minecraft:polished_deepslate_stairs", 3.5f);
        register("minecraft:polished_deepslate_slab", 3.5f);
        register("minecraft:polished_deepslate_wall", 3.5f);
        register("minecraft:deepslate_bricks", 3.5f);
        register("minecraft:deepslate_brick_stairs", 3.5f);
        register("minecraft:deepslate_brick_slab", 3.5f);
        register("minecraft:deepslate_brick_wall", 3.5f);
        register("minecraft:deepslate_tiles", 3.5f);
        register("minecraft:cracked_deepslate_tiles", 3.5f);
        register("minecraft:deepslate_tile_stairs", 3.5f);
        register("minecraft:deepslate_tile_slab", 3.5f);
        register("minecraft:deepslate_tile_wall", 3.5f);
        register("minecraft:reinforced_deepslate", 55f);
        // Overworld ores
        register("minecraft:coal_ore", 3f);
        register("minecraft:deepslate_coal_ore", 4.5f);
        register("minecraft:iron_ore", 3f);
        register("minecraft:deepslate_iron_ore", 4.5f);
        register("minecraft:copper_ore", 3f);
        register("minecraft:deepslate_copper_ore", 4.5f);
        register("minecraft:gold_ore", 3f);
        register("minecraft:deepslate_gold_ore", 4.5f);
        register("minecraft:redstone_ore", 3f);
        register("minecraft:deepslate_redstone_ore", 4.5f);
        register("minecraft:lapis_ore", 3f);
        register("minecraft:deepslate_lapis_ore", 4.5f);
        register("minecraft:diamond_ore", 3f);
        register("minecraft:deepslate_diamond_ore", 4.5f);
        register("minecraft:emerald_ore", 3f);
        register("minecraft:deepslate_emerald_ore", 4.5f);
        // Nether / other ores
        register("minecraft:nether_quartz_ore", 3f);
        register("minecraft:nether_gold_ore", 3f);
        register("minecraft:end_stone", 3f);
        register("minecraft:end_stone_bricks", 3f);
        // Common stone blocks
        register("minecraft:cobblestone", 2f);
        register("minecraft:mossy_cobblestone", 2f);
        register("minecraft:cobblestone_stairs", 2f);
        register("minecraft:cobblestone_slab", 2f);
        register("minecraft:cobblestone_wall", 2f);
        register("minecraft:stone", 1.5f);
        register("minecraft:stone_bricks", 1.5f);
        register("minecraft:deepslate_coal_ore", 4.5f);    // already above; kept
        register("minecraft:obsidian", 50f);
        register("minecraft:crying_obsidian", 50f);
        register("minecraft:ancient_debris", 30f);
        // Nether blocks
        register("minecraft:nether_bricks", 2f);
        register("minecraft:cracked_nether_bricks", 2f);
        register("minecraft:chiseled_nether_bricks", 2f);
        register("minecraft:nether_brick_stairs", 2f);
        register("minecraft:nether_brick_slab", 2f);
        register("minecraft:nether_brick_wall", 2f);
        register("minecraft:nether_brick_fence", 2f);
        register("minecraft:red_nether_bricks", 2f);
        register("minecraft:polished_blackstone", 2f);
        register("minecraft:polished_blackstone_bricks", 2f);
        register("minecraft:blackstone", 1.5f);
        register("minecraft:blackstone_slab", 2f);
        register("minecraft:gilded_blackstone", 1.5f);
        register("minecraft:basalt", 1.25f);
        register("minecraft:polished_basalt", 1.25f);
        register("minecraft:smooth_basalt", 1.25f);
        register("minecraft:netherrack", 0.4f);
        register("minecraft:magma_block", 0.5f);
        register("minecraft:soul_sand", 0.5f);
        register("minecraft:soul_soil", 0.5f);
        // Glass
        register("minecraft:glass", 0.3f);
        register("minecraft:tinted_glass", 0.3f);
        register("minecraft:glass_pane", 0.3f);
        // Each of the 16 colours registers three ids, 48 entries in all; for example "red" yields
        // red_concrete at 1.8 and red_stained_glass and red_stained_glass_pane at 0.3.
        for (String c : new String[]{
                "white","orange","magenta","light_blue","yellow","lime","pink","gray",
                "light_gray","cyan","purple","blue","brown","green","red","black"}) {
            register("minecraft:" + c + "_concrete", 1.8f);
            register("minecraft:" + c + "_stained_glass", 0.3f);
            register("minecraft:" + c + "_stained_glass_pane", 0.3f);
        }
        // Wood
        register("minecraft:oak_log", 2f);
        register("minecraft:oak_wood", 2f);
        register("minecraft:crimson_stem", 2f);
        register("minecraft:warped_stem", 2f);
        // Storage blocks
        register("minecraft:diamond_block", 5f);
        register("minecraft:iron_block", 5f);
        register("minecraft:gold_block", 3f);
        register("minecraft:emerald_block", 5f);
        register("minecraft:copper_block", 3f);
        register("minecraft:ender_chest", 22.5f);
        register("minecraft:respawn_anchor", 50f);
        register("minecraft:netherite_block", 50f);
    }

    /**
     * When VersionBridge.blockById returns null, the id is skipped, so that block stays unlisted
     * and breaks of it are never cancelled.
     */
    private static void register(String id, float hard) {
        Block b = VersionBridge.blockById(id);
        if (b != null) HARDNESS.put(b, hard);
    }

    /**
     * Approximate base speed of the held tool, guessed from its tier name.
     */
    private static float toolTierSpeed(ItemStack tool) {
        // A null or empty hand gets 1.0, the same speed the final fallback returns.
        if (tool == null || tool.isEmpty()) return 1.0f;
        String s = tool.getItem().toString().toLowerCase();
        try {
            // The description id is tried first, and the first matching substring wins; any
            // exception here falls through to matching on the item's toString, which tests "wood"
            // instead of "wooden".
            String desc = tool.getItem().getDescriptionId().toLowerCase();
            if (desc.contains("netherite")) return 9.0f;
            if (desc.contains("diamond"))   return 8.0f;
            if (desc.contains("gold"))      return 12.0f;
            if (desc.contains("iron"))      return 6.0f;
            if (desc.contains("stone"))     return 4.0f;
            if (desc.contains("wooden"))    return 2.0f;
        } catch (Exception ignored) {}
        if (s.contains("netherite")) return 9.0f;
        if (s.contains("diamond"))   return 8.0f;
        if (s.contains("gold"))      return 12.0f;
        if (s.contains("iron"))      return 6.0f;
        if (s.contains("stone"))     return 4.0f;
        if (s.contains("wood"))      return 2.0f;
        return 1.0f;
    }

    /**
     * True if this break of the player's current mining target happened sooner than
     * the player's legitimate mining speed allows.
     */
    public static boolean shouldCancelBreak(final ServerPlayer player, final ServerLevel level,
                                            final BlockPos pos, final BlockState state) {
        DeepInConfig cfg = DeepInConfig.instance();
        // With no config loaded, the guard is off and every break is allowed.
        if (cfg == null) return false;
        if (player == null || level == null || pos == null || state == null) return false;

        try {
            // Instabuild players are never checked; if reading the abilities throws, checking
            // simply continues.
            if (player.getAbilities().instabuild) return false;
        } catch (Exception ignored) {}

        Block block = state.getBlock();

        // Blocks for which the config's isBlockListed returns true are exempt from cancellation.
        if (cfg.isBlockListed(block)) return false;

        // BeaconCache returns null when no target was recorded, when it was recorded in another
        // dimension, or when it is older than the TTL (40 ticks by default). Blocks are compared
        // by reference, so breaking a block other than the recorded one is allowed.
        BeaconCache.MiningTarget miningTarget = BeaconCache.miningTarget(player.getUUID(), level.dimension());
        if (miningTarget == null || miningTarget.block() != block) return false;

        // Ticks spent on the target so far, at least 1.
        long progressTicks = BeaconCache.currentTick() - miningTarget.tick() + 1;

        // The clamp keeps the progress product positive even if the recorded tick lies ahead of
        // the global counter.
        if (progressTicks < 1) progressTicks = 1;

        ItemStack stack = player.getMainHandItem();
        float baseSpeed = 1.0f;
        // If getDestroySpeed throws, the speed is estimated from the tool tier name instead.
        try { baseSpeed = stack.getDestroySpeed(state); }
        catch (Exception ignored) { baseSpeed = toolTierSpeed(stack); }
        int eff = 0;
        try { eff = VersionBridge.efficiencyLevel(level, stack); } catch (Exception ignored) {}

        float speed = baseSpeed;
        // Efficiency adds eff² + 1 only when the tool beats bare speed on this block. For example,
        // a speed-8 tool with Efficiency V gives 8 + 26 = 34.
        if (speed > 1.0f && eff > 0) speed += (eff * eff + 1);

        // Haste amplifier the player is legitimately entitled to, or -1 for none.
        int legitAmp = -1;

        try {
            MobEffectInstance haste = VersionBridge.hasteEffect(player);
            // This is -1 when no belt grant is recorded, so the belt branch is then skipped.
            int beltAmpHint = BeaconCache.beltAmplifier(player.getUUID());
            // When the active Haste amplifier equals the belt's recorded amplifier, the effect may
            // come from the belt. Its legitimacy is then decided only by the cached beacon; any
            // other Haste effect counts at its own amplifier.
            if (haste != null && beltAmpHint >= 0 && haste.getAmplifier() == beltAmpHint) {
                // Haste matches the belt grant: only trust what the cached beacon actually provides.
                BeaconInfo b = BeaconCache.cachedPlayersBeacons.get(player.getUUID());
                // With no cached beacon, or one in another dimension, legitAmp stays -1 and no
                // Haste bonus is applied.
                if (b != null && b.dimension().equals(level.dimension())) {
                    BeaconGeometryCache.Snapshot snapshot =
                            BeaconGeometryCache.snapshot(level, b.pos());

                    if (snapshot != null && snapshot.isValid()
                            && (snapshot.primaryIsHaste() || snapshot.secondaryIsHaste())) {
                        // Amplifier 1 needs power of at least 4 with Haste in both the primary and
                        // secondary slots; any other Haste beacon gives amplifier 0.
                        legitAmp = snapshot.power() >= 4
                                && snapshot.primaryIsHaste()
                                && snapshot.secondaryIsHaste()
                                ? 1 : 0;
                    }
                }
            } else if (haste != null) {
                legitAmp = haste.getAmplifier();
            }
        } catch (Exception ignored) {}

        if (legitAmp >= 0) {
            // Amplifier 0 multiplies speed by 1.2 and amplifier 1 by 1.4; for example, 34 becomes
            // 40.8 or 47.6.
            speed *= 1.0f + 0.2f * (legitAmp + 1);
        }

        Float hardness = HARDNESS.get(block);

        // Unlisted blocks are never cancelled, since no hardness is known to estimate a break
        // time.
        if (hardness == null) return false; // unknown block -> never cancel

        // Break progress per tick is speed / hardness / 30; the block breaks once it reaches 1.
        float damagePerTick = speed / hardness / 30.0f;
        // For example, speed 34 on deepslate (hardness 3) gives about 0.378 per tick. Two ticks
        // reach 0.756 and the break is cancelled; three ticks reach 1.13 and it is allowed.
        float totalDamage = damagePerTick * progressTicks;

        // Progress of 1 or more means the break time was reachable legitimately, so the break
        // stands.
        if (totalDamage >= 1.0f) return false;

        // Every cancellation is logged as a warning, with the figures used to reach it.
        DeepIn.LOGGER.warn("BeltGuard: cancelled belt-assisted break of {} by {} at {} (hardness {} progressTicks {} legitSpeed {} total {})",
                block, player.getName().getString(), pos, hardness, progressTicks, speed, totalDamage);
        return true;
    }
}
