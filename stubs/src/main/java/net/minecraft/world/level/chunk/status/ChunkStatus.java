// Stand-in for Minecraft's ChunkStatus: only the status DeepIn asks for.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {}
}
