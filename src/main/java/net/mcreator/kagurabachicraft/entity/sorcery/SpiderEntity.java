package net.mcreator.kagurabachicraft.entity.sorcery;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntent;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentProvider;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfile;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfiles;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/*
 * entidad aerea: residuo de sorcery (arana_magatsumi)
 *   - posicion fija en las coordenadas del punto central, sin colision ni gravedad
 *   - no se mueve ni cambia de objetivo; solo espera a ser destruida
 *   - expone InteractionIntent para que el sistema de interaccion
 *     la procese como nodo normal del modelo
 *   - referencia al dueno por UUID
 *   - se destruye automaticamente tras lifetimeTicks ticks desde su creacion
 */
public class SpiderEntity extends Entity implements InteractionIntentProvider {

    /*
     * UUID del jugador que lanzo este residuo
     */
    private UUID ownerUUID;

    /*
     * Tick del juego en que fue spawneada - para calcular destruccion por lifetimeTicks
     */
    private long spawnTick;

    /*
     * Duracion en ticks antes de auto-destruccion
     */
    private int lifetimeTicks = 80;

    /*
     * indica si la araña usa la variante enhanced (radio de 5 bloques)
     */
    private static final EntityDataAccessor<Boolean> DATA_ENHANCED =
            SynchedEntityData.defineId(SpiderEntity.class, EntityDataSerializers.BOOLEAN);

    public SpiderEntity(EntityType<? extends SpiderEntity> type, Level world) {
        super(type, world);
        this.noPhysics = true;        /*sin colision fisica*/
        this.setNoGravity(true);      /*no cae, no sube, no deriva: queda exactamente donde se creo*/
        this.setInvulnerable(true);   /*un residuo de sorcery no puede ser danado*/
        // spawnTick starts at the world's game time when constructed; readAdditionalSaveData
        // overwrites it on load, so the lifetime counts from the first spawn, not from each chunk
        // reload.
        this.spawnTick = world.getGameTime();
    }

    /*
     * constructor de conveniencia - variante normal
     */
    public SpiderEntity(Level world, Vec3 pos, Player owner, int lifetimeTicks) {
        this(world, pos, owner, lifetimeTicks, false);
    }

    /*
     * constructor con variante - isEnhanced selecciona la variante enhanced
     */
    public SpiderEntity(Level world, Vec3 pos, Player owner, int lifetimeTicks, boolean isEnhanced) {
        // This goes through the main constructor, so physics, gravity and spawnTick are set before
        // position and owner.
        this(KagurabachiCraftModEntities.SPIDER.get(), world);
        this.setPos(pos.x, pos.y, pos.z);
        this.lifetimeTicks = lifetimeTicks;
        if (owner != null) {
            this.ownerUUID = owner.getUUID();
        }
        this.setEnhanced(isEnhanced);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The default of false is replaced by setEnhanced in the variant constructor or by
        // readAdditionalSaveData.
        builder.define(DATA_ENHANCED, false); /*valor neutro al inicio; se sobreescribe en constructor*/
    }

    /*
     * retorna true si la araña usa la variante enhanced
     */
    public boolean isEnhanced() {
        return this.entityData.get(DATA_ENHANCED);
    }

    public void setEnhanced(boolean enhanced) {
        this.entityData.set(DATA_ENHANCED, enhanced);
    }

