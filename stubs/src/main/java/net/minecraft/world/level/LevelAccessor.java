// Stand-in for Minecraft's LevelAccessor: the type Forge's level events carry.
package net.minecraft.world.level;

public interface LevelAccessor {
}
