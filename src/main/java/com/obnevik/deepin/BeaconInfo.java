package com.obnevik.deepin;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A beacon found for a player: its dimension, position and power (its Levels, 1 to 4). */
public record BeaconInfo(ResourceKey<Level> dimension, BlockPos pos, int power) {}
