/*
 * Registers the kbc chat command tree with Brigadier and implements the handlers its leaves call.
 * One tree holds the admin branches set, add, remove and debug, each gated at permission level 2.
 * A second tree under the same root adds a settings branch that any player may use. Most handlers
 * take a collection of target players, falling back to the command's own player through
 * getPlayers. They then write each player's PlayerVariables data attachment or persistent NBT,
 * sync where the handler does so, and return how many players were touched, or 0 when input is
 * rejected.
 */
package net.mcreator.kagurabachicraft.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.mcreator.kagurabachicraft.combat.clash.ClashManager;
import net.mcreator.kagurabachicraft.combat.config.DamageCalculationConfig;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.ClanLineageDefinition;
import net.mcreator.kagurabachicraft.progression.ClanLineageDefinitions;
import net.mcreator.kagurabachicraft.progression.FactionDefinition;
import net.mcreator.kagurabachicraft.progression.FactionDefinitions;
import net.mcreator.kagurabachicraft.progression.FactionTierUnlockService;
import net.mcreator.kagurabachicraft.progression.OriginDefinition;
import net.mcreator.kagurabachicraft.progression.OriginDefinitions;
import net.mcreator.kagurabachicraft.progression.PlayerProgressionService;
import net.mcreator.kagurabachicraft.progression.ProgressionDisplayHelper;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.SorceryTransitionService;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze.DiAlgodzeRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai.JikaiRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriIllusionPacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriIntoxicationRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriSorcery;
import net.mcreator.kagurabachicraft.styles.signature.SignatureTechniqueRegistry;
import net.mcreator.kagurabachicraft.ui.PlayerStatsUpdater;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The annotation makes this an event bus subscriber, so NeoForge calls the static register method
 * when RegisterCommandsEvent fires. The class keeps no instance state, only static handlers and
 * the suggestion providers declared at its end. Java initializes those static fields when the
 * class loads, so they are set before register reads them.
 */
