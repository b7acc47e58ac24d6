// Stand-in for Minecraft's ServerPlayer: only what DeepIn, the example and the tests call.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player with a position, a main hand, an operator level, effects and the messages sent to it. */
public class ServerPlayer extends Player {
    private final UUID uuid;
    private final String name;
    private final Abilities abilities = new Abilities();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    private final List<String> chatMessages = new ArrayList<>();
    private final List<String> actionBarMessages = new ArrayList<>();
    private ServerLevel level;
    private BlockPos position;
    private ItemStack mainHand = ItemStack.EMPTY;
    private int permissionLevel;

    /** Joins the level's players at pos. */
    public ServerPlayer(String name, ServerLevel level, BlockPos position) {
        // The UUID comes from the name alone in this stub, while Minecraft's player takes its UUID
        // from its game profile.
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.name = name;
        this.position = position;
        changeLevel(level);
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Level level() {
        return level;
    }

    /** Leaves the current level's players for those of the new one. */
    public void changeLevel(ServerLevel newLevel) {
        if (level != null) level.removePlayer(this);
        level = newLevel;
        newLevel.addPlayer(this);
    }

    public BlockPos blockPosition() {
        return position;
    }

    public void setPos(BlockPos position) {
        this.position = position;
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public void setMainHandItem(ItemStack stack) {
        mainHand = stack;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public PermissionSet permissions() {
        return permission -> permissionLevel >= permission.level();
    }

    /** Replaces any effect of the same kind. */
    public boolean addEffect(MobEffectInstance effect) {
        // This stub always overwrites and returns true, while Minecraft's addEffect can refuse an
        // effect and merges it with one already present.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return effects.remove(effect) != null;
    }

    /** Durations count down one a tick; an effect ends at 0. */
    void tickEffects() {
        effects.values().removeIf(effect -> !effect.tick());
    }

    /** True sends the message to the action bar, false to chat. */
    public void displayClientMessage(Component message, boolean actionBar) {
        (actionBar ? actionBarMessages : chatMessages).add(message.getString());
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public List<String> chatMessages() {
        return chatMessages;
    }

    public List<String> actionBarMessages() {
        return actionBarMessages;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level.getServer(), this);
    }
}
