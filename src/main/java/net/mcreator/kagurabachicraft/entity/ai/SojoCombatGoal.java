/*
 * Runs the Sojo's fight on every tick while its target lives. It advances thunder regeneration in
 * SojoThunderManager, chases and faces the target, and releases a scheduled heavy attack. It
 * triggers Cloaked Mei once below 25% health, then tries a melee cut, a dash and a distance-based
 * special. Thunder charges read from SojoThunderManager gate Thunder Strike, Chain Lightning and
 * Massive Storm. Cooldowns are absolute game ticks in persistent NBT, scaled through
 * NpcFatigueRuntime, and the special cooldown adds a random 5 to 200 ticks.
 */
package net.mcreator.kagurabachicraft.entity.ai;

import java.util.EnumSet;

import net.mcreator.kagurabachicraft.entity.npc.NPCHeavyAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.NPCLightAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime;
import net.mcreator.kagurabachicraft.entity.npc.sojo.NPCCloakedMeiProcedure;
import net.mcreator.kagurabachicraft.entity.npc.sojo.NPCCloudGougerChainLightningProcedure;
import net.mcreator.kagurabachicraft.entity.npc.sojo.NPCCloudGougerColdStreamProcedure;
import net.mcreator.kagurabachicraft.entity.npc.sojo.NPCCloudGougerFogProcedure;
import net.mcreator.kagurabachicraft.entity.npc.sojo.NPCCloudGougerIceSpikesProcedure;
import net.mcreator.kagurabachicraft.entity.npc.sojo.NPCCloudGougerMassiveStormProcedure;
import net.mcreator.kagurabachicraft.entity.npc.sojo.NPCCloudGougerRainProcedure;
import net.mcreator.kagurabachicraft.entity.npc.sojo.NPCCloudGougerThunderStrikeProcedure;
import net.mcreator.kagurabachicraft.entity.npc.sojo.NPCSojoDashProcedure;
import net.mcreator.kagurabachicraft.entity.npc.story.SojoEntity;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * SojoCombatGoal — persegue o alvo, ataca corpo a corpo de perto, usa dash
 * em media distancia e habilidades do Cloud Gouger conforme a distancia.
 */
public class SojoCombatGoal extends Goal {
    private final SojoEntity sojo;
    /**
     * The melee and dash ranges meet at 5 blocks. Exactly 5 counts as melee for both the cut and
     * the special branch, and the dash starts just above it.
     */
    private static final double MELEE_RANGE = 5.0;

    private static final double DASH_MIN_RANGE = 5.0D;
    /**
     * The upper dash limit also divides the middle and far special branches.
     */
    private static final double DASH_MAX_RANGE = 15.0D;
    private static final int LIGHT_ATTACK_COOLDOWN = 18;
    /**
     * This is the base special cooldown. setSpecialCooldown adds a random 5 to 200 ticks, for 65
     * to 260 ticks before fatigue scaling.
     */
    private static final int SPECIAL_COOLDOWN = 60;
    private static final int DASH_COOLDOWN = 30;

