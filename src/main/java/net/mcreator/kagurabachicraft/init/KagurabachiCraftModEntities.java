/*
 * Registers the mod's entity types through a DeferredRegister and wires up their attributes and
 * spawn placements on the mod bus. Each field passes an EntityType builder to the register helper,
 * which defers building until the entity type registry fires, so the holders resolve only after
 * that point. The spawn placement handler forwards its event to each listed class's static init,
 * and the attribute handler builds an attribute map for each living type listed. Types share
 * classes in one case: both Kumeyuri entries build KumeyuriGeishaEntity instances.
 */
package net.mcreator.kagurabachicraft.init;

import net.mcreator.kagurabachicraft.entity.RikuoRibsShieldEntity;
import net.mcreator.kagurabachicraft.entity.construct.ChichiroVSSojoArcEntity;
import net.mcreator.kagurabachicraft.entity.construct.RikuoRibsEntity;
import net.mcreator.kagurabachicraft.entity.construct.SuspendedBlockEntity;
import net.mcreator.kagurabachicraft.entity.debug.DebugCigaretteEntity;
import net.mcreator.kagurabachicraft.entity.fish.AkaFishEntity;
import net.mcreator.kagurabachicraft.entity.fish.KuroFishEntity;
import net.mcreator.kagurabachicraft.entity.fish.NishikiFishEntity;
import net.mcreator.kagurabachicraft.entity.npc.ally.ShibaEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.HirotoSogaEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.HiruhikoEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.HiyukiEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.SamuraEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.SojoEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.CentipedeEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.DarumaEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.DemonBiteCharmEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.DemonBiteShotEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.DiAlgodzeSwordShotEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.FlameBoneHandEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.HardLightConstructEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.KumeyuriGeishaEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.LightBeamEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.LightLanceEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.PineSeedEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.SignatureCigaretteAnchorEntity;
import net.mcreator.kagurabachicraft.entity.sorcery.SpiderEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entity types under the mod namespace; REGISTRY has to be attached to the mod bus. Living types
 * get their attributes and spawn placements here, on the mod bus.
 */
