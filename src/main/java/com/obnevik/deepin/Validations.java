/*
 * Decides from a player's Haste effect and position whether a beacon's requirements hold. The area
 * test is shared with BeaconDiscovery through the package-private isOnBeaconArea.
 */
package com.obnevik.deepin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

/** Player-side checks of the belt's beacon conditions. */
public final class Validations {
    private Validations() {}

    /** The player's Haste level (amplifier + 1, 0 without Haste) is at least requiredLevel. */
    public static boolean playerHasHaste(ServerPlayer player, int requiredLevel) {
        MobEffectInstance haste = VersionBridge.hasteEffect(player);
        // An amplifier of 0 is Haste I, so it counts as level 1.
        int level = haste == null ? 0 : haste.getAmplifier() + 1;
        return level >= requiredLevel;
    }

    /**
     * The player stands in the beacon's effect area: 10 + 10 × power blocks around it in x and z,
     * from that many blocks below it up to the top of the world. A power of 0 or less covers
     * nothing.
     */
    public static boolean isPlayerOnBeaconArea(ServerPlayer player, BlockPos beaconPos, int power) {
        return isOnBeaconArea(player.level(), player.blockPosition(), beaconPos, power);
    }

    /** The same area test for any position in the beacon's level. */
    static boolean isOnBeaconArea(Level level, BlockPos pos, BlockPos beaconPos, int power) {
        if (power <= 0) return false;
        // Power 4 gives 50: x and z within 50 of the beacon, y from 50 below it up to the world
        // top, with no upper limit set by power.
        int range = 10 + 10 * power;
        return Math.abs(pos.getX() - beaconPos.getX()) <= range
                && Math.abs(pos.getZ() - beaconPos.getZ()) <= range
                && pos.getY() >= beaconPos.getY() - range
                && pos.getY() <= VersionBridge.maxY(level);
    }
}
