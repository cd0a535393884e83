/*
 * Registers a Brigadier command tree rooted at "kbc" when NeoForge fires RegisterCommandsEvent,
 * and implements each subcommand as a static handler that returns 1 on success and 0 on failure.
 * The debug branch toggles or sets logging state held by KagurabachiLogger, either per player,
 * globally or per category. The status branch gathers the caller's persistent NBT and attached
 * player variables into one chat message. The perf branch reports JVM memory and processor count,
 * and help lists the subcommands and logger categories. The global and perf branches require
 * permission level 2.
 */
package net.mcreator.kagurabachicraft.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.mcreator.kagurabachicraft.combat.config.DamageCalculationConfig;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.FactionProgressionService;
import net.mcreator.kagurabachicraft.progression.FactionTierDefinition;
import net.mcreator.kagurabachicraft.progression.SorceryProgressionRules;
import net.mcreator.kagurabachicraft.progression.mastery.MasteryProgressionService;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger.CloudGougerConfig;
import net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger.CloudGougerThunderManager;
import net.mcreator.kagurabachicraft.util.KagurabachiLogger;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * デバッグ用コマンド
 */
@EventBusSubscriber(modid = "kagurabachi_craft")
public class KagurabachiDebugCommand {
    
    /**
     * Builds the whole tree in one chained expression and registers it once per event. Each then()
     * adds a child node; a bare executes() on "debug" makes "/kbc debug" run on its own while its
     * children add more specific forms.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        
        // /kbc - メインコマンド
        LiteralArgumentBuilder<CommandSourceStack> kbcCommand = Commands.literal("kbc")
            // /kbc debug - デバッグモード切り替え
            .then(Commands.literal("debug")
                .executes(KagurabachiDebugCommand::toggleDebug)
                // /kbc debug on - デバッグ有効
                .then(Commands.literal("on")
                    .executes(ctx -> setDebug(ctx, true)))
                // /kbc debug off - デバッグ無効
                .then(Commands.literal("off")
                    .executes(ctx -> setDebug(ctx, false)))
                // /kbc debug global - グローバルデバッグ（OP権限）
                .then(Commands.literal("global")
                    .requires(source -> source.hasPermission(2))
                    .executes(KagurabachiDebugCommand::toggleGlobalDebug))
                // /kbc debug category <name> - カテゴリ切り替え
                .then(Commands.literal("category")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // カテゴリ名を補完候補として提供
                            for (KagurabachiLogger.Category cat : KagurabachiLogger.Category.values()) {
                                // Suggestions are lowercased enum constant names, and
                                // toggleCategory uppercases the typed word again, so a constant
                                // FOO is offered as "foo" and typing "Foo" also resolves to it.
                                builder.suggest(cat.name().toLowerCase());
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> {
                            // StringArgumentType.word() accepts only a single unquoted token, so
                            // category names cannot contain spaces.
                            String categoryName = StringArgumentType.getString(ctx, "name");
                            return toggleCategory(ctx, categoryName);
                        }))))
            // /kbc status - プレイヤー状態表示
            .then(Commands.literal("status")
                .executes(KagurabachiDebugCommand::showStatus))
            // /kbc perf - パフォーマンス情報（OP権限）
            .then(Commands.literal("perf")
                .requires(source -> source.hasPermission(2))
                .executes(KagurabachiDebugCommand::showPerformance))
            // /kbc help - ヘルプ表示
            .then(Commands.literal("help")
                .executes(KagurabachiDebugCommand::showHelp));
        
        dispatcher.register(kbcCommand);
    }
    
    /**
     * Flips the calling player's own debug flag. getPlayer() returns null when the source is not a
     * player, such as the server console or a command block, so those sources are rejected with 0
     * before the logger is touched.
     */
    private static int toggleDebug(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            ctx.getSource().sendFailure(Component.literal("This command can only be run by a player"));
            return 0;
        }
        