@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class KagurabachiCraftModEntities {
	/**
	 * Entries are queued as the static fields below initialise; the register must be attached to
	 * the mod bus before the registry event so the queued types are actually created.
	 */
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(Registries.ENTITY_TYPE, "kagurabachi_craft");
	/**
	 * sized takes hitbox width then height in blocks: each fish is 0.5 wide and 0.4 tall. CREATURE
	 * places them with passive animals in spawning counts.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<KuroFishEntity>> KURO_FISH = register("kuro_fish",
			EntityType.Builder.<KuroFishEntity>of(KuroFishEntity::new, MobCategory.CREATURE).sized(0.5f, 0.4f));
	/**
	 * MISC is the category vanilla uses for entities outside natural mob spawning, as with the
	 * constructs and sorcery types here.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SuspendedBlockEntity>> SUSPENDED_BLOCK = register("suspended_block",
			EntityType.Builder.<SuspendedBlockEntity>of(SuspendedBlockEntity::new, MobCategory.MISC).sized(1.0f, 1.0f));
	public static final DeferredHolder<EntityType<?>, EntityType<AkaFishEntity>> AKA_FISH = register("aka_fish",
			EntityType.Builder.<AkaFishEntity>of(AkaFishEntity::new, MobCategory.CREATURE).sized(0.5f, 0.4f));
	public static final DeferredHolder<EntityType<?>, EntityType<NishikiFishEntity>> NISHIKI_FISH = register("nishiki_fish",
			EntityType.Builder.<NishikiFishEntity>of(NishikiFishEntity::new, MobCategory.CREATURE).sized(0.5f, 0.4f));
	public static final DeferredHolder<EntityType<?>, EntityType<RikuoRibsEntity>> RIKUO_RIBS = register("rikuo_ribs",
			EntityType.Builder.<RikuoRibsEntity>of(RikuoRibsEntity::new, MobCategory.MISC).sized(1.5f, 2.0f));
	public static final DeferredHolder<EntityType<?>, EntityType<RikuoRibsShieldEntity>> RIKUO_RIBS_SHIELD = register("rikuo_ribs_shield",
			EntityType.Builder.<RikuoRibsShieldEntity>of(RikuoRibsShieldEntity::new, MobCategory.MISC).sized(1.5f, 2.5f));
	/**
	 * Placed under MONSTER with a humanoid 0.6 by 1.8 box even though its class sits in the
	 * construct package; it also gets attributes and a placement call below.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<ChichiroVSSojoArcEntity>> CHICHIRO_VS_SOJO_ARC = register("chichiro_vs_sojo_arc",
			EntityType.Builder.<ChichiroVSSojoArcEntity>of(ChichiroVSSojoArcEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<DebugCigaretteEntity>> DEBUG_CIGARETTE = register("debug_cigarette",
			EntityType.Builder.<DebugCigaretteEntity>of(DebugCigaretteEntity::new, MobCategory.MISC).sized(0.3f, 0.3f));
	/**
	 * No class of its own exists for the dead body; it is a Kumeyuri puppet of the same kind as the
	 * geisha, drawn by its own renderer.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<KumeyuriGeishaEntity>> KUMEYURI_DEAD_BODY = register("kumeyuri_dead_body",
			EntityType.Builder.<KumeyuriGeishaEntity>of(KumeyuriGeishaEntity::new, MobCategory.MISC).sized(0.6f, 1.8f));
	/**
	 * Shares its class, box size and category with KUMEYURI_DEAD_BODY, so in this file the two
	 * differ only by registry id; each still gets its own attribute map below.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<KumeyuriGeishaEntity>> KUMEYURI_GEISHA = register("kumeyuri_geisha",
			EntityType.Builder.<KumeyuriGeishaEntity>of(KumeyuriGeishaEntity::new, MobCategory.MISC).sized(0.6f, 1.8f));
	/**
	 * The story NPCs from here to HIROTO_SOGA all use the vanilla humanoid 0.6 by 1.8 box and
	 * MONSTER, including SHIBA from the ally package.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<HiyukiEntity>> HIYUKI = register("hiyuki",
			EntityType.Builder.<HiyukiEntity>of(HiyukiEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<SojoEntity>> SOJO = register("sojo",
			EntityType.Builder.<SojoEntity>of(SojoEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<HiruhikoEntity>> HIRUHIKO = register("hiruhiko",
			EntityType.Builder.<HiruhikoEntity>of(HiruhikoEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<ShibaEntity>> SHIBA = register("shiba",
			EntityType.Builder.<ShibaEntity>of(ShibaEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<SamuraEntity>> SAMURA = register("samura",
			EntityType.Builder.<SamuraEntity>of(SamuraEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<HirotoSogaEntity>> HIROTO_SOGA = register("hiroto_soga",
			EntityType.Builder.<HirotoSogaEntity>of(HirotoSogaEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	/**
	 * From here down the types come from the sorcery package and use MISC; none of them appears in
	 * registerAttributes, while DARUMA, CENTIPEDE and SPIDER do appear in the placement handler.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<DarumaEntity>> DARUMA = register("daruma",
			EntityType.Builder.<DarumaEntity>of(DarumaEntity::new, MobCategory.MISC).sized(1.0f, 1.0f));
	public static final DeferredHolder<EntityType<?>, EntityType<CentipedeEntity>> CENTIPEDE = register("centipede",
			EntityType.Builder.<CentipedeEntity>of(CentipedeEntity::new, MobCategory.MISC).sized(1.0f, 0.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<SpiderEntity>> SPIDER = register("spider",
			EntityType.Builder.<SpiderEntity>of(SpiderEntity::new, MobCategory.MISC).sized(1.0f, 0.6f));
	/**
	 * The smallest boxes in the file, 0.25 on each side, are given to the cigarette anchor and the
	 * pine seed.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SignatureCigaretteAnchorEntity>> SIGNATURE_CIGARETTE_ANCHOR = register("signature_cigarette_anchor",
			EntityType.Builder.<SignatureCigaretteAnchorEntity>of(SignatureCigaretteAnchorEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
	public static final DeferredHolder<EntityType<?>, EntityType<PineSeedEntity>> PINE_SEED = register("pine_seed",
			EntityType.Builder.<PineSeedEntity>of(PineSeedEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
	public static final DeferredHolder<EntityType<?>, EntityType<FlameBoneHandEntity>> FLAME_BONE_HAND = register("flame_bone_hand",
			EntityType.Builder.<FlameBoneHandEntity>of(FlameBoneHandEntity::new, MobCategory.MISC).sized(1.5f, 1.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<DemonBiteShotEntity>> DEMON_BITE_SHOT = register("demon_bite_shot",
			EntityType.Builder.<DemonBiteShotEntity>of(DemonBiteShotEntity::new, MobCategory.MISC).sized(0.5f, 0.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<DemonBiteCharmEntity>> DEMON_BITE_CHARM = register("demon_bite_charm",
			EntityType.Builder.<DemonBiteCharmEntity>of(DemonBiteCharmEntity::new, MobCategory.MISC).sized(0.5f, 0.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<DiAlgodzeSwordShotEntity>> DI_ALGODZE_SWORD_SHOT = register("di_algodze_sword_shot",
			EntityType.Builder.<DiAlgodzeSwordShotEntity>of(DiAlgodzeSwordShotEntity::new, MobCategory.MISC).sized(0.5f, 0.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<HardLightConstructEntity>> HARD_LIGHT_CONSTRUCT = register("hard_light_construct",
			EntityType.Builder.<HardLightConstructEntity>of(HardLightConstructEntity::new, MobCategory.MISC).sized(1.0f, 1.0f));
	public static final DeferredHolder<EntityType<?>, EntityType<LightBeamEntity>> LIGHT_BEAM = register("light_beam",
			EntityType.Builder.<LightBeamEntity>of(LightBeamEntity::new, MobCategory.MISC).sized(0.5f, 0.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<LightLanceEntity>> LIGHT_LANCE = register("light_lance",
			EntityType.Builder.<LightLanceEntity>of(LightLanceEntity::new, MobCategory.MISC).sized(0.5f, 0.5f));

	/**
	 * The builder is captured and built lazily inside the supplier when the register fires, using
	 * the registry name as the type id; two calls with the same name would collide in the
	 * register.
	 */
	private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(String registryname, EntityType.Builder<T> entityTypeBuilder) {
		return REGISTRY.register(registryname, () -> entityTypeBuilder.build(registryname));
	}

	@SubscribeEvent
	public static void init(RegisterSpawnPlacementsEvent event) {
		SuspendedBlockEntity.init(event);
		SamuraEntity.init(event);
		CentipedeEntity.init(event);
		DarumaEntity.init(event);
		KumeyuriGeishaEntity.init(event);
		SpiderEntity.init(event);
		HiyukiEntity.init(event);
		SojoEntity.init(event);
		HiruhikoEntity.init(event);
		ShibaEntity.init(event);
		HirotoSogaEntity.init(event);
		ChichiroVSSojoArcEntity.init(event);
	}

	@SubscribeEvent
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		event.put(KURO_FISH.get(), KuroFishEntity.createAttributes().build());
		event.put(SUSPENDED_BLOCK.get(), SuspendedBlockEntity.createAttributes().build());
		event.put(AKA_FISH.get(), AkaFishEntity.createAttributes().build());
		event.put(NISHIKI_FISH.get(), NishikiFishEntity.createAttributes().build());
		event.put(RIKUO_RIBS.get(), RikuoRibsEntity.createAttributes().build());
		event.put(RIKUO_RIBS_SHIELD.get(), RikuoRibsShieldEntity.createAttributes().build());
		event.put(CHICHIRO_VS_SOJO_ARC.get(), ChichiroVSSojoArcEntity.createAttributes().build());
		event.put(DEBUG_CIGARETTE.get(), DebugCigaretteEntity.createAttributes().build());
		// Two separate maps are built from the same method, so the dead body and the geisha start
		// with identical stats.
		event.put(KUMEYURI_DEAD_BODY.get(), KumeyuriGeishaEntity.createAttributes().build());
		event.put(KUMEYURI_GEISHA.get(), KumeyuriGeishaEntity.createAttributes().build());
		event.put(HIYUKI.get(), HiyukiEntity.createAttributes().build());
		event.put(SOJO.get(), SojoEntity.createAttributes().build());
		event.put(HIRUHIKO.get(), HiruhikoEntity.createAttributes().build());
		event.put(SHIBA.get(), ShibaEntity.createAttributes().build());
		event.put(SAMURA.get(), SamuraEntity.createAttributes().build());
		event.put(HIROTO_SOGA.get(), HirotoSogaEntity.createAttributes().build());
	}
}