    /*
     * lectura de datos persistidos al reload de chunk - recupera dueno y tiempo restante
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("ownerUUID")) {
            this.ownerUUID = tag.getUUID("ownerUUID");
        }
        this.spawnTick = tag.getLong("spawnTick");
        // An old tag without "lifetimeTicks" reads as 0, which makes tick() discard the entity at
        // once instead of keeping the default 80.
        this.lifetimeTicks = tag.getInt("lifetimeTicks"); /*persiste entre sesiones: siempre auto-destruye*/
        this.setEnhanced(tag.getBoolean("isEnhanced"));   /*persiste si fue creada como enhanced*/
    }

    /*
     * escritura de datos persistidos al save de chunk
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerUUID != null) tag.putUUID("ownerUUID", this.ownerUUID);
        tag.putLong("spawnTick", this.spawnTick);
        tag.putInt("lifetimeTicks", this.lifetimeTicks); /*siempre se persiste coherente con auto-despawn*/
        tag.putBoolean("isEnhanced", this.isEnhanced()); /*persiste si fue creada como enhanced*/
    }

    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }

    /*
     * Resuelve el jugador dueno desde el mundo del servidor; el cliente retorna null.
     */
    public Player getOwner() {
        // The player lookup only works for an owner who is online on the server; offline owners
        // and the client both give null.
        if (this.ownerUUID != null && this.level() instanceof ServerLevel sl) {
            return sl.getPlayerByUUID(this.ownerUUID);
        }
        return null;
    }

    /*
     * presencia en el mapa como field interaction.
     * Reutiliza el perfil FIELD_TRAP como base, agregando BIND y ANCHOR.
     */
    @Override
    public InteractionIntent createInteractionIntent() {
        // Intents are built only on the server and only while the entity is alive; callers must
        // handle null.
        if (this.level().isClientSide() || this.isRemoved()) return null;

        Player owner = this.getOwner();
        InteractionProfileId canonicalId = InteractionProfileId.FIELD_TRAP;
        InteractionProfile profile = InteractionProfiles.get(canonicalId);
        // The verbs are copied so that adding BIND and ANCHOR does not change the shared
        // FIELD_TRAP profile set.
        EnumSet<InteractionVerb> verbs = EnumSet.copyOf(profile.verbs());
        verbs.add(InteractionVerb.BIND);
        verbs.add(InteractionVerb.ANCHOR);

        // The radius is only a floor: the max against the FIELD_TRAP default shape below means the
        // profile's shape still wins if it is larger.
        double radius = this.isEnhanced() ? 5.0D : 2.75D; /*variante enhanced: 5 bloques*/
        long now = this.level().getGameTime();
        return new InteractionIntent(
                owner,
                this,
                "magatsumi_spider_web",
                owner == null ? CombatStyleDetector.CombatStyle.HAND : CombatStyleDetector.detectStyle(owner),
                canonicalId,
                InteractionIntentShape.field(
                        Math.max(radius, profile.defaultShape().radius()),
                        Math.max(radius * 0.9D, profile.defaultShape().length())),
                profile.power(),
                profile.integrity(),
                profile.redirectability(),
                profile.splitBias(),
                profile.clinchBias(),
                profile.pinBias(),
                profile.carryStrength(),
                profile.guardPressure(),
                profile.shearPower(),
                profile.priorityBand(),
                profile.sceneWeight(),
                profile.scenePreset(),
                false,
                Set.copyOf(verbs),
                this.position(),
                new Vec3(0.0D, 1.0D, 0.0D),
                now - 1L,
                now + 4L,
                null,
                null);
    }

    /*
     * tick: auto-destruccion en el servidor cuando pasan lifetimeTicks desde spawnTick.
     */
    @Override
    public void tick() {
        super.tick();

        if (!this.level().isClientSide()) {
            // Elapsed time uses absolute game time, so ticks pass while the chunk is unloaded too;
            // a residue reloaded after its lifetime is discarded on its first server tick.
            long elapsed = this.level().getGameTime() - this.spawnTick;
            // A lifetimeTicks of zero or less discards on the first server tick; with the default
            // 80, the residue lasts 80 ticks after spawnTick.
            if (elapsed >= this.lifetimeTicks) {
                this.discard();
                return;
            }
        }
    }

    /*
     * la araña no es seleccionable; solo opera como residuo de interacción en el mapa.
     */
    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false; /*no puede ser empujada*/
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
    }
}