    public SojoCombatGoal(SojoEntity sojo) {
        this.sojo = sojo;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.sojo.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = this.sojo.getTarget();
        if (target == null || !target.isAlive()) return;

        double distance = this.sojo.distanceTo(target);
        long gameTime = this.sojo.level().getGameTime();
        float maxHealth = this.sojo.getMaxHealth();
        float currentHealth = this.sojo.getHealth();
        float healthRatio = currentHealth / maxHealth;

        // ===== TICK DA REGENERAÇÃO =====
        SojoThunderManager.tickRegeneration(this.sojo);

        // Movimentacao base: perseguicao do alvo.
        this.sojo.getNavigation().moveTo(target, 1.5);
        this.sojo.getLookControl().setLookAt(target, 30.0F, 30.0F);

        // Executar ataque carregado se agendado
        if (this.sojo.getPersistentData().getBoolean("kbc_combat_is_charging_heavy_attack")) {
            // The attack is released once the scheduled tick is reached; the chase above keeps
            // running during the charge.
            long scheduledTick = this.sojo.getPersistentData().getLong("kbc_combat_heavy_attack_scheduled_tick");
            if (gameTime >= scheduledTick) {
                NPCHeavyAttackProcedure.performHeavyAttack(this.sojo.level(), this.sojo);
            }
        }

        // Mini-Mei automatico em HP baixo
        this.checkCloakedMei(healthRatio);

        // ===== ATAQUE CORPO-A-CORPO (somente se alvo perto) =====
        if (distance <= MELEE_RANGE) {
            this.tryLightAttack(gameTime, target);
        }

        if (distance > DASH_MIN_RANGE && distance <= DASH_MAX_RANGE) {
            this.tryDash(gameTime, target);
        }

        // This runs at every distance after the cut and the dash, so a dash and a special can
        // start in the same tick.
        this.trySpecialAction(gameTime, distance, target);
    }

    private void tryLightAttack(long gameTime, LivingEntity target) {
        long nextLight = this.sojo.getPersistentData().getLong("kbc_npc_next_light_attack_tick");
        // The cooldown only advances when a cut is actually made; a heavy charge leaves it
        // untouched.
        if (gameTime >= nextLight) {
            if (!this.sojo.getPersistentData().getBoolean("kbc_combat_is_charging_heavy_attack")) {
                NPCLightAttackProcedure.execute(this.sojo.level(), this.sojo, target);
                this.sojo.getPersistentData().putLong("kbc_npc_next_light_attack_tick",
                    gameTime + NpcFatigueRuntime.scaleCooldown(this.sojo, LIGHT_ATTACK_COOLDOWN));
            }
        }
    }