@EventBusSubscriber
public class KagurabachiCraftCommands {
   /**
    * Assembles both trees and hands them to the dispatcher. Nearly every admin leaf repeats one
    * shape: a value argument whose own executes targets the sender through getPlayers, plus an
    * optional targets child that reads an explicit player selector instead. Brigadier checks
    * argument ranges such as integer(1, 20) while parsing, so out-of-range input fails with a
    * syntax error before any handler runs.
    */
   @SubscribeEvent
   public static void register(RegisterCommandsEvent event) {
      // Every subcommand under this root needs permission level 2. The player-facing "settings"
      // branch is registered separately below under the same "kbc" literal, and Brigadier merges
      // the two trees. The settings branch has its own requirement that always passes, so it stays
      // open to players without that permission. Brigadier keeps the requirement of the first
      // "kbc" root registered (this one, the settings one or KagurabachiDebugCommand's), so the
      // permission is set on each admin branch rather than on the root.
      LiteralArgumentBuilder<CommandSourceStack> admin = Commands.literal("kbc");
      // The set branch writes absolute values. Its children jikaiAwakening and awake are two names
      // for setUniversalAwakeningProgress. The string-valued children sorceryType, origin, faction
      // and clan use StringArgumentType.string(), which takes one unquoted word or a quoted
      // string. A quoted empty string therefore reaches setSorceryType and setClan, and both give
      // it a meaning. Suggestions on these children are only typing hints; the handlers check the
      // value against their own registries.
      admin.then(Commands.literal("set").requires((s) -> s.hasPermission(2))
         .then(Commands.literal("level")
            .then(Commands.argument("value", IntegerArgumentType.integer(1, 20))
               .executes((ctx) -> setSorceryLevel(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setSorceryLevel(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"))))))
         .then(Commands.literal("currentSE")
            .then(Commands.argument("value", IntegerArgumentType.integer(0))
               .executes((ctx) -> setCurrentSE(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setCurrentSE(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"))))))
         .then(Commands.literal("sorceryXP")
            .then(Commands.argument("value", IntegerArgumentType.integer(0))
               .executes((ctx) -> setSorceryExperience(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setSorceryExperience(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"))))))
         .then(Commands.literal("kamunabiRank")
            .then(Commands.argument("value", IntegerArgumentType.integer(0))
               .executes((ctx) -> setKamunabiContractRank(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setKamunabiContractRank(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"))))))
         .then(Commands.literal("kamunabiProgress")
            .then(Commands.argument("value", IntegerArgumentType.integer(0))
               .executes((ctx) -> setKamunabiContractProgress(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setKamunabiContractProgress(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"))))))
         .then(Commands.literal("hishakuRank")
            .then(Commands.argument("value", IntegerArgumentType.integer(0))
               .executes((ctx) -> setHishakuContractRank(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setHishakuContractRank(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"))))))
         .then(Commands.literal("hishakuProgress")
            .then(Commands.argument("value", IntegerArgumentType.integer(0))
               .executes((ctx) -> setHishakuContractProgress(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setHishakuContractProgress(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"))))))
         .then(Commands.literal("sorceryType")
            .then(Commands.argument("value", StringArgumentType.string()).suggests(SORCERY_SUGGESTIONS)
               .executes((ctx) -> setSorceryType(ctx.getSource(), getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setSorceryType(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "value"))))))
         .then(Commands.literal("jikaiAwakening")
            .then(Commands.argument("value", IntegerArgumentType.integer(0, 100))
               .executes((ctx) -> setUniversalAwakeningProgress(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setUniversalAwakeningProgress(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"))))))
         .then(Commands.literal("awake")
            .then(Commands.argument("value", IntegerArgumentType.integer(0, 100))
               .executes((ctx) -> setUniversalAwakeningProgress(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setUniversalAwakeningProgress(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"))))))
         .then(Commands.literal("origin")
            .then(Commands.argument("value", StringArgumentType.string()).suggests(ORIGIN_SUGGESTIONS)
               .executes((ctx) -> setOrigin(ctx.getSource(), getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setOrigin(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "value"))))))
         .then(Commands.literal("faction")
            .then(Commands.argument("value", StringArgumentType.string()).suggests(FACTION_SUGGESTIONS)
               .executes((ctx) -> setProgressionFaction(ctx.getSource(), getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setProgressionFaction(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "value"))))))
         .then(Commands.literal("clan")
            .then(Commands.argument("value", StringArgumentType.string()).suggests(CLAN_SUGGESTIONS)
               .executes((ctx) -> setClan(ctx.getSource(), getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setClan(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "value")))))));
      // The add branch carries its permission check on the add literal itself. sorceryXP requires
      // a value of at least 1 and goes through PlayerProgressionService rather than writing the
      // field. The signature child unlocks a technique by calling manageSignatureTechnique with
      // add set to true.
      LiteralArgumentBuilder<CommandSourceStack> add = Commands.literal("add").requires((s) -> s.hasPermission(2))
         .then(Commands.literal("sorceryXP")
            .then(Commands.argument("value", IntegerArgumentType.integer(1))
               .executes((ctx) -> addSorceryExperience(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> addSorceryExperience(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"))))))
         .then(Commands.literal("signature")
            .then(Commands.argument("value", StringArgumentType.string()).suggests(SIGNATURE_SUGGESTIONS)
               .executes((ctx) -> manageSignatureTechnique(ctx.getSource(), getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "value"), true))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> manageSignatureTechnique(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "value"), true)))));
      admin.then(add);
      // Mirrors the signature leaf of add with add set to false, which locks the technique and
      // clears it from the player's selection if it was the selected one.
      LiteralArgumentBuilder<CommandSourceStack> remove = Commands.literal("remove").requires((s) -> s.hasPermission(2))
         .then(Commands.literal("signature")
            .then(Commands.argument("value", StringArgumentType.string()).suggests(SIGNATURE_SUGGESTIONS)
               .executes((ctx) -> manageSignatureTechnique(ctx.getSource(), getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "value"), false))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> manageSignatureTechnique(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "value"), false)))));
      admin.then(remove);
      // The debug literal has no requirement of its own; each child repeats hasPermission(2).
      // overlayVerbose and powerHud both call setOverlayVerboseDebug. Omitted arguments get these
      // defaults: clearWater a 32-chunk radius (capped at 96), diagoldzeStatue a duration of 0
      // (permanent), setAbsorbedAttack a parameter of 0, kumeyuriIllusion 200 ticks, kumeyuriStack
      // set 240 ticks and magatsumiWither set 400 ticks. The stack set leaves accept targets
      // either right after value or after durationTicks, so the duration can be left out while
      // still naming targets.
      admin.then(Commands.literal("debug")
         .then(Commands.literal("clash").requires((s) -> s.hasPermission(2)).executes(KagurabachiCraftCommands::executeTestClash))
         .then(Commands.literal("clearWater").requires((s) -> s.hasPermission(2))
            .executes((ctx) -> debugClearLoadedWater(ctx.getSource(), DEBUG_CLEAR_WATER_DEFAULT_CHUNK_RADIUS))
            .then(Commands.argument("chunkRadius", IntegerArgumentType.integer(1, DEBUG_CLEAR_WATER_MAX_CHUNK_RADIUS))
               .executes((ctx) -> debugClearLoadedWater(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "chunkRadius")))))
         .then(Commands.literal("signatureNoCooldown").requires((s) -> s.hasPermission(2))
            .then(Commands.argument("enabled", BoolArgumentType.bool())
               .executes((ctx) -> setSignatureNoCooldownDebug(ctx.getSource(), getPlayers(ctx, "targets"), BoolArgumentType.getBool(ctx, "enabled")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setSignatureNoCooldownDebug(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), BoolArgumentType.getBool(ctx, "enabled"))))))
         .then(Commands.literal("styleInfinitePoints").requires((s) -> s.hasPermission(2))
            .then(Commands.argument("enabled", BoolArgumentType.bool())
               .executes((ctx) -> setStyleInfinitePointsDebug(ctx.getSource(), getPlayers(ctx, "targets"), BoolArgumentType.getBool(ctx, "enabled")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setStyleInfinitePointsDebug(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), BoolArgumentType.getBool(ctx, "enabled"))))))
         .then(Commands.literal("overlayVerbose").requires((s) -> s.hasPermission(2))
            .then(Commands.argument("enabled", BoolArgumentType.bool())
               .executes((ctx) -> setOverlayVerboseDebug(ctx.getSource(), getPlayers(ctx, "targets"), BoolArgumentType.getBool(ctx, "enabled")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setOverlayVerboseDebug(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), BoolArgumentType.getBool(ctx, "enabled"))))))
         .then(Commands.literal("powerHud").requires((s) -> s.hasPermission(2))
            .then(Commands.argument("enabled", BoolArgumentType.bool())
               .executes((ctx) -> setOverlayVerboseDebug(ctx.getSource(), getPlayers(ctx, "targets"), BoolArgumentType.getBool(ctx, "enabled")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setOverlayVerboseDebug(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), BoolArgumentType.getBool(ctx, "enabled"))))))
         .then(Commands.literal("jikaiAwakeningActive").requires((s) -> s.hasPermission(2))
            .then(Commands.argument("enabled", BoolArgumentType.bool())
               .executes((ctx) -> setJikaiAwakeningActiveDebug(ctx.getSource(), getPlayers(ctx, "targets"), BoolArgumentType.getBool(ctx, "enabled")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setJikaiAwakeningActiveDebug(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), BoolArgumentType.getBool(ctx, "enabled"))))))
         .then(Commands.literal("awakeFull").requires((s) -> s.hasPermission(2))
            .executes((ctx) -> setAwakeFullDebug(ctx.getSource(), getPlayers(ctx, "targets")))
            .then(Commands.argument("targets", EntityArgument.players())
               .executes((ctx) -> setAwakeFullDebug(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets")))))
         .then(Commands.literal("diagoldzeClearStatue").requires((s) -> s.hasPermission(2))
            .executes((ctx) -> debugDiAlgodzeClearStatue(ctx.getSource(), getPlayers(ctx, "targets")))
            .then(Commands.argument("targets", EntityArgument.players())
               .executes((ctx) -> debugDiAlgodzeClearStatue(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets")))))
         .then(Commands.literal("diagoldzeStatue").requires((s) -> s.hasPermission(2))
            .then(Commands.argument("target", EntityArgument.entity())
               .executes((ctx) -> debugDiAgoldzeSetStatue(ctx.getSource(), EntityArgument.getEntity(ctx, "target"), 0))
               .then(Commands.argument("durationTicks", IntegerArgumentType.integer(0, 72000))
                  .executes((ctx) -> debugDiAgoldzeSetStatue(ctx.getSource(), EntityArgument.getEntity(ctx, "target"), IntegerArgumentType.getInteger(ctx, "durationTicks"))))))
         .then(Commands.literal("setAbsorbedAttack").requires((s) -> s.hasPermission(2))
            .then(Commands.argument("attack_id", StringArgumentType.string()).suggests(ABSORBABLE_ATTACK_SUGGESTIONS)
               .executes((context) -> setAbsorbedAttack(context, 0))
               .then(Commands.argument("param_value", IntegerArgumentType.integer())
                  .executes((context) -> setAbsorbedAttack(context, IntegerArgumentType.getInteger(context, "param_value"))))))
         .then(Commands.literal("storedHeat").requires((s) -> s.hasPermission(2))
            .then(Commands.argument("value", IntegerArgumentType.integer(0))
               .executes((ctx) -> setStoredHeat(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> setStoredHeat(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"))))))
         .then(Commands.literal("kumeyuriIllusion").requires((s) -> s.hasPermission(2))
            .then(Commands.argument("type", StringArgumentType.string()).suggests(ILLUSION_TYPE_SUGGESTIONS)
               .executes((context) -> testKumeyuriIllusion(context, StringArgumentType.getString(context, "type"), 200))
               .then(Commands.argument("duration", IntegerArgumentType.integer(20, 1200))
                  .executes((context) -> testKumeyuriIllusion(context, StringArgumentType.getString(context, "type"), IntegerArgumentType.getInteger(context, "duration"))))))
         .then(Commands.literal("kumeyuriStack").requires((s) -> s.hasPermission(2))
            .then(Commands.literal("set")
               .then(Commands.argument("value", IntegerArgumentType.integer(0, 6))
                  .executes((ctx) -> debugKumeyuriStackSet(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"), 240))
                  .then(Commands.argument("durationTicks", IntegerArgumentType.integer(20, 72000))
                     .executes((ctx) -> debugKumeyuriStackSet(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"), IntegerArgumentType.getInteger(ctx, "durationTicks")))
                     .then(Commands.argument("targets", EntityArgument.players())
                        .executes((ctx) -> debugKumeyuriStackSet(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"), IntegerArgumentType.getInteger(ctx, "durationTicks")))))
                  .then(Commands.argument("targets", EntityArgument.players())
                     .executes((ctx) -> debugKumeyuriStackSet(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"), 240)))))
            .then(Commands.literal("add")
               .then(Commands.argument("delta", IntegerArgumentType.integer(-6, 6))
                  .executes((ctx) -> debugKumeyuriStackAdd(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "delta")))
                  .then(Commands.argument("targets", EntityArgument.players())
                     .executes((ctx) -> debugKumeyuriStackAdd(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "delta"))))))
            .then(Commands.literal("clear")
               .executes((ctx) -> debugKumeyuriStackClear(ctx.getSource(), getPlayers(ctx, "targets")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> debugKumeyuriStackClear(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets")))))
            .then(Commands.literal("profile")
               .then(Commands.argument("profile", StringArgumentType.string()).suggests(KUMEYURI_STACK_PROFILE_SUGGESTIONS)
                  .executes((ctx) -> debugKumeyuriStackProfile(ctx.getSource(), getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "profile")))
                  .then(Commands.argument("targets", EntityArgument.players())
                     .executes((ctx) -> debugKumeyuriStackProfile(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "profile"))))))
            .then(Commands.literal("pulse")
               .then(Commands.argument("pulse", StringArgumentType.string()).suggests(KUMEYURI_STACK_PULSE_SUGGESTIONS)
                  .executes((ctx) -> debugKumeyuriStackPulse(ctx.getSource(), getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "pulse")))
                  .then(Commands.argument("targets", EntityArgument.players())
                     .executes((ctx) -> debugKumeyuriStackPulse(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), StringArgumentType.getString(ctx, "pulse")))))))
         .then(Commands.literal("magatsumiWither").requires((s) -> s.hasPermission(2))
            .then(Commands.literal("set")
               .then(Commands.argument("value", IntegerArgumentType.integer(0, 10))
                  .executes((ctx) -> debugMagatsumiWitherSet(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"), 400))
                  .then(Commands.argument("durationTicks", IntegerArgumentType.integer(20, 72000))
                     .executes((ctx) -> debugMagatsumiWitherSet(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"), IntegerArgumentType.getInteger(ctx, "durationTicks")))
                     .then(Commands.argument("targets", EntityArgument.players())
                        .executes((ctx) -> debugMagatsumiWitherSet(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"), IntegerArgumentType.getInteger(ctx, "durationTicks")))))
                  .then(Commands.argument("targets", EntityArgument.players())
                     .executes((ctx) -> debugMagatsumiWitherSet(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "value"), 400)))))
            .then(Commands.literal("add")
               .then(Commands.argument("delta", IntegerArgumentType.integer(-10, 10))
                  .executes((ctx) -> debugMagatsumiWitherAdd(ctx.getSource(), getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "delta")))
                  .then(Commands.argument("targets", EntityArgument.players())
                     .executes((ctx) -> debugMagatsumiWitherAdd(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "delta"))))))
            .then(Commands.literal("clear")
               .executes((ctx) -> debugMagatsumiWitherClear(ctx.getSource(), getPlayers(ctx, "targets")))
               .then(Commands.argument("targets", EntityArgument.players())
                  .executes((ctx) -> debugMagatsumiWitherClear(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets")))))));
      // These argument nodes are built first and attached below. Each handler reads the player
      // from the source with getPlayerOrException, so the settings only work when a player runs
      // them, and they only change that player.
      RequiredArgumentBuilder<CommandSourceStack, String> sorcMode = Commands.argument("type", StringArgumentType.string()).suggests(CONTROL_TYPE_SUGGESTIONS).executes(KagurabachiCraftCommands::setSorceryModeControlType);
      RequiredArgumentBuilder<CommandSourceStack, String> theme = Commands.argument("theme", StringArgumentType.string()).suggests(DAMAGE_THEME_SUGGESTIONS).executes(KagurabachiCraftCommands::setDamageTheme);
      // dmgHUD and dmgChat are separate nodes that share the argument name enabled, and each
      // handler reads the boolean by that name.
      RequiredArgumentBuilder<CommandSourceStack, Boolean> dmgHUD = Commands.argument("enabled", BoolArgumentType.bool()).executes(KagurabachiCraftCommands::setShowDamageHUD);
      RequiredArgumentBuilder<CommandSourceStack, Boolean> dmgChat = Commands.argument("enabled", BoolArgumentType.bool()).executes(KagurabachiCraftCommands::setShowDamageChat);
      // Player-facing settings, available without operator permission
      LiteralArgumentBuilder<CommandSourceStack> settings = Commands.literal("kbc")
         .then(Commands.literal("settings").requires((s) -> true)
            .then(Commands.literal("sorceryMode").then(sorcMode))
            .then(Commands.literal("damageTheme").then(theme))
            .then(Commands.literal("showDamageHUD").then(dmgHUD))
            .then(Commands.literal("showDamageChat").then(dmgChat))
            .then(Commands.literal("faction")
               .then(Commands.literal("clear").executes((ctx) -> clearPlayerFaction(ctx.getSource())))
               .then(Commands.literal("set")
                  .then(Commands.argument("name", StringArgumentType.string())
                     .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(new String[]{"hishaku", "kamunabi", "chihiro"}, builder))
                     .executes((ctx) -> setPlayerFaction(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))));
      event.getDispatcher().register(admin);
      event.getDispatcher().register(settings);
   }

   /**
    * Writes the clamped level to each player, runs PlayerStatsUpdater after the level is stored
    * and before the sync, and reports the damage multiplier that DamageCalculationConfig gives for
    * that level. The clamp repeats the argument's 1 to 20 range: Math.max(1, Math.min(20, 25))
    * would give 20 if a caller skipped the parser.
    */
   private static int setSorceryLevel(CommandSourceStack stack, Collection<ServerPlayer> players, int value) {
      int lvl = Math.max(1, Math.min(20, value));
      // Computed once, outside the loop, because it depends only on the level and not on the
      // player.
      double multiplier = DamageCalculationConfig.getLevelMultiplier(lvl);

      for(ServerPlayer player : players) {
         KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
         vars.sorceryLevel = lvl;
         PlayerStatsUpdater.execute(player);
         vars.syncPlayerVariables(player);
      }

      // The %.2f pattern prints two decimals, so a multiplier of 1.5 shows as 1.50x.
      stack.sendSuccess(() -> Component.literal(String.format("Set Sorcery Level to %d (%.2fx damage) for %d player(s)", lvl, multiplier, players.size())), true);
      return players.size();
   }

   /**
    * Stores the theme string exactly as typed. It is not checked against DAMAGE_THEME_SUGGESTIONS,
    * so any word is kept and passed to syncPlayerVariables.
    */
   private static int setDamageTheme(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      ServerPlayer player = context.getSource().getPlayerOrException();
      String theme = StringArgumentType.getString(context, "theme");
      KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
      vars.damageIndicatorTheme = theme;
      vars.syncPlayerVariables(player);
      context.getSource().sendSuccess(() -> Component.literal("Damage indicator theme set to: " + theme), true);
      return 1;
   }

   /**
    * Sets the HUD flag for the sender alone, because the settings branch has no targets argument;
    * setShowDamageChat below follows the same steps for the chat flag.
    */
   private static int setShowDamageHUD(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      ServerPlayer player = context.getSource().getPlayerOrException();
      boolean enabled = BoolArgumentType.getBool(context, "enabled");
      KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
      vars.settingsShowDamageOnHUD = enabled;
      vars.syncPlayerVariables(player);
      context.getSource().sendSuccess(() -> Component.literal("Damage HUD display " + (enabled ? "enabled" : "disabled")), true);
      return 1;
   }

   private static int setShowDamageChat(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      ServerPlayer player = context.getSource().getPlayerOrException();
      boolean enabled = BoolArgumentType.getBool(context, "enabled");
      KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
      vars.settingsShowDamageInChat = enabled;
      vars.syncPlayerVariables(player);
      context.getSource().sendSuccess(() -> Component.literal("Damage chat messages " + (enabled ? "enabled" : "disabled")), true);
      return 1;
   }

   /**
    * Lowercases the input before checking it, so HOLD and Hold are both accepted and stored as
    * hold. Anything other than toggle or hold returns 0 and leaves the player's variables
    * untouched.
    */
   private static int setSorceryModeControlType(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      ServerPlayer player = context.getSource().getPlayerOrException();
      String type = StringArgumentType.getString(context, "type").toLowerCase();
      if (!type.equals("toggle") && !type.equals("hold")) {
         context.getSource().sendFailure(Component.literal("Invalid type. Use 'toggle' or 'hold'."));
         return 0;
      } else {
         KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
         vars.settingsSorceryControlType = type;
         vars.syncPlayerVariables(player);
         context.getSource().sendSuccess(() -> Component.literal("Sorcery Mode control type set to: " + type), true);
         return 1;
      }
   }

   // Falls back to the command source when no targets argument was given
   private static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String argName) throws CommandSyntaxException {
      // Brigadier's CommandContext throws IllegalArgumentException when the named argument was not
      // parsed for this command, and that is how an omitted targets argument is detected. The
      // fallback calls getPlayerOrException, so a targetless form run from the server console
      // fails with a CommandSyntaxException instead of acting on no one.
      try {
         return EntityArgument.getPlayers(context, argName);
      } catch (IllegalArgumentException e) {
         return Collections.singletonList(context.getSource().getPlayerOrException());
      }
   }

   /**
    * Stores the amount without clamping beyond the argument's lower bound of 0, then syncs each
    * player.
    */
   private static int setStoredHeat(CommandSourceStack source, Collection<ServerPlayer> players, int amount) {
      for(ServerPlayer player : players) {
         KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
         vars.StoredHeat = amount;
         vars.syncPlayerVariables(player);
      }

      source.sendSuccess(() -> Component.literal("Set Stored Heat to " + amount + " for " + players.size() + " player(s)"), true);
      return players.size();
   }

   /**
    * Caps the new value at the player's own maxSE. With maxSE 500, a request of 800 stores 500,
    * while the message still reports the requested 800.
    */
   private static int setCurrentSE(CommandSourceStack source, Collection<ServerPlayer> players, int amount) {
      for(ServerPlayer player : players) {
         KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
         vars.currentSE = Math.min(amount, vars.maxSE);
         vars.syncPlayerVariables(player);
      }

      source.sendSuccess(() -> Component.literal("Set current Spiritual Energy to " + amount + " for " + players.size() + " player(s)"), true);
      return players.size();
   }

   /**
    * Writes the XP field directly and syncs, unlike add sorceryXP, which goes through
    * PlayerProgressionService. Math.max(0, ...) matches the argument's own lower bound of 0.
    */
   private static int setSorceryExperience(CommandSourceStack source, Collection<ServerPlayer> players, int amount) {
      for(ServerPlayer player : players) {
         KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
         vars.sorceryExperience = Math.max(0, amount);
         vars.syncPlayerVariables(player);
      }

      source.sendSuccess(() -> Component.literal("Set Sorcery XP to " + amount + " for " + players.size() + " player(s)"), true);
      return players.size();
   }

   /**
    * Keeps the dedicated contractRankKamunabi field and the FACTION_KAMUNABI entry of factionRanks
    * equal, then asks FactionTierUnlockService to sync tier unlocks for that faction. This method
    * makes no syncPlayerVariables call of its own.
    */
   private static int setKamunabiContractRank(CommandSourceStack source, Collection<ServerPlayer> players, int amount) {
      for(ServerPlayer player : players) {
         KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
         vars.contractRankKamunabi = Math.max(0, amount);
         // The map entry is copied from the field after the clamp, so both hold the same
         // non-negative rank.
         vars.factionRanks.put(FactionManager.FACTION_KAMUNABI, vars.contractRankKamunabi);
         FactionTierUnlockService.syncTierUnlocks(player, FactionManager.FACTION_KAMUNABI);
      }

      source.sendSuccess(() -> Component.literal("Set Kamunabi contract rank to " + amount + " for " + players.size() + " player(s)"), true);
      return players.size();
   }

   /**
    * Keeps the dedicated progress field and the FACTION_KAMUNABI entry of
    * activeFactionContractProgress equal, then syncs. Unlike the rank setters, it does not ask
    * FactionTierUnlockService to recompute tier unlocks.
    */
   private static int setKamunabiContractProgress(CommandSourceStack source, Collection<ServerPlayer> players, int amount) {
      for(ServerPlayer player : players) {
         KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
         vars.activeKamunabiContractProgress = Math.max(0, amount);
         vars.activeFactionContractProgress.put(FactionManager.FACTION_KAMUNABI, vars.activeKamunabiContractProgress);
         vars.syncPlayerVariables(player);
      }

      source.sendSuccess(() -> Component.literal("Set Kamunabi contract progress to " + amount + " for " + players.size() + " player(s)"), true);
      return players.size();
   }

   /**
    * Follows the same steps as setKamunabiContractRank, applied to the Hishaku field, map key and
    * tier unlocks.
    */
   private static int setHishakuContractRank(CommandSourceStack source, Collection<ServerPlayer> players, int amount) {
      for(ServerPlayer player : players) {
         KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
         vars.contractRankHishaku = Math.max(0, amount);
         vars.factionRanks.put(FactionManager.FACTION_HISHAKU, vars.contractRankHishaku);
         FactionTierUnlockService.syncTierUnlocks(player, FactionManager.FACTION_HISHAKU);
      }

      source.sendSuccess(() -> Component.literal("Set Hishaku contract rank to " + amount + " for " + players.size() + " player(s)"), true);
      return players.size();
   }

   /**
    * Hishaku counterpart of setKamunabiContractProgress: the dedicated field and the map entry get
    * the same clamped value before the sync.
    */
   private static int setHishakuContractProgress(CommandSourceStack source, Collection<ServerPlayer> players, int amount) {
      for(ServerPlayer player : players) {
         KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
         vars.activeHishakuContractProgress = Math.max(0, amount);
         vars.activeFactionContractProgress.put(FactionManager.FACTION_HISHAKU, vars.activeHishakuContractProgress);
         vars.syncPlayerVariables(player);
      }

      source.sendSuccess(() -> Component.literal("Set Hishaku contract progress to " + amount + " for " + players.size() + " player(s)"), true);
      return players.size();
   }

   /**
    * Hands each grant to PlayerProgressionService.addSorceryExperience, one call per player. The
    * amount is at least 1 because of the argument's bound.
    */
   private static int addSorceryExperience(CommandSourceStack source, Collection<ServerPlayer> players, int amount) {
      for(ServerPlayer player : players) {
         PlayerProgressionService.addSorceryExperience(player, amount);
      }

      source.sendSuccess(() -> Component.literal("Added Sorcery XP " + amount + " for " + players.size() + " player(s)"), true);
      return players.size();
   }

   /**
    * An empty type skips the registry check and is passed to switchSorcery as it is. Any other
    * type must be a registered sorcery id; otherwise nothing changes and 0 is returned. Every
    * switch is tagged with Reason.ADMIN.
    */
   private static int setSorceryType(CommandSourceStack source, Collection<ServerPlayer> players, String type) {
      if (SorceryRegistry.get(type) == null && !type.isEmpty()) {
         source.sendFailure(Component.literal("Sorcery Type '" + type + "' not found."));
         return 0;
      } else {
         for(ServerPlayer player : players) {
            SorceryTransitionService.switchSorcery(player, type, SorceryTransitionService.Reason.ADMIN);
         }

         source.sendSuccess(() -> Component.literal("Set Sorcery Type to '" + type + "' for " + players.size() + " player(s)"), true);
         return players.size();
      }
   }

   /**
    * Maps a short name or alias, compared in lower case, to a full faction id. For example,
    * Chihiro, chichiro and team_chichiro all give kagurabachi_craft:team_chichiro, sorcery_bureau
    * and bureau give the Kamunabi id, and none or unaffiliated give unaffiliated. Input that
    * matches no case is looked up in FactionDefinitions exactly as typed, not lowercased. It is
    * returned unchanged when found and as null otherwise.
    */
   private static String resolveFactionId(String shortName) {
      String factionId;
      switch (shortName.toLowerCase()) {
         case "kamunabi" -> factionId = "kagurabachi_craft:kamunabi";
         case "hishaku" -> factionId = "kagurabachi_craft:hishaku";
         case "chihiro", "chichiro", "team_chichiro" -> factionId = "kagurabachi_craft:team_chichiro";
         case "mercenaries", "mercenary" -> factionId = "kagurabachi_craft:mercenaries";
         case "sorcery_bureau", "bureau" -> factionId = "kagurabachi_craft:kamunabi";
         case "none", "unaffiliated" -> factionId = "unaffiliated";
         // A quoted full id such as kagurabachi_craft:hishaku matches no case label, because the
         // labels are bare names, and comes back as itself whenever FactionDefinitions returns a
         // definition for it.
         default -> factionId = FactionDefinitions.get(shortName) != null ? shortName : null;
      }

      return factionId;
   }

   /**
    * Validates the id once, then applies it player by player. The first player for whom
    * applyOriginChoice returns false stops the loop with 0. Players earlier in the collection keep
    * the new origin, and no success message is sent.
    */
   private static int setOrigin(CommandSourceStack source, Collection<ServerPlayer> players, String originId) {
      if (OriginDefinitions.get(originId) == null) {
         source.sendFailure(Component.literal("Unknown origin: " + originId));
         return 0;
      } else {
         for(ServerPlayer player : players) {
            if (!PlayerProgressionService.applyOriginChoice(player, originId)) {
               source.sendFailure(Component.literal("Failed to apply origin for " + player.getName().getString()));
               return 0;
            }
         }

         // The message shows the display name that ProgressionDisplayHelper gives for the id, not
         // the raw id.
         source.sendSuccess(() -> Component.literal("Set Origin to " + ProgressionDisplayHelper.originName(originId) + " for " + players.size() + " player(s)"), true);
         return players.size();
      }
   }

   /**
    * Resolves the name through resolveFactionId first, so aliases work here, and setPrimaryFaction
    * then receives the full id. Failure handling matches setOrigin: the loop stops at the first
    * refusal and returns 0.
    */
   private static int setProgressionFaction(CommandSourceStack source, Collection<ServerPlayer> players, String shortName) {
      String factionId = resolveFactionId(shortName);
      if (factionId == null) {
         source.sendFailure(Component.literal("Unknown faction: " + shortName + ". Use a registered faction id or common alias."));
         return 0;
      } else {
         for(ServerPlayer player : players) {
            if (!PlayerProgressionService.setPrimaryFaction(player, factionId)) {
               source.sendFailure(Component.literal("Failed to set faction for " + player.getName().getString()));
               return 0;
            }
         }

         source.sendSuccess(() -> Component.literal("Set Faction to " + ProgressionDisplayHelper.factionName(factionId) + " for " + players.size() + " player(s)"), true);
         return players.size();
      }
   }

   /**
    * A quoted empty clan argument is read as none, so clan "" and clan none behave the same. The
    * resolved id must be known to ClanLineageDefinitions, and a refusal from setClanLineage stops
    * the loop as in setOrigin.
    */
   private static int setClan(CommandSourceStack source, Collection<ServerPlayer> players, String clanId) {
      String resolved = clanId.isEmpty() ? "none" : clanId;
      if (ClanLineageDefinitions.get(resolved) == null) {
         source.sendFailure(Component.literal("Unknown clan: " + resolved));
         return 0;
      } else {
         for(ServerPlayer player : players) {
            if (!PlayerProgressionService.setClanLineage(player, resolved)) {
               source.sendFailure(Component.literal("Failed to set clan for " + player.getName().getString()));
               return 0;
            }
         }

         source.sendSuccess(() -> Component.literal("Set Clan to " + ProgressionDisplayHelper.clanName(resolved) + " for " + players.size() + " player(s)"), true);
         return players.size();
      }
   }

   /**
    * Mth.clamp here is the int overload, and its result is widened to float, so 150 would become
    * 100.0 and -5 would become 0.0. The value goes to whichever sorcery the player's SorceryType
    * names. When getAbstractSorcery returns an empty Optional, that player is skipped without a
    * message but is still counted in players.size().
    */
   private static int setUniversalAwakeningProgress(CommandSourceStack source, Collection<ServerPlayer> players, int value) {
      float clamped = Mth.clamp(value, 0, 100);

      for(ServerPlayer player : players) {
         KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
         SorceryRegistry.getAbstractSorcery(vars.SorceryType).ifPresent((sorcery) -> sorcery.setAwakeningProgress(player, clamped));
      }

      // Truncated back to an int for the message, so 100.0 prints as 100%.
      int display = (int)clamped;
      source.sendSuccess(() -> Component.literal("Set Awake to " + display + "% for " + players.size() + " player(s)"), true);
      return players.size();
   }

   private static int setJikaiAwakeningProgress(CommandSourceStack source, Collection<ServerPlayer> players, int value) {
      return setUniversalAwakeningProgress(source, players, value);
   }

   /**
    * Normalizes the id with sanitizeId and rejects it unless SignatureTechniqueRegistry knows it.
    * The failure message shows the raw input, and the success message shows the sanitized id. For
    * each player it sets or clears a dedicated unlock flag when the id has one, updates the
    * selected technique and syncs.
    */
   private static int manageSignatureTechnique(CommandSourceStack source, Collection<ServerPlayer> players, String signatureIdRaw, boolean add) {
      String signatureId = SignatureTechniqueRegistry.sanitizeId(signatureIdRaw);
      if (SignatureTechniqueRegistry.get(signatureId) == null) {
         source.sendFailure(Component.literal("Signature technique '" + signatureIdRaw + "' not found."));
         return 0;
      } else {
         for(ServerPlayer player : players) {
            KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            // Only these four ids have a dedicated flag. Any other registered id falls through the
            // switch, and only the selection below changes.
            switch (signatureId) {
               case "iai":
                  vars.StyleIaiWhitePurity = add;
                  break;
               case "execution":
                  vars.StyleVillainsExecution = add;
                  break;
               case "hiruhiko":
                  vars.SignatureTechniqueHiruhikoUnlocked = add;
                  break;
               case "cigarette_cross_slash":
                  vars.StyleCigarreteCrossSlash = add;
            }

            // Adding also makes the technique the selected one. Removing clears the selection only
            // when the selected technique is the one being removed; the stored selection is passed
            // through sanitizeId first, the same way as the argument.
            if (add) {
               vars.selectedSignatureTechniqueId = signatureId;
            } else {
               String currentSelected = SignatureTechniqueRegistry.sanitizeId(vars.selectedSignatureTechniqueId);
               if (signatureId.equals(currentSelected)) {
                  vars.selectedSignatureTechniqueId = "";
               }
            }

            vars.syncPlayerVariables(player);
         }

         String action = add ? "Unlocked" : "Locked";
         source.sendSuccess(() -> Component.literal(action + " signature technique '" + signatureId + "' for " + players.size() + " player(s)"), true);
         return players.size();
      }
   }

   /**
    * Writes the no-cooldown flag into persistent NBT and wipes the stored cooldown of every
    * registered technique. The wipe happens whether the flag is turned on or off, so no cooldown
    * started earlier carries over.
    */
   private static int setSignatureNoCooldownDebug(CommandSourceStack source, Collection<ServerPlayer> players, boolean enabled) {
      for(ServerPlayer player : players) {
         CompoundTag nbt = player.getPersistentData();
         nbt.putBoolean("kbc_style_signature_debug_no_cooldown", enabled);
         clearSignatureCooldowns(nbt);
      }

      source.sendSuccess(() -> Component.literal("Set debug signature no-cooldown to " + enabled + " for " + players.size() + " player(s)"), true);
      return players.size();
   }

   /**
    * Only stores the flag in persistent NBT; no other player state is touched and nothing is
    * synced.
    */
   private static int setStyleInfinitePointsDebug(CommandSourceStack source, Collection<ServerPlayer> players, boolean enabled) {
      for(ServerPlayer player : players) {
         CompoundTag nbt = player.getPersistentData();
         nbt.putBoolean("kbc_style_debug_infinite_points", enabled);
      }

      source.sendSuccess(() -> Component.literal("Set debug infinite style points to " + enabled + " for " + players.size() + " player(s)"), true);
      return players.size();
   }

   /**
    * Shared by the overlayVerbose and powerHud literals, so both commands write the same
    * kbc_combat_overlay_verbose key.
    */
   private static int setOverlayVerboseDebug(CommandSourceStack source, Collection<ServerPlayer> players, boolean enabled) {
      for(ServerPlayer player : players) {
         player.getPersistentData().putBoolean("kbc_combat_overlay_verbose", enabled);
      }

      source.sendSuccess(() -> Component.literal("Set combat diagnostics HUD to " + enabled + " for " + players.size() + " player(s)"), true);
      return players.size();
   }

   /**
    * Enabling sets awakening progress to 100 before activating, so the player is at full progress
    * when activation is switched on. Disabling only deactivates and leaves progress where it was.
    */
   private static int setJikaiAwakeningActiveDebug(CommandSourceStack source, Collection<ServerPlayer> players, boolean enabled) {
      for(ServerPlayer player : players) {
         if (enabled) {
            JikaiRuntime.setAwakeningProgress(player, 100.0F);
            JikaiRuntime.setAwakeningActive(player, true);
         } else {
            JikaiRuntime.setAwakeningActive(player, false);
         }
      }

      source.sendSuccess(() -> Component.literal("Set debug Jikai Awakening active to " + enabled + " for " + players.size() + " player(s)"), true);
      return players.size();
   }

   /**
    * The nested Math.min calls compare 100.0F with 100.0F, so this always forwards 100 to
    * setUniversalAwakeningProgress.
    */
   private static int setAwakeFullDebug(CommandSourceStack source, Collection<ServerPlayer> players) {
      return setUniversalAwakeningProgress(source, players, (int)Math.min(Math.min(100.0F, 100.0F), 100.0F));
   }

   /**
    * Calls clearPermaGoldState for each target and counts every call, whatever state the target
    * was in.
    */
   private static int debugDiAlgodzeClearStatue(CommandSourceStack source, Collection<ServerPlayer> targets) {
      int applied = 0;

      for(ServerPlayer target : targets) {
         DiAlgodzeRuntime.clearPermaGoldState(target);
         ++applied;
      }

      int finalApplied = applied;
      source.sendSuccess(() -> Component.literal("Cleared Di Agoldze gold statue state for " + finalApplied + " player(s)."), true);
      return applied;
   }

   /**
    * Removes one key per technique in SignatureTechniqueRegistry.ordered(), each built by
    * SorceryNbtKeys.styleSignatureCooldownUntil from the technique id. Removing a key that is
    * absent from a CompoundTag changes nothing.
    */
   private static void clearSignatureCooldowns(CompoundTag nbt) {
      for(SignatureTechniqueRegistry.Definition definition : SignatureTechniqueRegistry.ordered()) {
         nbt.remove(SorceryNbtKeys.styleSignatureCooldownUntil(definition.id()));
      }

   }

   /**
    * Needs a player source. The inClash flag in persistent data blocks a second test clash.
    * getBoolean returns false when the key is missing, so a player who has never had the flag can
    * start one.
    */
   private static int executeTestClash(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
      ServerPlayer player = context.getSource().getPlayerOrException();
      if (player.getPersistentData().getBoolean("inClash")) {
         context.getSource().sendFailure(Component.literal("You are already in a clash."));
         return 0;
      } else {
         ClashManager.startSinglePlayerTestClash(player);
         context.getSource().sendSuccess(() -> Component.literal("Starting single-player test clash."), true);
         return 1;
      }
   }

   /**
    * Scans a square of chunks centred on the source's chunk with a side of 2 × chunkRadius + 1.
    * The default radius of 32 therefore covers 65 × 65 = 4225 chunk positions, and the maximum of
    * 96 covers 193 × 193 = 37249. Waterlogged blocks are drained and water is replaced with air,
    * block by block within this single command call. The command result is the number of blocks
    * changed.
    */
   private static int debugClearLoadedWater(CommandSourceStack source, int chunkRadius) {
      ServerLevel level = source.getLevel();
      BlockPos centerPos = BlockPos.containing(source.getPosition());
      ChunkPos centerChunk = new ChunkPos(centerPos);
      BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
      int minBuildHeight = level.getMinBuildHeight();
      int maxBuildHeight = level.getMaxBuildHeight();
      int scannedChunks = 0;
      int changedBlocks = 0;
      // Sent before the scan starts because the whole scan runs inside this one call; the result
      // message follows at the end.
      source.sendSuccess(() -> Component.literal("Clearing loaded water around chunk " + centerChunk.x + ", " + centerChunk.z + " with radius " + chunkRadius + " chunk(s). This may lag."), true);

      for(int chunkX = centerChunk.x - chunkRadius; chunkX <= centerChunk.x + chunkRadius; ++chunkX) {
         for(int chunkZ = centerChunk.z - chunkRadius; chunkZ <= centerChunk.z + chunkRadius; ++chunkZ) {
            // Probes the chunk's minimum corner at the lowest build height. chunkX << 4 turns a
            // chunk coordinate into its first block coordinate, so chunk 3 is probed at x = 48.
            mutablePos.set(chunkX << 4, minBuildHeight, chunkZ << 4);
            // Only already-loaded chunks are scanned
            if (level.isLoaded(mutablePos)) {
               // Reached only after the isLoaded check, so getChunk is asked for a chunk that is
               // already loaded.
               LevelChunk chunk = level.getChunk(chunkX, chunkZ);
               LevelChunkSection[] sections = chunk.getSections();
               int chunkMinX = chunk.getPos().getMinBlockX();
               int chunkMinZ = chunk.getPos().getMinBlockZ();
               ++scannedChunks;

               for(int sectionIndex = 0; sectionIndex < sections.length; ++sectionIndex) {
                  LevelChunkSection section = sections[sectionIndex];
                  if (section != null) {
                     // Null sections and all-air sections are skipped without reading any of their
                     // 4096 blocks.
                     if (!section.hasOnlyAir()) {
                        // Sections are indexed upward from the lowest build height, 16 blocks
                        // each. With a minimum height of -64, section 5 starts at y = 16.
                        int sectionMinY = minBuildHeight + sectionIndex * 16;
                        // Skips a section that starts at or above the build limit, and the
                        // Math.min below stops the last section at maxBuildHeight.
                        if (sectionMinY < maxBuildHeight) {
                           int sectionMaxY = Math.min(sectionMinY + 16, maxBuildHeight);

                           for(int localX = 0; localX < 16; ++localX) {
                              int worldX = chunkMinX + localX;

                              for(int localZ = 0; localZ < 16; ++localZ) {
                                 int worldZ = chunkMinZ + localZ;

                                 for(int worldY = sectionMinY; worldY < sectionMaxY; ++worldY) {
                                    mutablePos.set(worldX, worldY, worldZ);
                                    BlockState state = level.getBlockState(mutablePos);
                                    // A block that has the WATERLOGGED property set to true keeps
                                    // its block and only loses the water. Every other block whose
                                    // fluid state is in the water tag, plain water included, is
                                    // replaced with air; the && in the else branch means setBlock
                                    // runs only for those blocks.
                                    if (state.hasProperty(BlockStateProperties.WATERLOGGED) && Boolean.TRUE.equals(state.getValue(BlockStateProperties.WATERLOGGED))) {
                                       // Flag 3 notifies neighbouring blocks and sends the change
                                       // to clients. setBlock returns false when nothing changed,
                                       // and such calls are not counted.
                                       if (level.setBlock(mutablePos, state.setValue(BlockStateProperties.WATERLOGGED, false), 3)) {
                                          ++changedBlocks;
                                       }
                                    } else if (state.getFluidState().is(FluidTags.WATER) && level.setBlock(mutablePos, Blocks.AIR.defaultBlockState(), 3)) {
                                       ++changedBlocks;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Copied into final locals because the lambda below may only capture effectively final
      // variables; the other handlers copy their counters the same way.
      int finalScannedChunks = scannedChunks;
      int finalChangedBlocks = changedBlocks;
      source.sendSuccess(() -> Component.literal("Cleared " + finalChangedBlocks + " water block(s)/waterlogged state(s) across " + finalScannedChunks + " loaded chunk(s)."), true);
      // The command result is the changed-block count, so a run that finds no water returns 0.
      return changedBlocks;
   }

   /**
    * Overwrites any earlier entenAbsorbedAttack compound with attack_id and, for some ids, params.
    * attack_id is stored as typed. Only isou_secondary and enten_secondary get params: the former
    * a long chargeDuration, the latter an int fishConsumed, both taken from param_value.
    */
   private static int setAbsorbedAttack(CommandContext<CommandSourceStack> context, int paramValue) throws CommandSyntaxException {
      ServerPlayer player = context.getSource().getPlayerOrException();
      String attackId = StringArgumentType.getString(context, "attack_id");
      CompoundTag persistentData = player.getPersistentData();
      CompoundTag absorbedAttack = new CompoundTag();
      absorbedAttack.putString("attack_id", attackId);
      CompoundTag params = new CompoundTag();
      if ("isou_secondary".equals(attackId)) {
         params.putLong("chargeDuration", paramValue);
      } else if ("enten_secondary".equals(attackId)) {
         params.putInt("fishConsumed", paramValue);
      }

      // Any other attack id leaves params empty, and an empty params compound is not written, so
      // the stored tag then holds only attack_id.
      if (!params.isEmpty()) {
         absorbedAttack.put("params", params);
      }

      // entenAkaHasAbsorbed is set on every call, including for attack ids outside the four
      // suggested ones.
      persistentData.put("entenAbsorbedAttack", absorbedAttack);
      persistentData.putBoolean("entenAkaHasAbsorbed", true);
      context.getSource().sendSuccess(() -> Component.literal("Set absorbed attack to '" + attackId + "'. Ready to counter!"), true);
      return 1;
   }

   /**
    * Acts on the sender only and sends it one KumeyuriIllusionPacket. The banquet case builds a
    * list of identity swaps and marks the illusion as active in persistent data. clear_illusions
    * removes the same three keys and sends an empty data compound. Any other type fails before a
    * packet is sent.
    */
   private static int testKumeyuriIllusion(CommandContext<CommandSourceStack> context, String illusionType, int duration) throws CommandSyntaxException {
      ServerPlayer player = context.getSource().getPlayerOrException();
      CompoundTag data = new CompoundTag();
      switch (illusionType) {
         case "kumeyuri_banquet" -> {
            data.putInt("duration", duration);
            // Searches a box inflated by 128 blocks on every axis around the caster's position,
            // which is a cube 256 blocks wide, for other players that are alive; the caster is
            // excluded.
            List<ServerPlayer> nearbyPlayers = player.serverLevel().getEntitiesOfClass(ServerPlayer.class, (new AABB(player.position(), player.position())).inflate(128.0), (p) -> p != player && p.isAlive());
            if (!nearbyPlayers.isEmpty()) {
               ListTag playerSwaps = new ListTag();

               for(ServerPlayer otherPlayer : nearbyPlayers) {
                  CompoundTag swapData = new CompoundTag();
                  swapData.putString("original_uuid", otherPlayer.getStringUUID());
                  swapData.putString("original_name", otherPlayer.getName().getString());
                  // The partner is drawn from the same list, so a player can be swapped with
                  // itself; with exactly one nearby player it always is.
                  ServerPlayer swapWith = nearbyPlayers.get((int)(Math.random() * nearbyPlayers.size()));
                  swapData.putString("swap_uuid", swapWith.getStringUUID());
                  swapData.putString("swap_name", swapWith.getName().getString());
                  playerSwaps.add(swapData);
               }

               data.put("player_swaps", playerSwaps);
            } else {
               // No one nearby: show the caster a made-up identity instead
               ListTag playerSwaps = new ListTag();
               CompoundTag swapData = new CompoundTag();
               // The single fallback entry names the caster as the original and stores the literal
               // fake as the swap uuid, since no real player is chosen.
               swapData.putString("original_uuid", player.getStringUUID());
               swapData.putString("original_name", player.getName().getString());
               String[] fakeNames = new String[]{"Herobrine", "Entity303", "Null", "Steve", "Alex", "Notch"};
               // Math.random() is below 1, so the truncated product runs from 0 to length - 1 and
               // always indexes the array.
               String fakeName = fakeNames[(int)(Math.random() * fakeNames.length)];
               swapData.putString("swap_name", fakeName);
               swapData.putString("swap_uuid", "fake");
               playerSwaps.add(swapData);
               data.put("player_swaps", playerSwaps);
            }

            // Three persistent keys mark the illusion: the active flag, the absolute end tick and
            // the tick at which it was applied. At game time 1000 with a duration of 200, the end
            // key holds 1200.
            CompoundTag playerData = player.getPersistentData();
            playerData.putBoolean(KumeyuriSorcery.ILLUSION_ACTIVE_KEY, true);
            playerData.putLong("kumeyuri_illusion_end", player.serverLevel().getGameTime() + duration);
            playerData.putLong("kumeyuri_last_illusion_tick", player.serverLevel().getGameTime());
         }
         case "clear_illusions" -> {
            CompoundTag playerData = player.getPersistentData();
            playerData.remove(KumeyuriSorcery.ILLUSION_ACTIVE_KEY);
            playerData.remove("kumeyuri_illusion_end");
            playerData.remove("kumeyuri_last_illusion_tick");
         }
         default -> {
            context.getSource().sendFailure(Component.literal("Unknown illusion type: " + illusionType));
            return 0;
         }
      }

      // The banquet is sent under the packet type kumeyuri_chaos, while clear_illusions is sent
      // under its own name.
      KumeyuriIllusionPacket.sendToPlayer(player, illusionType.equals("kumeyuri_banquet") ? "kumeyuri_chaos" : illusionType, data);
      // Durations are in ticks at 20 per second, so 200 prints as 10.0 seconds; nothing is
      // appended for clear_illusions.
      String durationText = illusionType.equals("clear_illusions") ? "" : " for " + duration / 20.0 + " seconds";
      context.getSource().sendSuccess(() -> Component.literal("Applied Kumeyuri " + illusionType + durationText), true);
      return 1;
   }

   /**
    * Needs a player source, because the sender is passed to the runtime as the caster even when
    * targets are named. value is forwarded unclamped within its 0 to 6 argument range, the
    * duration is held at 20 ticks or more, and every target is counted.
    */
   private static int debugKumeyuriStackSet(CommandSourceStack source, Collection<ServerPlayer> targets, int value, int durationTicks) throws CommandSyntaxException {
      ServerPlayer caster = source.getPlayerOrException();
      int applied = 0;
      int clampedDuration = Math.max(20, durationTicks);

      for(ServerPlayer target : targets) {
         KumeyuriIntoxicationRuntime.debugSetStacks(caster, target, value, clampedDuration, null);
         ++applied;
      }

      int finalValue = value;
      int finalApplied = applied;
      int finalDuration = clampedDuration;
      source.sendSuccess(() -> Component.literal("Set Kumeyuri stack depth to " + finalValue + " for " + finalApplied + " player(s), duration " + finalDuration + " ticks."), true);
      return applied;
   }

   /**
    * Accepts any entity selector but only acts on living entities. A duration of 0, the default,
    * is reported as a permanent statue, and any positive duration as a temporary one.
    */
   private static int debugDiAgoldzeSetStatue(CommandSourceStack source, Entity target, int durationTicks) {
      if (!(target instanceof LivingEntity)) {
         source.sendFailure(Component.literal("Target must be a living entity."));
         return 0;
      } else {
         LivingEntity livingTarget = (LivingEntity)target;
         // The owner is the UUID of the entity that ran the command, or the UUID constructed here
         // when the source has no entity, such as the server console.
         UUID ownerId = source.getEntity() != null ? source.getEntity().getUUID() : new UUID(0L, 0L);
         DiAlgodzeRuntime.debugSetGoldStatue(livingTarget, ownerId, durationTicks);
         source.sendSuccess(() -> Component.literal(durationTicks <= 0 ? "Applied permanent Di Agoldze gold statue to " + livingTarget.getName().getString() + "." : "Applied temporary Di Agoldze gold statue for " + durationTicks + " ticks to " + livingTarget.getName().getString() + "."), true);
         return 1;
      }
   }

   /**
    * A delta of 0 is rejected before the caster is looked up, so even from the console it fails
    * with the delta message rather than a missing-player error.
    */
   private static int debugKumeyuriStackAdd(CommandSourceStack source, Collection<ServerPlayer> targets, int delta) throws CommandSyntaxException {
      if (delta == 0) {
         source.sendFailure(Component.literal("Delta must be non-zero."));
         return 0;
      } else {
         ServerPlayer caster = source.getPlayerOrException();
         int applied = 0;

         for(ServerPlayer target : targets) {
            KumeyuriIntoxicationRuntime.debugAddStacks(caster, target, delta);
            ++applied;
         }

         int finalDelta = delta;
         int finalApplied = applied;
         source.sendSuccess(() -> Component.literal("Added Kumeyuri stack delta " + finalDelta + " for " + finalApplied + " player(s)."), true);
         return applied;
      }
   }

   /**
    * Needs no caster, so it works from the console as long as targets are given.
    */
   private static int debugKumeyuriStackClear(CommandSourceStack source, Collection<ServerPlayer> targets) {
      int applied = 0;

      for(ServerPlayer target : targets) {
         KumeyuriIntoxicationRuntime.debugClearAllStacks(target);
         ++applied;
      }

      int finalApplied = applied;
      source.sendSuccess(() -> Component.literal("Cleared Kumeyuri stacks for " + finalApplied + " player(s)."), true);
      return applied;
   }

   /**
    * Counts only targets for which debugSetProfile returns true. If none succeed, the failure
    * message lists the four profile names that the suggestions offer.
    */
   private static int debugKumeyuriStackProfile(CommandSourceStack source, Collection<ServerPlayer> targets, String profile) throws CommandSyntaxException {
      ServerPlayer caster = source.getPlayerOrException();
      int applied = 0;

      for(ServerPlayer target : targets) {
         if (KumeyuriIntoxicationRuntime.debugSetProfile(caster, target, profile)) {
            ++applied;
         }
      }

      if (applied <= 0) {
         source.sendFailure(Component.literal("Profile not applied. Use random, drift, spin or desync."));
         return 0;
      } else {
         String finalProfile = profile;
         int finalApplied = applied;
         source.sendSuccess(() -> Component.literal("Set Kumeyuri profile '" + finalProfile + "' for " + finalApplied + " player(s)."), true);
         return applied;
      }
   }

   /**
    * The pulse name is passed on without a check here, and every target is counted because
    * debugPulse returns nothing.
    */
   private static int debugKumeyuriStackPulse(CommandSourceStack source, Collection<ServerPlayer> targets, String pulse) {
      int applied = 0;

      for(ServerPlayer target : targets) {
         KumeyuriIntoxicationRuntime.debugPulse(target, pulse);
         ++applied;
      }

      String finalPulse = pulse;
      int finalApplied = applied;
      source.sendSuccess(() -> Component.literal("Triggered Kumeyuri pulse '" + finalPulse + "' for " + finalApplied + " player(s)."), true);
      return applied;
   }

   /**
    * Sets Magatsumi depth directly as an effect level. Depth is clamped to 0..10. A depth of 0
    * clears the effect and its NBT through clearMagatsumiWitherState. Any other depth replaces the
    * effect, records the sender as owner and stamps the current game time, which is read from the
    * caster's level, not the target's.
    */
   private static int debugMagatsumiWitherSet(CommandSourceStack source, Collection<ServerPlayer> targets, int value, int durationTicks) throws CommandSyntaxException {
      ServerPlayer caster = source.getPlayerOrException();
      int maxDepth = 10;
      int depth = Mth.clamp(value, 0, maxDepth);
      int duration = Math.max(20, durationTicks);
      long now = caster.serverLevel().getGameTime();
      int applied = 0;

      for(ServerPlayer target : targets) {
         if (depth <= 0) {
            clearMagatsumiWitherState(target);
         } else {
            // Effect amplifier is depth - 1
            // Removed first, because addEffect keeps the higher amplifier of the two.
            target.removeEffect(KagurabachiCraftModMobEffects.MAGATSUMI);
            // Depth 3 becomes amplifier 2. The flags make the effect non-ambient, with visible
            // particles and an icon.
            target.addEffect(new MobEffectInstance(KagurabachiCraftModMobEffects.MAGATSUMI, duration, depth - 1, false, true, true));
            CompoundTag nbt = target.getPersistentData();
            nbt.putUUID(SorceryNbtKeys.MAGATSUMI_EFFECT_OWNER, caster.getUUID());
            nbt.putLong(SorceryNbtKeys.MAGATSUMI_STACK_LAST_TIME_TICK, now);
         }

         ++applied;
      }

      int finalDepth = depth;
      int finalDuration = duration;
      int finalApplied = applied;
      source.sendSuccess(() -> Component.literal("Set Magatsumi depth to " + finalDepth + " for " + finalApplied + " player(s), duration " + finalDuration + " ticks."), true);
      return applied;
   }

   /**
    * Reads the current depth as amplifier + 1, or 0 when there is no effect, then adds delta and
    * clamps to 0..10. For example, amplifier 2 (depth 3) with delta -1 gives depth 2 and amplifier
    * 1. The same depth with delta -5 clamps to 0 and clears everything.
    */
   private static int debugMagatsumiWitherAdd(CommandSourceStack source, Collection<ServerPlayer> targets, int delta) throws CommandSyntaxException {
      if (delta == 0) {
         source.sendFailure(Component.literal("Delta must be non-zero."));
         return 0;
      } else {
         ServerPlayer caster = source.getPlayerOrException();
         int maxDepth = 10;
         long now = caster.serverLevel().getGameTime();
         int applied = 0;

         for(ServerPlayer target : targets) {
            MobEffectInstance existing = target.getEffect(KagurabachiCraftModMobEffects.MAGATSUMI);
            int currentDepth = existing == null ? 0 : existing.getAmplifier() + 1;
            int nextDepth = Mth.clamp(currentDepth + delta, 0, maxDepth);
            if (nextDepth <= 0) {
               clearMagatsumiWitherState(target);
            } else {
               // Keeps the remaining duration of the existing effect, at least 20 ticks, or starts
               // a fresh 400-tick effect when there was none.
               int duration = existing == null ? 400 : Math.max(20, existing.getDuration());
               target.removeEffect(KagurabachiCraftModMobEffects.MAGATSUMI);
               target.addEffect(new MobEffectInstance(KagurabachiCraftModMobEffects.MAGATSUMI, duration, nextDepth - 1, false, true, true));
               CompoundTag nbt = target.getPersistentData();
               nbt.putUUID(SorceryNbtKeys.MAGATSUMI_EFFECT_OWNER, caster.getUUID());
               nbt.putLong(SorceryNbtKeys.MAGATSUMI_STACK_LAST_TIME_TICK, now);
            }

            ++applied;
         }

         int finalDelta = delta;
         int finalApplied = applied;
         source.sendSuccess(() -> Component.literal("Added Magatsumi depth delta " + finalDelta + " for " + finalApplied + " player(s)."), true);
         return applied;
      }
   }

   private static int debugMagatsumiWitherClear(CommandSourceStack source, Collection<ServerPlayer> targets) {
      int applied = 0;

      for(ServerPlayer target : targets) {
         clearMagatsumiWitherState(target);
         ++applied;
      }

      int finalApplied = applied;
      source.sendSuccess(() -> Component.literal("Cleared Magatsumi wither for " + finalApplied + " player(s)."), true);
      return applied;
   }

   /**
    * Removes the effect and three NBT keys, including MAGATSUMI_LAST_DAMAGE_TICK, which neither
    * debug setter writes.
    */
   private static void clearMagatsumiWitherState(ServerPlayer target) {
      target.removeEffect(KagurabachiCraftModMobEffects.MAGATSUMI);
      CompoundTag nbt = target.getPersistentData();
      nbt.remove(SorceryNbtKeys.MAGATSUMI_EFFECT_OWNER);
      nbt.remove(SorceryNbtKeys.MAGATSUMI_STACK_LAST_TIME_TICK);
      nbt.remove(SorceryNbtKeys.MAGATSUMI_LAST_DAMAGE_TICK);
   }

   /**
    * Accepts only the three names suggested on the settings branch, in any letter case, and stores
    * the full id through FactionManager.setEntityFaction. Unlike the admin faction command, it
    * takes no aliases and does not go through PlayerProgressionService.
    */
   private static int setPlayerFaction(CommandSourceStack source, String shortName) throws CommandSyntaxException {
      ServerPlayer player = source.getPlayerOrException();
      String factionId = null;
      switch (shortName.toLowerCase()) {
         case "hishaku":
            factionId = "kagurabachi_craft:hishaku";
            break;
         case "kamunabi":
            factionId = "kagurabachi_craft:kamunabi";
            break;
         case "chihiro":
            factionId = "kagurabachi_craft:team_chichiro";
            break;
         default:
            source.sendFailure(Component.literal("Unknown faction: " + shortName));
            return 0;
      }

      FactionManager.setEntityFaction(player, factionId);
      String finalId = factionId;
      // The message echoes the name as typed, not the resolved id.
      source.sendSuccess(() -> Component.literal("You checked in to faction: " + shortName), true);
      return 1;
   }

   private static int clearPlayerFaction(CommandSourceStack source) throws CommandSyntaxException {
      ServerPlayer player = source.getPlayerOrException();
      // Leaving a faction removes both keys that FactionManager.setEntityFaction writes.
      player.getPersistentData().remove("faction");
      player.getPersistentData().remove("kbc_entity_fraction");
      source.sendSuccess(() -> Component.literal("You left your faction. You are now neutral."), true);
      return 1;
   }

   /**
    * Default and upper bound for the chunk radius of clearWater. The maximum is enforced by the
    * argument type, not by debugClearLoadedWater.
    */
   private static final int DEBUG_CLEAR_WATER_DEFAULT_CHUNK_RADIUS = 32;
   private static final int DEBUG_CLEAR_WATER_MAX_CHUNK_RADIUS = 96;
   /**
    * This provider and the other registry-backed ones build their lists from the registries on
    * every suggestion request, so the offered ids always match the current registry contents.
    */
   private static final SuggestionProvider<CommandSourceStack> SIGNATURE_SUGGESTIONS = (ctx, builder) -> SharedSuggestionProvider.suggest(SignatureTechniqueRegistry.ordered().stream().map(SignatureTechniqueRegistry.Definition::id).collect(Collectors.toList()), builder);
   private static final SuggestionProvider<CommandSourceStack> SORCERY_SUGGESTIONS = (ctx, builder) -> SharedSuggestionProvider.suggest(SorceryRegistry.getAll().stream().map((s) -> s.getId()).collect(Collectors.toList()), builder);
   /**
    * Fixed lists offered while typing; the string argument itself still accepts any value, and
    * each handler decides what to do with it.
    */
   private static final SuggestionProvider<CommandSourceStack> ABSORBABLE_ATTACK_SUGGESTIONS = (ctx, builder) -> SharedSuggestionProvider.suggest(new String[]{"isou_primary", "isou_secondary", "enten_primary", "enten_secondary"}, builder);
   private static final SuggestionProvider<CommandSourceStack> CONTROL_TYPE_SUGGESTIONS = (ctx, builder) -> SharedSuggestionProvider.suggest(new String[]{"toggle", "hold"}, builder);
   private static final SuggestionProvider<CommandSourceStack> DAMAGE_THEME_SUGGESTIONS = (ctx, builder) -> SharedSuggestionProvider.suggest(new String[]{"yellow", "white", "red", "black", "blue", "purple"}, builder);
   private static final SuggestionProvider<CommandSourceStack> ILLUSION_TYPE_SUGGESTIONS = (ctx, builder) -> SharedSuggestionProvider.suggest(new String[]{"kumeyuri_banquet", "clear_illusions"}, builder);
   private static final SuggestionProvider<CommandSourceStack> KUMEYURI_STACK_PROFILE_SUGGESTIONS = (ctx, builder) -> SharedSuggestionProvider.suggest(new String[]{"random", "drift", "spin", "desync"}, builder);
   private static final SuggestionProvider<CommandSourceStack> KUMEYURI_STACK_PULSE_SUGGESTIONS = (ctx, builder) -> SharedSuggestionProvider.suggest(new String[]{"invert", "lag", "camera", "shader"}, builder);
   /**
    * Origin ids are suggested exactly as stored, and setOrigin looks them up unchanged.
    */
   private static final SuggestionProvider<CommandSourceStack> ORIGIN_SUGGESTIONS = (ctx, builder) -> SharedSuggestionProvider.suggest(OriginDefinitions.ordered().stream().map(OriginDefinition::id).collect(Collectors.toList()), builder);
   /**
    * Factions are suggested by their short names (the id without its namespace, which an unquoted
    * argument cannot hold), as resolveFactionId accepts them. "unaffiliated" is added to the
    * suggestions because resolveFactionId accepts it even though it is not a registered faction.
    */
   private static final SuggestionProvider<CommandSourceStack> FACTION_SUGGESTIONS = (ctx, builder) -> SharedSuggestionProvider.suggest(Stream.concat(FactionDefinitions.ordered().stream().map(FactionDefinition::id).map((id) -> id.substring(id.indexOf(':') + 1)), Stream.of("unaffiliated")).collect(Collectors.toList()), builder);
   private static final SuggestionProvider<CommandSourceStack> CLAN_SUGGESTIONS = (ctx, builder) -> SharedSuggestionProvider.suggest(ClanLineageDefinitions.ordered().stream().map(ClanLineageDefinition::id).collect(Collectors.toList()), builder);
}
