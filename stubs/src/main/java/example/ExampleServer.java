// Example host: does the part of Forge and the game server that starts DeepIn, on a made-up world.
package example;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.obnevik.deepin.forge.DeepInForge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickBlock;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/**
 * Starts DeepIn in the folder given as the first argument ({@code run} by default), plays one
 * player mining beside a Haste beacon, then runs each line of standard input as a console command.
 */
public final class ExampleServer {
    private ExampleServer() {}

    public static void main(String[] args) throws Exception {
        // With no argument the game folder is run, so FMLPaths.CONFIGDIR gives run/config under
        // the working folder.
        System.setProperty("fml.gameDir", args.length > 0 ? args[0] : "run");
        // Forge constructs the @Mod class itself; here it is built by hand, ahead of every event
        // this method posts.
        new DeepInForge();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher));

        MinecraftServer server = new MinecraftServer();
        ServerLevel overworld = new ServerLevel(server,
                ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld")), 319);
        BlockPos beaconPos = new BlockPos(0, 64, 0);
        overworld.setBlockAndUpdate(beaconPos, block("beacon"));
        BeaconBlockEntity beacon = new BeaconBlockEntity(beaconPos);
        beacon.setLevels(4);
        beacon.setEffects(MobEffects.HASTE, MobEffects.HASTE);
        overworld.setBlockEntity(beacon);
        BlockPos deepslate = new BlockPos(3, 64, 0);
        BlockPos obsidian = new BlockPos(4, 64, 0);
        overworld.setBlockAndUpdate(deepslate, block("deepslate"));
        overworld.setBlockAndUpdate(obsidian, block("obsidian"));

        ServerPlayer player = new ServerPlayer("Miner", overworld, new BlockPos(2, 64, 0));
        player.setPermissionLevel(4);
        ItemStack pickaxe = new ItemStack(BuiltInRegistries.ITEM.get(
                Identifier.withDefaultNamespace("netherite_pickaxe")).orElseThrow().value());
        pickaxe.enchant(Enchantments.EFFICIENCY, 5);
        player.setMainHandItem(pickaxe);
        // Haste II, as the power-4 Haste/Haste beacon gives it.
        player.addEffect(new MobEffectInstance(MobEffects.HASTE, 340, 1, true, true, true));

        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        LeftClickBlock.BUS.post(new LeftClickBlock(player, overworld, deepslate, LeftClickBlock.Action.START));
        for (int tick = 0; tick < 5; tick++) server.tickServer();
        MobEffectInstance haste = player.getEffect(MobEffects.HASTE);
        System.out.println("Haste while mining deepslate: "
                + (haste == null ? "none" : "amplifier " + haste.getAmplifier() + ", " + haste.getDuration() + " ticks left"));

        LeftClickBlock.BUS.post(new LeftClickBlock(player, overworld, obsidian, LeftClickBlock.Action.START));
        server.tickServer();
        // Posted by hand here, where in the game the server posts it as the block is about to
        // break.
        BlockEvent.BreakEvent breakEvent = BlockEvent.BreakEvent.BUS.post(
                new BlockEvent.BreakEvent(overworld, obsidian, overworld.getBlockState(obsidian), player));
        System.out.println("Obsidian broken on the next tick: " + (breakEvent.isCanceled() ? "cancelled" : "allowed"));

        CommandSourceStack console = server.createCommandSourceStack();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            try {
                // Only syntax errors are caught and printed; any other exception ends the loop and
                // main, so the stopping event is not posted.
                dispatcher.execute(line.trim(), console);
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            }
        }
        ServerStoppingEvent.BUS.post(new ServerStoppingEvent(server));
    }

    private static BlockState block(String path) {
        return BuiltInRegistries.BLOCK.get(Identifier.withDefaultNamespace(path)).orElseThrow().value().defaultBlockState();
    }
}
