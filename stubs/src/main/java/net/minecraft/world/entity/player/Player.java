// Stand-in for Minecraft's Player: the type events and command sources declare.
package net.minecraft.world.entity.player;

public abstract class Player {
}
