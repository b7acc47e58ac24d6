package com.obnevik.deepin;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Brigadier tree for the {@code preset} subcommand. {@link #presetCommand} returns a fresh
 * {@link LiteralArgumentBuilder} the caller can mount under its own root literal.
 *
 * <p>The whole subtree is gated by {@link PermissionsBridge#presetAllowed}; the verbs underneath
 * have no further per-node checks. Write verbs go through {@link PresetManager}, read / list
 * verbs use {@link PresetManager#list} and {@link PresetManager#status}.
 */
public final class DeepInCommands {
    /**
     * Static holder for the command tree; never instantiated.
     */
    private DeepInCommands() {}

    /**
     * Runs when {@code preset}, {@code preset list} or {@code preset all} is issued with no
     * further args. Hoisted to a static handle so the literal builder fluency below stays readable.
     */
    private static final Command<CommandSourceStack> LIST_COMMAND = ctx -> {
        StringBuilder sb = new StringBuilder();
        for (PresetManager.PresetStatus status : PresetManager.list()) {
            // The newline goes only between entries; with no presets the reply is still sent as a
            // success with no lines.
            if (!sb.isEmpty()) sb.append('\n');
            sb.append(status.name()).append(": ")
                    .append(status.enabled() ? "on" : "off")
                    .append(" (").append(status.tools().size()).append(" tools, ")
                    .append(status.blocks().size()).append(" blocks");
            // Sustainer count and tier appear only when present, so presets without them keep the
            // line short.
            if (!status.sustainers().isEmpty()) sb.append(", ").append(status.sustainers().size()).append(" sustainers");
            if (!status.tier().isEmpty()) sb.append(", tier ").append(status.tier());
            sb.append(')');
        }
        // Passing false keeps list output to the issuer; nothing here changes state, so there is
        // nothing to relay to other admins.
        ctx.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
        return Command.SINGLE_SUCCESS;
    };

    /**
     * Build the {@code preset …} subtree. {@code configPath} is the file the manager rewrites
     * on every mutation.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> presetCommand(Path configPath) {
        // The requires check on this root node hides and rejects every verb below it, suggestions
        // included. Brigadier tries a matching literal ahead of an argument, so a preset called
        // list or all can never be reached through the name branch.
        return Commands.literal("preset")
                .requires(PermissionsBridge::presetAllowed)
                .executes(LIST_COMMAND)
                .then(Commands.literal("list").executes(LIST_COMMAND))
                .then(Commands.literal("all")
                        .executes(LIST_COMMAND)
                        .then(Commands.literal("on").executes(c -> finish(c, configPath,
                                PresetManager.toggle(configPath, "all", true))))
                        .then(Commands.literal("off").executes(c -> finish(c, configPath,
                                PresetManager.toggle(configPath, "all", false))))
                        .then(Commands.literal("reset").executes(c -> finish(c, configPath,
                                PresetManager.reset(configPath, "all")))))
                .then(Commands.argument("name", StringArgumentType.word())
                        .suggests((ctx, b) -> {
                            // Names are only suggested; any single word reaches the executor,
                            // which reports unknown presets.
                            for (String n : PresetCatalog.names()) b.suggest(n);
                            return b.buildFuture();
                        })
                        .executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "name");
                            PresetManager.PresetStatus status = PresetManager.status(name);
                            // Returning 0 marks the command as failed for anything reading its
                            // result.
                            if (status == null) {
                                ctx.getSource().sendFailure(Component.literal("Unknown preset: " + name));
                                return 0;
                            }
                            ctx.getSource().sendSuccess(() -> Component.literal(describe(status)), false);
                            return Command.SINGLE_SUCCESS;
                        })
                        .then(Commands.literal("on").executes(ctx -> finish(ctx, configPath,
                                PresetManager.toggle(configPath, nameArg(ctx), true))))
                        .then(Commands.literal("off").executes(ctx -> finish(ctx, configPath,
                                PresetManager.toggle(configPath, nameArg(ctx), false))))
                        .then(Commands.literal("set")
                                .then(Commands.argument("key", StringArgumentType.word())
                                        .suggests((ctx, b) -> {
                                            // Keys are only suggested; setNumber decides whether a
                                            // key is accepted. The value argument below parses
                                            // only whole numbers of 0 or more, so negatives are
                                            // rejected before PresetManager sees them.
                                            for (String k : PresetManager.numericKeys()) b.suggest(k);
                                            return b.buildFuture();
                                        })
                                        .then(Commands.argument("value", IntegerArgumentType.integer(0))
                                                .executes(ctx -> finish(ctx, configPath,
                                                        PresetManager.setNumber(configPath, nameArg(ctx),
                                                                StringArgumentType.getString(ctx, "key"),
                                                                IntegerArgumentType.getInteger(ctx, "value")))))))
                        .then(Commands.literal("tier")
                                .then(Commands.argument("tier", StringArgumentType.word())
                                        .suggests((ctx, b) -> {
                                            // Tier suggestions depend on the name typed earlier;
                                            // an unknown name yields no suggestions rather than an
                                            // error.
                                            PresetCatalog.Preset p = PresetCatalog.byName(nameArg(ctx));
                                            if (p != null) for (String t : p.tierAmplifiersSafe().keySet()) b.suggest(t);
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> finish(ctx, configPath,
                                                PresetManager.setTier(configPath, nameArg(ctx),
                                                        StringArgumentType.getString(ctx, "tier"))))))
                        .then(Commands.literal("add")
                                .then(idArg("block", configPath, false))
                                .then(idArg("tool", configPath, false))
                                .then(idArg("sustainer", configPath, false)))
                        .then(Commands.literal("remove")
                                .then(idArg("block", configPath, true))
                                .then(idArg("tool", configPath, true))
                                .then(idArg("sustainer", configPath, true)))
                        .then(Commands.literal("reset").executes(ctx -> finish(ctx, configPath,
                                PresetManager.reset(configPath, nameArg(ctx))))));
    }

    /** Build a {@code <kind> <id>} argument with kind-specific add / remove semantics. */
    private static LiteralArgumentBuilder<CommandSourceStack> idArg(String kind, Path configPath, boolean remove) {
        // The quotable string type lets an id containing characters outside Brigadier's unquoted
        // set, such as a namespace colon, be given in double quotes.
        RequiredArgumentBuilder<CommandSourceStack, String> argument = Commands.argument("id", StringArgumentType.string());
        if (remove) {
            // Remove-direction tab-completion: only suggest entries the target preset already
            // carries for this kind. Falls back empty when the target name doesn't resolve,
            // letting the executor message speak for itself.
            argument.suggests((ctx, b) -> {
                // An unresolved name produces no suggestions; the executor reports the error.
                PresetManager.PresetStatus status = PresetManager.status(nameArg(ctx));
                if (status != null) {
                    List<String> ids;
                    // Any kind other than block or sustainer lists the preset's tools.
                    if (kind.equals("block")) ids = status.blocks();
                    else if (kind.equals("sustainer")) ids = status.sustainers();
                    else ids = status.tools();
                    // Each id as it must be typed: quoted where a character, such as the colon,
                    // is outside the unquoted set.
                    for (String id : ids) b.suggest(StringArgumentType.escapeIfRequired(id));
                }
                return b.buildFuture();
            });
        }
        // Add and remove share one executor; only the remove flag passed to addRemoveId tells them
        // apart.
        return Commands.literal(kind).then(argument.executes(ctx -> finish(ctx, configPath,
                PresetManager.addRemoveId(configPath, nameArg(ctx), kind, StringArgumentType.getString(ctx, "id"), remove))));
    }

    /** Pull the parent {@code name} argument from a subordinate command's context. */
    private static String nameArg(CommandContext<CommandSourceStack> ctx) {
        // Valid only under the name argument node; Brigadier throws IllegalArgumentException when
        // the context has no argument called name.
        return StringArgumentType.getString(ctx, "name");
    }

    /**
     * Shared tail for every mutating sub-verb: on failure the message goes back as an error;
     * on success online players are revalidated and the message is broadcast to admins.
     */
    private static int finish(CommandContext<CommandSourceStack> ctx, Path configPath, PresetManager.PresetResult result) {
        // Failures return 0 and leave players untouched; revalidation runs only after a change was
        // applied.
        if (!result.ok()) {
            ctx.getSource().sendFailure(Component.literal(result.message()));
            return 0;
        }
        // The config changed, so per-player cached state may be stale.
        BeaconCache.revalidateOnlinePlayers(ctx.getSource().getServer());
        // Passing true lets the change be relayed to other admins, unlike the read-only replies.
        ctx.getSource().sendSuccess(() -> Component.literal(result.message()), true);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Tools and blocks lines are always printed, even when empty; sustainers and tier lines only
     * when present.
     */
    private static String describe(PresetManager.PresetStatus status) {
        StringBuilder sb = new StringBuilder();
        sb.append(status.name()).append(": ").append(status.enabled() ? "enabled" : "disabled");
        sb.append("\n  tools: ").append(String.join(", ", status.tools()));
        sb.append("\n  blocks: ").append(String.join(", ", status.blocks()));
        if (!status.sustainers().isEmpty()) sb.append("\n  sustainers: ").append(String.join(", ", status.sustainers()));
        if (!status.tier().isEmpty()) sb.append("\n  tier: ").append(status.tier());
        // The four numeric settings are always shown, whatever their values.
        sb.append("\n  efficiencyRequirement: ").append(status.efficiencyRequirement())
                .append(", hasteRequirement: ").append(status.hasteRequirement())
                .append(", hasteAmplifier: ").append(status.hasteAmplifier())
                .append(", hasteDuration: ").append(status.hasteDuration());
        return sb.toString();
    }
}
