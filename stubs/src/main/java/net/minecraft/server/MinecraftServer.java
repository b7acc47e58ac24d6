// Stand-in for Minecraft's MinecraftServer, as Forge patches it: its levels, the console and the
// tick that posts Forge's tick events.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();

    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }

    /** The console's command source. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }

    /** One server tick: for each level its pre-tick event, then the level's tick; then the post event. */
    public void tickServer() {
        // Unlike Forge's patched server, this stub posts no ServerTickEvent.Pre and no
        // LevelTickEvent.Post, so only these two events fire.
        for (ServerLevel level : levels) {
            TickEvent.LevelTickEvent.Pre.BUS.post(new TickEvent.LevelTickEvent.Pre(level));
            level.tick();
        }
        TickEvent.ServerTickEvent.Post.BUS.post(new TickEvent.ServerTickEvent.Post(this));
    }
}