        KagurabachiLogger.toggleDebugFor(player);
        return 1;
    }
    
    /**
     * Shared handler for "on" and "off": the boolean is fixed by the lambda on each literal, so
     * repeating "on" leaves debug enabled rather than toggling it.
     */
    private static int setDebug(CommandContext<CommandSourceStack> ctx, boolean enabled) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            ctx.getSource().sendFailure(Component.literal("This command can only be run by a player"));
            return 0;
        }
        
        if (enabled) {
            KagurabachiLogger.enableDebugFor(player);
        } else {
            KagurabachiLogger.disableDebugFor(player);
        }
        return 1;
    }
    
    /**
     * Reads the current global flag and writes its negation. The true argument to sendSuccess also
     * broadcasts the feedback to other operators, unlike the category and perf replies.
     */
    private static int toggleGlobalDebug(CommandContext<CommandSourceStack> ctx) {
        boolean newState = !KagurabachiLogger.isGlobalDebugMode();
        KagurabachiLogger.setGlobalDebugMode(newState);
        
        ctx.getSource().sendSuccess(() -> 
            Component.literal("§a[KBC] Global debug mode: " + 
                (newState ? "§aENABLED" : "§cDISABLED")), true);
        return 1;
    }
    
    private static int toggleCategory(CommandContext<CommandSourceStack> ctx, String categoryName) {
        KagurabachiLogger.Category category;
        try {
            // valueOf throws IllegalArgumentException for any name that matches no constant after
            // uppercasing, which is turned into a failure message and a 0 result.
            category = KagurabachiLogger.Category.valueOf(categoryName.toUpperCase());
        } catch (IllegalArgumentException e) {
            ctx.getSource().sendFailure(Component.literal("Unknown category: " + categoryName));
            return 0;
        }
        
        // The state is captured before the change so the reply can report the new state: a
        // category that was enabled is reported as DISABLED.
        boolean wasEnabled = KagurabachiLogger.isCategoryEnabled(category);
        if (wasEnabled) {
            KagurabachiLogger.disableCategory(category);
        } else {
            KagurabachiLogger.enableCategory(category);
        }
        
        ctx.getSource().sendSuccess(() -> 
            Component.literal(String.format("§a[KBC] Category %s: %s", 
                category.getName(), 
                wasEnabled ? "§cDISABLED" : "§aENABLED")), false);
        return 1;
    }
    
    /**
     * Collects the player's state into one StringBuilder and sends it as a single message, so the
     * sections appear in the order they are appended.
     */
    private static int showStatus(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            ctx.getSource().sendFailure(Component.literal("This command can only be run by a player"));
            return 0;
        }
        
        // プレイヤーデータを取得
        var nbt = player.getPersistentData();
        var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        
        // 一度のStringBuilderで全情報を処理
        StringBuilder sb = new StringBuilder();
        sb.append("§6=== Kagurabachi Craft Status ===\n");
        
        // Combat mode
        boolean inCombat = nbt.getBoolean("kbc_combat_mode");
        sb.append("§7Combat Mode: ")
          .append(inCombat ? "§aActive" : "§cInactive")
          .append("\n");
        
        // Active sorcery
        String sorceryType = vars != null ? vars.SorceryType : "";
        // An empty value and a literal pair of double quotes are both shown as None.
        sb.append("§7Active Sorcery: ")
          .append(sorceryType.isEmpty() || sorceryType.equals("\"\"") 
              ? "§8None" 
              : "§d" + sorceryType)
          .append("\n");

        boolean isCloudGouger = "CloudGouger".equals(sorceryType);
        // The Cloud Gouger section appears when the active sorcery is exactly "CloudGouger" or
        // when the thunder charge key is already in NBT, so stored charges still show after the
        // player switches sorcery.
        if (isCloudGouger || nbt.contains(CloudGougerConfig.THUNDER_CHARGES_KEY)) {
            appendCloudGougerStatus(player, nbt, sb);
        }
        
        // Variables
        if (vars != null) {
            sb.append("§7SE: §b")
              .append(String.format("%.0f / %.0f", vars.currentSE, vars.maxSE))
              .append("\n");
            
            // Sorcery level display with damage multiplier
            double multiplier = DamageCalculationConfig.getLevelMultiplier(vars.sorceryLevel);
            sb.append("§7Sorcery Level: §e").append(vars.sorceryLevel)
              .append(" §7(§c").append(String.format("%.2fx", multiplier)).append(" damage§7)").append("\n");
            // From level 20 upward XP is shown as MAX instead of the requirement for the next
            // level.
            if (vars.sorceryLevel >= 20) {
                sb.append("§7Sorcery XP: §aMAX").append("\n");
            } else {
                sb.append("§7Sorcery XP: §b")
                  .append(vars.sorceryExperience)
                  .append("§7 / §b")
                  .append(SorceryProgressionRules.experienceRequiredForNextLevel(vars.sorceryLevel))
                  .append("\n");
            }

            // A null tier omits the Faction Tier line entirely.
            FactionTierDefinition factionTier = FactionProgressionService.getCurrentTier(player, vars.primaryFactionId);
            if (factionTier != null) {
                sb.append("§7Faction Tier: §b")
                  .append(factionTier.titleKey())
                  .append("\n");
            }

            // Quotes and surrounding whitespace are stripped before the mastery lookup, so a
            // stored value of "\"CloudGouger\"" is looked up as CloudGouger.
            sb.append("§7Sorcery Mastery: §d")
              .append(MasteryProgressionService.getSorceryMasteryRank(player, vars.SorceryType.replace("\"", "").trim()))
              .append("\n");
            sb.append("§7Style Mastery: §6")
              .append(MasteryProgressionService.getStyleMasteryRank(player, vars.StyleType.replace("\"", "").trim()))
              .append("\n");
            sb.append("§7Kamunabi Contracts: §bRank ").append(vars.contractRankKamunabi)
              .append("§7 | §f").append(vars.activeKamunabiContractId)
              .append("§7 | Progress §a").append(vars.activeKamunabiContractProgress)
              .append("\n");
            sb.append("§7Hishaku Contracts: §cRank ").append(vars.contractRankHishaku)
              .append("§7 | §f").append(vars.activeHishakuContractId)
              .append("§7 | Progress §c").append(vars.activeHishakuContractProgress)
              .append("\n");
        }
        
        // Lock-on target
        int lockedTarget = nbt.getInt("kbc_lock_on_target_id");
        // getInt returns 0 for a missing key, so an absent target and any id of 0 or below both
        // show None.
        sb.append("§7Lock-on: ")
          .append(lockedTarget > 0 ? "§aLocked (ID: " + lockedTarget + ")" : "§8None");
        
        // sendSystemMessage goes only to this player, and the embedded newlines split the text
        // into separate chat lines.
        player.sendSystemMessage(Component.literal(sb.toString()));
        return 1;
    }

    /**
     * Appends thunder charge, cooldown and bypass details for Cloud Gouger to the builder passed
     * in by showStatus.
     */
    private static void appendCloudGougerStatus(ServerPlayer player, CompoundTag nbt, StringBuilder sb) {
        int thunderCharges = CloudGougerThunderManager.getCharges(player);
        long now = player.level().getGameTime();
        long thunderLastUse = nbt.getLong(CloudGougerConfig.THUNDER_LAST_USE_KEY);
        // getLong returns 0 for a missing key, so with no recorded use the elapsed value equals
        // the full game time. For example, game time 24000 with no key gives "0 (24000 ticks
        // ago)".
        long ticksSinceUse = now - thunderLastUse;
        boolean entenCopied = nbt.getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY);

        // The denominator is the literal 5 rather than a value read from configuration.
        sb.append("§7Thunder Charges: §e").append(thunderCharges).append("§7/").append(5).append("\n");
        sb.append("§7Thunder Last Use: §b").append(thunderLastUse)
          .append("§7 (")
          .append(ticksSinceUse)
          .append(" ticks ago)")
          .append("\n");
        sb.append("§7Creative: ")
          .append(player.isCreative() ? "§aYes" : "§cNo")
          .append("§7 | Enten Copied Ability: ")
          .append(entenCopied ? "§aYes" : "§cNo")
          .append("\n");

        // Creative is checked first, so the Enten note is shown only for players not in creative
        // mode.
        if (player.isCreative()) {
            sb.append("§8(Note: Creative bypasses Thunder consumption)\n");
        } else if (entenCopied) {
            sb.append("§8(Note: Enten copied abilities bypass Thunder consumption)\n");
        }
    }
    
    private static int showPerformance(CommandContext<CommandSourceStack> ctx) {
        Runtime runtime = Runtime.getRuntime();
        // Used memory is total minus free, in bytes, divided by 1024 twice with integer
        // truncation. For example, 536,870,912 bytes becomes 512 MB, and any remainder below 1 MB
        // is dropped.
        long usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024;
        // maxMemory reports Long.MAX_VALUE when the JVM has no heap limit, which would print as a
        // very large MB figure.
        long maxMemory = runtime.maxMemory() / 1024 / 1024;
        
        StringBuilder sb = new StringBuilder();
        sb.append("§6=== Performance Info ===\n");
        sb.append("§7Memory: §e").append(usedMemory).append("MB / ")
          .append(maxMemory).append("MB\n");
        sb.append("§7Processors: §e").append(runtime.availableProcessors()).append("\n");
        
        // false keeps the reply to the caller only, without broadcasting to operators.
        ctx.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }
    
    /**
     * Static help text. It is open to every source, since no requires() guards this branch.
     */
    private static int showHelp(CommandContext<CommandSourceStack> ctx) {
        StringBuilder sb = new StringBuilder();
        sb.append("§6=== Kagurabachi Craft Commands ===\n");
        sb.append("§e/kbc debug §7- Toggle debug mode\n");
        sb.append("§e/kbc debug on|off §7- Set debug mode\n");
        sb.append("§e/kbc debug global §7- Toggle global debug (op)\n");
        sb.append("§e/kbc debug category <name> §7- Toggle category\n");
        sb.append("§e/kbc status §7- Show player status\n");
        sb.append("§e/kbc perf §7- Show performance info (op)\n");
        sb.append("§7Categories: ");
        
        // Each category name is prefixed with its own color code and followed by a gray separator,
        // so the list stays in sync with the enum without editing this text.
        for (KagurabachiLogger.Category cat : KagurabachiLogger.Category.values()) {
            sb.append(cat.getColor()).append(cat.getName()).append("§7, ");
        }
        
        ctx.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }
}
