/*
 * Drives the Samura's fight on every tick while its target lives. It chases and faces the target,
 * releases a charged heavy attack when its scheduled tick arrives, and picks a light cut, a
 * Tobimune dash or a special action by distance. Every cooldown is an absolute game tick kept in
 * the entity's persistent NBT and passed through NpcFatigueRuntime.scaleCooldown. Each special
 * also reports fatigue to NpcFatigueRuntime. While the Iai flag is set, the goal stops after the
 * Phoenix and heavy-attack steps and leaves movement and attacks alone. Phoenix Evasion fires
 * once, below 30% health.
 */
package net.mcreator.kagurabachicraft.entity.ai;

import java.util.EnumSet;

import net.mcreator.kagurabachicraft.entity.npc.NPCHeavyAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.NPCLightAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime;
import net.mcreator.kagurabachicraft.entity.npc.samura.NPCSamuraIaiRuntime;
import net.mcreator.kagurabachicraft.entity.npc.samura.NPCTobimunePrimaryProcedure;
import net.mcreator.kagurabachicraft.entity.npc.samura.NPCTobimuneSecondaryProcedure;
import net.mcreator.kagurabachicraft.entity.npc.samura.NPCTobimuneUtilityProcedure;
import net.mcreator.kagurabachicraft.entity.npc.story.SamuraEntity;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * AI de combate do Samura.
 *
 * - Ataque leve ate 5 blocos.
 * - Tobimune primario/secundario como perseguicao entre 5 e 20 blocos.
 * - Ataques especiais (golpe pesado, Tobimune e Iai) conforme a distancia.
 * - Phoenix Evasion uma unica vez abaixo de 30% de vida.
 */
public class SamuraCombatGoal extends Goal {
    private final SamuraEntity samura;

    public SamuraCombatGoal(SamuraEntity samura) {
        this.samura = samura;
        // The MOVE and LOOK flags stop other goals that claim movement or looking from running
        // alongside this one.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.samura.getTarget();
        // A live target is the only condition, so the goal keeps running for as long as the target
        // lives, at any range.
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
        LivingEntity target = this.samura.getTarget();
        if (target == null || !target.isAlive()) {
            // When the target is gone or dead, this hands the Iai runtime a cleanup call and does
            // nothing else this tick.
            NPCSamuraIaiRuntime.cleanup(this.samura, true, this.samura.level().getGameTime());
            return;
        }

        double distance = this.samura.distanceTo(target);
        long gameTime = this.samura.level().getGameTime();
        float maxHealth = this.samura.getMaxHealth();
        // This health fraction is used by the Phoenix check; for example, 29 of 100 health gives
        // 0.29, which is below the 0.30 threshold.
        float healthRatio = this.samura.getHealth() / maxHealth;
        CompoundTag nbt = this.samura.getPersistentData();

        // This runs before the Iai check, so an active Phoenix Evasion keeps ticking even while
        // the Iai holds the goal.
        if (nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_ACTIVE)) {
            NPCTobimuneUtilityProcedure.tick(this.samura);
        }