    private void tryDash(long gameTime, LivingEntity target) {
        if (this.sojo.getPersistentData().getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED)) return;
        long nextDash = this.sojo.getPersistentData().getLong("kbc_npc_next_dash_tick");
        // There is no chance gate here: once the 30-tick base cooldown has passed and the target
        // is in dash range, the dash always fires.
        if (gameTime >= nextDash) {
            NPCSojoDashProcedure.execute(this.sojo, target);
            NpcFatigueRuntime.addSpecialFatigue(this.sojo, gameTime);
            this.sojo.getPersistentData().putLong("kbc_npc_next_dash_tick",
                gameTime + NpcFatigueRuntime.scaleCooldown(this.sojo, DASH_COOLDOWN));
        }
    }

    /**
     * Escolhe uma habilidade especial conforme a distancia ao alvo.
     */
    private void trySpecialAction(long gameTime, double distance, LivingEntity target) {
        if (this.sojo.getPersistentData().getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED)) return;

        long nextSpecial = this.sojo.getPersistentData().getLong("kbc_npc_next_special_attack_tick");
        if (gameTime < nextSpecial) return;
        if (this.sojo.getPersistentData().getBoolean("kbc_combat_is_charging_heavy_attack")) return;

        // This is a fatigue gate: a failed roll costs a 30-tick retry without casting.
        if (this.sojo.getRandom().nextDouble() >= NpcFatigueRuntime.scaleChance(this.sojo, 1.0D)) {
            this.sojo.getPersistentData().putLong("kbc_npc_next_special_attack_tick",
                gameTime + NpcFatigueRuntime.scaleCooldown(this.sojo, 30L));
            return;
        }

        // One roll picks the action within the distance branch. Rolls that match no case cast
        // nothing and write no cooldown, so the check repeats on the next tick.
        double roll = this.sojo.getRandom().nextDouble();

        // ===== LOGICA POR DISTANCIA =====
        if (distance <= MELEE_RANGE) {
            // CORPO-A-CORPO: Heavy Attack (40%), Thunder Strike (30%, se tiver carga)
            if (roll < 0.4) {
                NPCHeavyAttackProcedure.execute(this.sojo.level(), this.sojo, true);
                // nextInt(196) yields 0 to 195, so the extra delay is 5 to 200 ticks.
                setSpecialCooldown(gameTime, 5 + this.sojo.getRandom().nextInt(196));
            } else if (roll < 0.7 && SojoThunderManager.hasCharges(this.sojo, 1)) {
                NPCCloudGougerThunderStrikeProcedure.execute(this.sojo, target);
                setSpecialCooldown(gameTime, 5 + this.sojo.getRandom().nextInt(196));
            }
        } else if (distance <= DASH_MAX_RANGE) {
            // MEDIA DISTANCIA: Ice Spikes como controle.
            if (roll < 0.2) {
                // Only 20% of middle-range rolls cast Ice Spikes; the rest leave the cooldown
                // unset.
                NPCCloudGougerIceSpikesProcedure.execute(this.sojo, target);
                setSpecialCooldown(gameTime, 5 + this.sojo.getRandom().nextInt(196));
            }
        } else {
            // LONGE: habilidade a distancia do Cloud Gouger (50%).
            if (roll < 0.5) {
                // The cooldown is applied even when performRangedAbility returns early on a
                // non-server level.
                performRangedAbility(target);
                setSpecialCooldown(gameTime, 5 + this.sojo.getRandom().nextInt(196));
            }
        }
    }

    /**
     * The roll thresholds are cumulative, so the odds depend on charges. With 3 or more, it is 35%
     * Massive Storm, 20% Chain Lightning, then 15% each for Rain, Cold Stream and Fog. With 1 or
     * 2, it is 55% Chain Lightning. With none, it is 70% Rain.
     */
    private void performRangedAbility(LivingEntity target) {
        if (!(this.sojo.level() instanceof ServerLevel)) return;

        int charges = SojoThunderManager.getCharges(this.sojo);
        double roll = this.sojo.getRandom().nextDouble();

        // Massive Storm se tiver 3 cargas
        if (charges >= 3 && roll < 0.35) {
            NPCCloudGougerMassiveStormProcedure.execute(this.sojo, target);
        }
        // Chain Lightning se tiver carga
        else if (charges >= 1 && roll < 0.55) {
            NPCCloudGougerChainLightningProcedure.execute(this.sojo, target);
        }
        else if (roll < 0.7) {
            NPCCloudGougerRainProcedure.execute(this.sojo, target);
        } else if (roll < 0.85) {
            NPCCloudGougerColdStreamProcedure.execute(this.sojo, target);
        } else {
            NPCCloudGougerFogProcedure.execute(this.sojo, target);
        }
    }

    /**
     * Special fatigue is added before the cooldown is stored; for example, a random part of 40
     * gives a base of 100 ticks.
     */
    private void setSpecialCooldown(long gameTime, int randomCooldown) {
        NpcFatigueRuntime.addSpecialFatigue(this.sojo, gameTime);
        this.sojo.getPersistentData().putLong("kbc_npc_next_special_attack_tick",
            gameTime + NpcFatigueRuntime.scaleCooldown(this.sojo, SPECIAL_COOLDOWN + randomCooldown));
    }

    /**
     * This fires once per entity, because cloaked_mei_active is written true after activation and
     * never cleared in this goal. For example, 24 of 100 health (0.24) triggers it.
     */
    private void checkCloakedMei(float healthRatio) {
        // Mini-Mei automatico em HP baixo (habilidade assinatura, ativada uma vez)
        if (healthRatio < 0.25f && !this.sojo.getPersistentData().getBoolean("cloaked_mei_active")) {
            NPCCloakedMeiProcedure.activate(this.sojo);
            NpcFatigueRuntime.addSignatureFatigue(this.sojo, this.sojo.level().getGameTime());
            this.sojo.getPersistentData().putBoolean("cloaked_mei_active", true);
        }
    }
}
