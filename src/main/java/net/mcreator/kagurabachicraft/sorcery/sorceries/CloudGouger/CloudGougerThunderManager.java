/*
 * Keeps the Cloud Gouger thunder charges, a count from 0 to 5 stored in the player's persistent
 * data, together with the game time of the last spend and a regeneration cycle marker. Callers
 * check with hasCharges, spend with consumeCharges, and call tickRegeneration each tick so that
 * charges return one per 50 ticks after the last spend. Every real change of the count goes
 * through setCharges, which on the server sends a full combat HUD packet through sendHudUpdate.
 * That packet bundles the thunder count with many combat and movement values read from the same
 * persistent data. Abilities copied through Enten and creative players spend nothing.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.attacks.HeavyAttackHandler;
import net.mcreator.kagurabachicraft.combat.flow.CombatFlowRuntime;
import net.mcreator.kagurabachicraft.combat.guard.GuardStressRuntime;
import net.mcreator.kagurabachicraft.combat.scene.CombatSceneRuntime;
import net.mcreator.kagurabachicraft.handlers.input.PlayerInputHandler;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.util.KagurabachiLogger;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 구름사냥꾼의 번개(Thunder Charge) 시스템 관리자
 * 
 * 번개 충전 시스템:
 * - 최대 5개 충전
 * - 사용 시 요청한 개수만큼 소모
 * - 마지막 사용 이후 시간 경과로 자동 재생 (50 틱 = 2.5초마다 1개)
 */
public class CloudGougerThunderManager {
    
    /**
     * 번개 충전량 조회
     */
    public static int getCharges(Player player) {
        // Reading seeds the count to 5 on first access, so callers never see an unset key; this
        // can write to the NBT on either side.
        initializeCharges(player);
        return player.getPersistentData().getInt(CloudGougerConfig.THUNDER_CHARGES_KEY);
    }
    
    /**
     * 번개 충전량 설정
     */
    public static void setCharges(Player player, int charges) {
        // The value is clamped to the range 0 to 5: setCharges(p, 7) stores 5 and setCharges(p,
        // -2) stores 0.
        int clamped = Math.max(0, Math.min(5, charges));
        
        CompoundTag nbt = player.getPersistentData();
        int previousCharges = nbt.getInt(CloudGougerConfig.THUNDER_CHARGES_KEY);
        
        // 변화가 있을 때만 업데이트
        if (previousCharges == clamped) {
            // An unchanged value returns early, so no debug message and no HUD packet are sent; a
            // missing key reads as 0 in this comparison.
            return;
        }
        
        nbt.putInt(CloudGougerConfig.THUNDER_CHARGES_KEY, clamped);
        
        // 서버 사이드에서만 HUD 업데이트
        if (!player.level().isClientSide()) {
            // 로그 출력 (디버그 모드 + 설정 활성화된 경우만)
            if (KagurabachiLogger.isDebugEnabledFor(player) && 
                KagurabachiLogger.isCategoryEnabled(KagurabachiLogger.Category.SORCERY)) {
                if (player instanceof ServerPlayer serverPlayer) {
                    // The message shows the old and new count, for example "Thunder Charges: 4 ->
                    // 3", on the action bar because the overlay flag is true.
                    serverPlayer.displayClientMessage(
                        Component.literal("Thunder Charges: ").withStyle(ChatFormatting.YELLOW)
                            .append(Component.literal(String.valueOf(previousCharges)).withStyle(ChatFormatting.WHITE))
                            .append(Component.literal(" -> ").withStyle(ChatFormatting.GRAY))
                            .append(Component.literal(String.valueOf(clamped)).withStyle(ChatFormatting.WHITE)),
                        true
                    );
                }
            }
            
            // HUD 동기화
            sendHudUpdate(player);
        }
    }
    
    /**
     * 번개 충전량 소모
     * @param amount 소모할 충전량
     * @return 충전량이 충분하여 소모 가능하면 true
     */
    public static boolean consumeCharges(Player player, int amount) {
        // [+] 엔텐으로 복사한 능력 사용 중에는 소모 면제 [+]
        if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) {
            // Exempt spends return true without lowering the count or restarting the regeneration
            // timer.
            return true;
        }
        
        // [+] 크리에이티브 모드에서는 번개 소모 면제 [+]
        if (player.isCreative()) {
            return true;
        }
        
