package net.mcreator.kagurabachicraft.sorcery.ability;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.progression.mastery.MasteryRequirementService;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Builder for creating {@link Ability} instances in a readable, fluent way.
 * <p>
 * Supports both composed actions (onPress / onTick / onRelease) and a
 * single full action for maximum flexibility.
 */
public class AbilityBuilder {
    private final AbilitySlot slot;
    private ActivationType activationType = ActivationType.CLICK;
    private double cost = 0.0;
    private int cooldownTicks = 0;

    /**
     * Used only when no full action is set; any of them may be left null, and that phase then does
     * nothing.
     */
    @Nullable private Consumer<Player> onPress;
    @Nullable private Consumer<Player> onTick;
    @Nullable private Consumer<Player> onRelease;
    /**
     * If a full action is set, it replaces the onPress, onTick and onRelease handlers entirely,
     * and activation effects are not played.
     */
    @Nullable private Ability.IAbilityAction fullAction;

    // Effects
    @Nullable private SoundEvent activationSound;
    @Nullable private ParticleOptions activationParticle;
    private int particleCount = 10;
    
    // Prerequisites & progression
    @Nullable private String requiredMasteryId;
    private int requiredMasteryLevel = 0;

    private AbilityBuilder(AbilitySlot slot) {
        this.slot = slot;
    }

    public static AbilityBuilder create(AbilitySlot slot) {
        return new AbilityBuilder(slot);
    }

    public AbilityBuilder activation(ActivationType type) {
        this.activationType = type;
        return this;
    }

    public AbilityBuilder cost(double cost) {
        this.cost = cost;
        return this;
    }

    public AbilityBuilder cooldown(int ticks) {
        this.cooldownTicks = ticks;
        return this;
    }

    /**
     * Sets cooldown in seconds (converted to ticks).
     */
    public AbilityBuilder cooldownSeconds(float seconds) {
        // Assumes 20 ticks per second and truncates toward zero: 1.49 s gives 29 ticks.
        this.cooldownTicks = (int)(seconds * 20);
        return this;
    }

    public AbilityBuilder onPress(Consumer<Player> action) {
        this.onPress = action;
        return this;
    }

    public AbilityBuilder onTick(Consumer<Player> action) {
        this.onTick = action;
        return this;
    }

    public AbilityBuilder onRelease(Consumer<Player> action) {
        this.onRelease = action;
        return this;
    }

    /**
     * Alternative: set a single full action that handles all phases.
     */
    public AbilityBuilder action(Ability.IAbilityAction action) {
        this.fullAction = action;
        return this;
    }

    /**
     * Alternative: set a single full action using a simpler BiConsumer.
     * Useful for simple abilities that only check phase.
     */
    public AbilityBuilder action(BiConsumer<Player, Ability.ActivationPhase> action) {
        this.fullAction = (p, phase, choice) -> action.accept(p, phase);
        return this;
    }
    
    // ─── Effects ──────────────────────────────────────────────────────────────
    
    /**
     * Sets sound to play on ability activation (press phase).
     */
    public AbilityBuilder activationSound(SoundEvent sound) {
        this.activationSound = sound;
        return this;
    }
    
    /**
     * Sets particle effect to spawn on ability activation (press phase).
     */
    public AbilityBuilder activationParticle(ParticleOptions particle, int count) {
        this.activationParticle = particle;
        this.particleCount = count;
        return this;
    }
    
    // ─── Prerequisites ────────────────────────────────────────────────────────
    
    /**
     * Requires a specific mastery at minimum level to use this ability.
     */
    public AbilityBuilder requiresMastery(String masteryId, int level) {
        this.requiredMasteryId = masteryId;
        this.requiredMasteryLevel = level;
        return this;
    }

    public Ability build() {
        Ability.IAbilityAction action;
        // The mastery wrapper is applied to both the composed action and the full action.
        if (fullAction != null) {
            action = wrapWithMasteryCheck(fullAction);
        } else {
            action = wrapWithMasteryCheck(createComposedAction());
        }
        return new Ability(slot, activationType, cost, cooldownTicks, action);
    }

    private Ability.IAbilityAction createComposedAction() {
        return (player, phase, choice) -> {
            switch (phase) {
                case PRESS -> {
                    // Effects play before onPress, and they play even if onPress is null.
                    playActivationEffects(player);
                    if (onPress != null) onPress.accept(player);
                }
                case TICK -> {
                    if (onTick != null) onTick.accept(player);
                }
                case RELEASE -> {
                    if (onRelease != null) onRelease.accept(player);
                }
            }
        };
    }
    
    /**
     * Wraps an action with mastery requirement checking.
     * Only checks on PRESS phase; TICK and RELEASE phases assume PRESS passed.
     */
    private Ability.IAbilityAction wrapWithMasteryCheck(Ability.IAbilityAction action) {
        // A level of zero or less counts as no requirement, even when a mastery id is set.
        if (requiredMasteryId == null || requiredMasteryLevel <= 0) {
            return action; // No requirement, return unwrapped action
        }
        
        return (player, phase, choice) -> {
            // Copied abilities used through Enten skip the mastery check.
            if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) {
                action.execute(player, phase, choice);
                return;
            }
            // Only gate on PRESS; TICK and RELEASE phases should not re-check
            if (phase == Ability.ActivationPhase.PRESS) {
                // A failed check stops only the PRESS phase. TICK and RELEASE still reach the
                // action, so the action must handle them without a prior PRESS.
                if (!MasteryRequirementService.hasRequiredMastery(player, requiredMasteryId, requiredMasteryLevel)) {
                    player.sendSystemMessage(MasteryRequirementService.buildFailureMessage(
                            requiredMasteryId, requiredMasteryLevel));
                    return;
                }
            }
            action.execute(player, phase, choice);
        };
    }
    
    /**
     * Plays configured effects (sound + particle) during activation.
     */
    private void playActivationEffects(Player player) {
        // Effects are played only from the server, so clients get them once, through the level
        // broadcast.
        if (player.level().isClientSide()) {
            return;
        }
        
        if (activationSound != null && player.level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, player.blockPosition(), 
                    activationSound, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
        
        if (activationParticle != null && player.level() instanceof ServerLevel serverLevel) {
            // Particles are centered one block above the player's feet, spread 0.5 in each axis,
            // with speed 0.1.
            serverLevel.sendParticles(activationParticle, player.getX(), player.getY() + 1.0, player.getZ(),
                    particleCount, 0.5, 0.5, 0.5, 0.1);
        }
    }
}