        // The heavy attack is charged elsewhere and only released here once the stored tick is
        // reached, and this also happens during an Iai. A missing tick key reads as 0, so the
        // release is immediate if the charging flag is set without a tick.
        if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack")
                && gameTime >= nbt.getLong("kbc_combat_heavy_attack_scheduled_tick")) {
            NPCHeavyAttackProcedure.performHeavyAttack(this.samura.level(), this.samura);
        }

        // Durante o Iai o combate normal nao assume a navegacao.
        if (nbt.getBoolean("kbc_npc_samura_iai_active")) {
            // Returning here also skips the Phoenix check and every attack for this tick.
            return;
        }

        // Chasing happens every tick at speed 1.5 at any distance, so the attacks below fire while
        // the Samura is closing in.
        this.samura.getNavigation().moveTo(target, 1.5);
        this.samura.getLookControl().setLookAt(target, 35.0F, 35.0F);

        // Phoenix Evasion e ativada uma vez com vida abaixo de 30%.
        this.checkPhoenixEvasion(healthRatio);

        // Ate 5 blocos: corte leve.
        if (distance <= 5.0D) {
            this.tryLightAttack(gameTime, target);
        }

        // Entre 5 e 20 blocos: Samura Tobimune como perseguicao/ataque.
        if (distance > 5.0D && distance <= 20.0D) {
            this.tryDashOrTeleport(gameTime, target);
        }

        // Ataque especial em qualquer distancia, incluindo Tobimune e Iai.
        this.trySpecialAction(gameTime, distance, target);
    }

    /**
     * This cuts only when the light cooldown has passed and neither a heavy charge nor an Iai is
     * under way; the cooldown is rewritten only when a cut is made.
     */
    private void tryLightAttack(long gameTime, LivingEntity target) {
        CompoundTag nbt = this.samura.getPersistentData();
        long nextLight = nbt.getLong("kbc_npc_next_light_attack_tick");
        if (gameTime < nextLight) {
            return;
        }
        if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack") || nbt.getBoolean("kbc_npc_samura_iai_active")) {
            return;
        }

        NPCLightAttackProcedure.execute(this.samura.level(), this.samura, target);
        // The base gap is 18 ticks before fatigue scaling, so unscaled, a cut at tick 1000 allows
        // the next one at tick 1018.
        nbt.putLong("kbc_npc_next_light_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(this.samura, 18));
    }

    /**
     * This is called only for distances above 5 and up to 20 blocks. Webbing blocks it outright
     * without touching the cooldown.
     */
    private void tryDashOrTeleport(long gameTime, LivingEntity target) {
        CompoundTag nbt = this.samura.getPersistentData();
        if (nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED)) {
            return;
        }

        long nextDash = nbt.getLong("kbc_npc_next_dash_tick");
        if (gameTime < nextDash) {
            return;
        }

        // This is a fatigue gate on a base chance of 1.0. A failed roll costs a short 17-tick
        // retry instead of the 35-tick dash cooldown.
        if (this.samura.getRandom().nextDouble() >= NpcFatigueRuntime.scaleChance(this.samura, 1.0D)) {
            nbt.putLong("kbc_npc_next_dash_tick", gameTime + NpcFatigueRuntime.scaleCooldown(this.samura, 17L));
            return;
        }

        // The split is 60% primary Tobimune and 40% secondary; either way it adds special fatigue
        // and a 35-tick base cooldown.
        double roll = this.samura.getRandom().nextDouble();
        if (roll < 0.60D) {
            NPCTobimunePrimaryProcedure.execute(this.samura, target);
        } else {
            NPCTobimuneSecondaryProcedure.execute(this.samura, target);
        }

        NpcFatigueRuntime.addSpecialFatigue(this.samura, gameTime);
        nbt.putLong("kbc_npc_next_dash_tick", gameTime + NpcFatigueRuntime.scaleCooldown(this.samura, 35));
    }

    /**
     * This runs at any distance after the cut and the dash, so one tick can start a cut or a dash
     * together with a special.
     */
    private void trySpecialAction(long gameTime, double distance, LivingEntity target) {
        CompoundTag nbt = this.samura.getPersistentData();
        if (nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED)) {
            return;
        }
        if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack") || nbt.getBoolean("kbc_npc_samura_iai_active")) {
            return;
        }

        long nextSpecial = nbt.getLong("kbc_npc_next_special_attack_tick");
        if (gameTime < nextSpecial) {
            return;
        }

        // This is the same fatigue gate as the dash, with a 30-tick retry on failure.
        if (this.samura.getRandom().nextDouble() >= NpcFatigueRuntime.scaleChance(this.samura, 1.0D)) {
            nbt.putLong("kbc_npc_next_special_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(this.samura, 30L));
            return;
        }

        // The Iai window is 5 to 18 blocks inclusive, so at exactly 5 blocks both the Iai and the
        // close branch below can apply. If the 26% roll fails or tryStart refuses, the tick falls
        // through to the normal roll. A started Iai adds signature fatigue rather than special
        // fatigue.
        if (distance >= 5.0D && distance <= 18.0D
                && this.samura.getRandom().nextFloat() < NpcFatigueRuntime.scaleChance(this.samura, 0.26F)
                && NPCSamuraIaiRuntime.tryStart(this.samura, target, distance, gameTime)) {
            NpcFatigueRuntime.addSignatureFatigue(this.samura, gameTime);
            nbt.putLong("kbc_npc_next_special_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(this.samura, 60));
            return;
        }

        // At close range the roll always casts: 35% heavy, 30% primary and 35% secondary. Beyond
        // 20 blocks, 35% of rolls cast nothing. Between 5 and 20 blocks, 20% of rolls cast
        // nothing.
        double roll = this.samura.getRandom().nextDouble();
        boolean casted = false;

        if (distance <= 5.0D) {
            // Perto: golpe pesado ou Tobimune.
            if (roll < 0.35D) {
                NPCHeavyAttackProcedure.execute(this.samura.level(), this.samura, true);
                casted = true;
            } else if (roll < 0.65D) {
                NPCTobimunePrimaryProcedure.execute(this.samura, target);
                casted = true;
            } else {
                NPCTobimuneSecondaryProcedure.execute(this.samura, target);
                casted = true;
            }
        } else if (distance > 20.0D) {
            // Acima de 20 blocos: ataque especial a distancia usa Samura Tobimune.
            if (roll < 0.65D) {
                NPCTobimunePrimaryProcedure.execute(this.samura, target);
                casted = true;
            }
        } else {
            // Entre 5 e 20: mistura Tobimune secundario e primario.
            if (roll < 0.45D) {
                NPCTobimuneSecondaryProcedure.execute(this.samura, target);
                casted = true;
            } else if (roll < 0.80D) {
                NPCTobimunePrimaryProcedure.execute(this.samura, target);
                casted = true;
            }
        }

        // With nothing cast, no cooldown is written, so the whole special check runs again on the
        // next tick.
        if (casted) {
            NpcFatigueRuntime.addSpecialFatigue(this.samura, gameTime);
            nbt.putLong("kbc_npc_next_special_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(this.samura, 60));
        }
    }

    /**
     * This fires once per entity, because kbc_npc_special_runtime_used is stored in persistent
     * data and set right after activation. The active flag also blocks a second activation while
     * one is running.
     */
    private void checkPhoenixEvasion(float healthRatio) {
        CompoundTag nbt = this.samura.getPersistentData();
        if (healthRatio < 0.30F
                && !nbt.getBoolean("kbc_npc_special_runtime_used")
                && !nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_ACTIVE)) {
            NPCTobimuneUtilityProcedure.activate(this.samura);
            NpcFatigueRuntime.addSignatureFatigue(this.samura, this.samura.level().getGameTime());
            nbt.putBoolean("kbc_npc_special_runtime_used", true);
        }
    }
}