        int currentCharges = getCharges(player);
        // Too few charges leaves both the count and the timer untouched: with 2 charges, a request
        // for 3 fails.
        if (currentCharges < amount) {
            return false;
        }
        
        setCharges(player, currentCharges - amount);
        // Spending stamps the current game time, which restarts regeneration from zero; an amount
        // of 0 also succeeds and restarts it.
        markThunderUsed(player);
        return true;
    }
    
    /**
     * 번개 충전량이 충분한지 확인
     */
    public static boolean hasCharges(Player player, int amount) {
        // [+] 엔텐으로 복사한 능력 사용 중에는 항상 충분함 [+]
        if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) {
            // The exemptions match consumeCharges, so a true result here means a consume of the
            // same amount would succeed if nothing changes in between.
            return true;
        }
        // [+] 크리에이티브 모드에서는 항상 번개 충전량 충분함 [+]
        return player.isCreative() || getCharges(player) >= amount;
    }
    
    /**
     * 번개 사용 기록 (재생 타이머 리셋)
     */
    public static void markThunderUsed(Player player) {
        player.getPersistentData().putLong(CloudGougerConfig.THUNDER_LAST_USE_KEY, player.level().getGameTime());
    }
    
    /**
     * 마지막 번개 사용 이후 경과 틱 수 조회
     */
    public static long getTicksSinceLastUse(Player player) {
        long lastUse = player.getPersistentData().getLong(CloudGougerConfig.THUNDER_LAST_USE_KEY);
        // With no recorded use the stored time reads as 0, so the elapsed count equals the whole
        // game time.
        return player.level().getGameTime() - lastUse;
    }
    
    /**
     * 번개 충전 재생 처리 (매 틱 호출)
     * - 50 틱(2.5초)마다 1개 자동 재생
     */
    public static void tickRegeneration(Player player) {
        if (player.level().isClientSide()) {
            return;
        }
        
        // Runs only on the server; a full count of 5 returns without touching the cycle marker.
        int currentCharges = getCharges(player);
        
        // 이미 최대 충전량이면 무시
        if (currentCharges >= 5) {
            return;
        }
        
        // During the first 50 ticks after a spend, the else branch resets the cycle marker to 0,
        // which lets cycle 1 pay out again after every new spend.
        long ticksSinceUse = getTicksSinceLastUse(player);
        
        // 재생 타이밍 체크 (50 틱 = 2.5초)
        if (ticksSinceUse >= 50L) {
            // The marker holds the number of 50-tick cycles already paid since the last spend. For
            // example, after dropping to 2 at time T: at T+50 cycles is 1 and the marker is 0, so
            // expected is 3, the count becomes 3 and the marker becomes 1; T+100 gives 4 and T+150
            // gives 5.
            long regenCycles = ticksSinceUse / 50L;
            int expectedCharges = Math.min(5, 
                currentCharges + (int) (regenCycles - player.getPersistentData().getLong(CloudGougerConfig.LAST_REGEN_CYCLE_KEY)));
            
            if (expectedCharges > currentCharges) {
                // Only one charge is added and the marker jumps to the current cycle, so after a
                // long gap the count rises by one now and then by one per further cycle; 500 ticks
                // after a spend at 2 charges gives 3 with marker 10, and the next charge comes at
                // cycle 11.
                setCharges(player, currentCharges + 1);
                player.getPersistentData().putLong(CloudGougerConfig.LAST_REGEN_CYCLE_KEY, regenCycles);
            }
        } else {
            // 아직 재생 시간이 아니면 리셋
            player.getPersistentData().putLong(CloudGougerConfig.LAST_REGEN_CYCLE_KEY, 0);
        }
    }
    
    /**
     * 번개 충전 초기화 (술사 선택 시)
     */
    public static void initializeCharges(Player player) {
        if (!player.getPersistentData().contains(CloudGougerConfig.THUNDER_CHARGES_KEY)) {
            // Only a missing key triggers the fill, so a stored 0 stays 0.
            setCharges(player, 5);
        }
    }
    
    /**
     * 차지 진행도에 따른 추가 번개 충전량 계산
     * @param progress 0.0 ~ 1.0 사이의 차지 진행도
     * @return 추가로 필요한 번개 충전량 (최대 3개)
     */
    public static int calculateChargesForProgress(float progress) {
        // Maps charge progress to a thunder count: below 0.33 gives 1, from 0.33 up to 0.66 gives
        // 2, and 0.66 or more gives 3, so 0.5 gives 2 and out-of-range values fall into the end
        // bands.
        if (progress >= 0.66f) {
            return 3;
        } else if (progress >= 0.33f) {
            return 2;
        }
        return 1;
    }
    
    /**
     * HUD 업데이트 패킷 송신
     */
    public static void sendHudUpdate(Player player) {
        // The packet is sent only from the server to a ServerPlayer, and only while
        // kbc_combat_mode is set, so callers outside combat mode get no HUD refresh.
        if (player.level().isClientSide()) {
            return;
        }
        
        if (player instanceof ServerPlayer serverPlayer) {
            CompoundTag nbt = player.getPersistentData();
            KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            
            boolean isInCombat = nbt.getBoolean("kbc_combat_mode");
            
            // 전투 모드가 아닐 때는 HUD 업데이트하지 않음
            if (!isInCombat) {
                return;
            }
            
            long parryCooldown = nbt.getLong("kbc_combat_parry_attempt_cooldown_until");
            long lightAttackCooldown = nbt.getLong("kbc_combat_light_attack_cooldown_until");
            long heavyAttackCooldown = nbt.getLong("kbc_combat_heavy_attack_cooldown_until");
            long dashAttackCooldown = nbt.getLong("kbc_combat_dash_attack_cooldown_until");
            long parryWindowUntil = nbt.getLong("kbc_combat_parry_window_until");
            int dodgeCharges = nbt.getInt("kbc_combat_dodge_charges");
            // Integer division gives one dodge charge plus one per five sorcery levels, so level
            // 12 gives 1 + 2 = 3.
            int maxDodgeCharges = 1 + (vars.sorceryLevel / 5);
            
            // [+] 구름사냥꾼 술사일 때만 번개 충전량 표시 [+]
            int thunderCharges = getCharges(player);
            // The getCharges call above runs for every player in combat mode and seeds the thunder
            // key for other sorceries too; the client is told to show it only when the sorcery
            // type equals CloudGouger.
            boolean shouldShowThunder = "CloudGouger".equals(vars.SorceryType);
            
            // [+] 기반 전투 시스템 데이터 추출
            int comboStep = nbt.getInt("kbc_combat_combo_step");
            long lastTime = nbt.getLong("kbc_combat_last_hand_attack_tick");
            // 30 ticks is the fallback, and on a ServerLevel the combo-timeout game rule replaces
            // it; the combo resets at the last hand-attack tick plus the timeout, so 1000 + 30 =
            // 1030.
            int timeoutTicks = 30;
            if (player.level() instanceof ServerLevel serverLevel) {
                timeoutTicks = serverLevel.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_COMBO_TIMEOUT_TICKS);
            }
            long comboResetAt = lastTime + timeoutTicks;
            int parryChainCount = nbt.getInt("kbc_combat_parry_chain_count");

            boolean isBlocking = nbt.getBoolean("kbc_combat_is_blocking");
            boolean isChargingHeavy = nbt.getBoolean("kbc_combat_is_charging_heavy_attack");
            long heavyActiveUntil = nbt.getLong("kbc_combat_heavy_attack_active_until_tick");

            // 기본 이동 상태 계산
            int movementState;
            // Wall running or sliding takes precedence over ground contact, giving 0 for grounded,
            // 1 for airborne and 2 for wall.
            if (nbt.getBoolean("kbc_movement_is_wall_running") || nbt.getBoolean("kbc_movement_is_wall_sliding")) {
                movementState = 2; // Wall
            } else if (player.onGround()) {
                movementState = 0; // Grounded
            } else {
                movementState = 1; // Airborne
            }
            int airOptions = nbt.getInt("kbc_movement_air_options");
            int airOptionsMax = 4;
            
            long runTimeCheck = player.level().getGameTime();
            long reactionRuntimeUntil = nbt.getLong("kbc_combat_reaction_runtime_until_tick");
            // Remaining lock ticks never go negative: an until-tick of 105 at time 100 gives 5,
            // and 95 gives 0.
            int reactionLockTicks = (int) Math.max(0L, reactionRuntimeUntil - runTimeCheck);
            // The stored state is used only while its window has not passed (until >= now);
            // otherwise, or when it is blank, NONE is reported.
            String reactionState = reactionRuntimeUntil >= runTimeCheck ? nbt.getString("kbc_combat_reaction_state") : "NONE";
            if (reactionState == null || reactionState.isBlank()) {
                reactionState = "NONE";
            }
            // The code is 2 while the clash flag is set, 1 only for SYSTEM_CLASH with lock ticks
            // left, and 0 otherwise; when until equals now the state is read but the lock is 0, so
            // the result is 0.
            int clashStateCode = nbt.getBoolean("kbc_clash_in_clash")
                ? 2
                : ("SYSTEM_CLASH".equals(reactionState) && reactionLockTicks > 0 ? 1 : 0);
            // The last outcome has no time window and is sent as stored, with a blank value mapped
            // to NONE.
            String reactionLastOutcome = nbt.getString("kbc_combat_reaction_last_outcome");
            if (reactionLastOutcome == null || reactionLastOutcome.isBlank()) {
                reactionLastOutcome = "NONE";
            }
            String interactionState = "NONE";
            String interactionScene = "NONE";
            int interactionClusterSize = 0;
            long interactionRuntimeUntil = nbt.getLong("kbc_combat_interaction_runtime_until_tick");
            // Interaction fields are read only while their runtime window is open; otherwise state
            // and scene stay NONE and the cluster size stays 0.
            if (interactionRuntimeUntil >= runTimeCheck) {
                interactionState = nbt.getString("kbc_combat_interaction_state");
                interactionScene = nbt.getString("kbc_combat_interaction_scene");
                interactionClusterSize = nbt.getInt("kbc_combat_interaction_cluster_size");
                if (interactionState == null || interactionState.isBlank()) {
                    interactionState = "NONE";
                }
                if (interactionScene == null || interactionScene.isBlank()) {
                    interactionScene = "NONE";
                }
            }
            
            
            String localCombatStyle = CombatStyleDetector.detectStyle(player).name();
            String localHeavyAttackId = HeavyAttackHandler.resolveLastSelectionOrDefault(player);
            boolean overlayVerbose = nbt.getBoolean("kbc_combat_overlay_verbose");

            
            // [+] 공중 재장전 유예 시간(유예기간 남은 시간) 추적 [+]
            int airGraceTicksRemaining = 0;
            boolean isGrounded = player.onGround();
            boolean isLatticeGroundRearmed = nbt.getBoolean("kbc_movement_air_ground_rearmed");
            // The 4-tick landing grace is counted only while the player is grounded and not yet
            // rearmed.
            if (isGrounded && !isLatticeGroundRearmed) {
                long gaterTime = nbt.getLong("kbc_movement_air_grounded_since_tick");
                if (gaterTime < 0) {
                    airGraceTicksRemaining = 4; // 착지 시점 기록 없음 -> 4틱 다 남았음
                } else {
                    long elapsed = Math.max(0L, runTimeCheck - gaterTime);
                    // Ticks elapsed since landing are subtracted from 4 and floored at 0: a
                    // landing at tick 100 seen at tick 102 leaves 2, and a negative landing time
                    // leaves the full 4.
                    airGraceTicksRemaining = (int) Math.max(0L, 4L - elapsed);
                }
            }
            
            // Arguments are positional and must follow the UpdateHudDataPacket constructor's order
            // exactly; several are fixed literals, and guard stress, flow and scene state are
            // fetched from their runtimes at send time.
            PacketDistributor.sendToPlayer(serverPlayer,
                    new PlayerInputHandler.UpdateHudDataPacket(
                            true, 
                            dodgeCharges, 
                            maxDodgeCharges, 
                            parryCooldown, 
                            lightAttackCooldown, 
                            heavyAttackCooldown, 
                            dashAttackCooldown, 
                            parryWindowUntil, 
                            thunderCharges, 
                            shouldShowThunder,
                            comboStep,
                            comboResetAt,
                            parryChainCount,
                            isBlocking,
                            isChargingHeavy,
                            heavyActiveUntil,
                            movementState,
                            airOptions,
                            airOptionsMax,
                            airGraceTicksRemaining,
                            clashStateCode,
                            reactionState,
                            reactionLockTicks,
                            reactionLastOutcome,

                            interactionState,
                            interactionScene,
                            interactionClusterSize,
                            false,
                            GuardStressRuntime.getGuardStress(player),
                            CombatFlowRuntime.resolveFlowDebugState(player, runTimeCheck),
                            CombatSceneRuntime.getSceneContext(player, runTimeCheck),
                            localCombatStyle,
                            localHeavyAttackId,
                            0.0f,
                            false,
                            false,
                            false,
                            overlayVerbose
                    ));
        }
    }
}
