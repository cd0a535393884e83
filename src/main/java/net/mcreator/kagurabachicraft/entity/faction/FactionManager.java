package net.mcreator.kagurabachicraft.entity.faction;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Decides friendliness from faction ids. Persistent data comes first, then the entity type tag.
 * Relations are not symmetric by construction; each faction's row is read on its own.
 */
@EventBusSubscriber
public final class FactionManager {
	private static final String LEGACY_FACTION_KEY = "faction";

	public static final String FACTION_HISHAKU = "kagurabachi_craft:hishaku";
	public static final String FACTION_KAMUNABI = "kagurabachi_craft:kamunabi";
	public static final String FACTION_TEAM_CHICHIRO = "kagurabachi_craft:team_chichiro";
	public static final String FACTION_MERCENARIES = "kagurabachi_craft:mercenaries";
	public static final String FACTION_SORCERY_BUREAU = "kagurabachi_craft:sorcery_bureau";

	// Matriz estática. Cada chave = "Eu sou", Valor = {"Com quem": "É amigo?"}
	private static final Map<String, Map<String, Boolean>> FACTION_RELATIONS = new HashMap<>();
	static {
		// Hishaku: aliado dos Mercenários. Não aliado de Kamunabi e Chichiro.
		FACTION_RELATIONS.put(FACTION_HISHAKU, Map.of(
			FACTION_KAMUNABI,    false,
			FACTION_TEAM_CHICHIRO, false,
			FACTION_MERCENARIES, true
		));

		// Kamunabi: aliado de Chichiro. Hostil de Hishaku/Mercenários.
		FACTION_RELATIONS.put(FACTION_KAMUNABI, Map.of(
			FACTION_HISHAKU,    false,
			FACTION_TEAM_CHICHIRO, true,
			FACTION_MERCENARIES, false
		));

		// Team Chichiro: aliado de Kamunabi. Hostil de Hishaku e Mercenários.
		FACTION_RELATIONS.put(FACTION_TEAM_CHICHIRO, Map.of(
			FACTION_KAMUNABI,    true,
			FACTION_HISHAKU,     false,
			FACTION_MERCENARIES, false
		));

		// Mercenários: aliados de Hishaku. Hostis de Kamunabi e de Chichiro.
		FACTION_RELATIONS.put(FACTION_MERCENARIES, Map.of(
			FACTION_HISHAKU,       true,
			FACTION_KAMUNABI,      false,
			FACTION_TEAM_CHICHIRO, false
		));
	}

	private FactionManager() {
	}

	/**
	 * Lê a facção de uma entidade.
	 * Sempre busca kbc_entity_fraction primeiro, migrando legados se encontrados.
	 * Se não houver nenhuma NBT, deduz pela Tag da EntityType.
	 */
	public static String getEntityFaction(Entity entity) {
		if (entity == null) return null;
		CompoundTag nbt = entity.getPersistentData();
		// An existing new-key value wins even if it is an empty string, which then matches no
		// relation but does equal another empty faction.
		if (nbt.contains("kbc_entity_fraction")) {
			return nbt.getString("kbc_entity_fraction");
		}
		String migrated = migrateLegacyFaction(nbt);
		if (migrated != null) return migrated;

		// Sem NBT de facção: usa a tag do tipo da entidade.
		return getEntityTypeFaction(entity.getType());
	}

	public static String getEntityTypeFaction(EntityType<?> type) {
		if (type == null) return null;
		if (type.is(getTagKey(FACTION_HISHAKU))) return FACTION_HISHAKU;
		if (type.is(getTagKey(FACTION_KAMUNABI))) return FACTION_KAMUNABI;
		if (type.is(getTagKey(FACTION_TEAM_CHICHIRO))) return FACTION_TEAM_CHICHIRO;
		if (type.is(getTagKey(FACTION_MERCENARIES))) return FACTION_MERCENARIES;
		// Entity types tagged sorcery_bureau resolve to Kamunabi, the same as normalizeFactionId
		// does for stored ids.
		if (type.is(getTagKey(FACTION_SORCERY_BUREAU))) return FACTION_KAMUNABI; // sorcery_bureau conta como Kamunabi
		return null;
	}

	/**
	 * Escreve a facção em uma entidade.
	 * Grava em kbc_entity_fraction e também na chave legada.
	 */
	public static void setEntityFaction(Entity entity, String faction) {
		if (entity == null) return;
		CompoundTag nbt = entity.getPersistentData();
		String normalized = normalizeFactionId(faction);
		nbt.putString("kbc_entity_fraction", normalized);
		// The legacy key is written too, so that code still reading "faction" sees the same value.
		nbt.putString(LEGACY_FACTION_KEY, normalized);
	}

	/**
	 * "Essas duas são do mesmo lado?"
	 * Mesma facção ou facções aliadas contam como amigas.
	 */
	public static boolean areFriendly(Entity a, Entity b) {
		if (a == null || b == null) return false;
		if (a == b) return true; // A própria entidade se reconhece
		// Checked before factions, so players of the same faction can still damage each other.
		if (a instanceof Player && b instanceof Player) return false; // Dois jogadores nunca são amigos

		String factionA = getEntityFaction(a);
		String factionB = getEntityFaction(b);
		if (factionA == null || factionB == null) return false;
		if (factionA.equals(factionB)) return true; // Mesmas bandeiras? Amizade!

		// Only factionA's row is consulted. A faction with no row, such as an unnormalized
		// sorcery_bureau id, is never friendly with other factions.
		Map<String, Boolean> relations = FACTION_RELATIONS.get(factionA);
		if (relations == null) return false;
		return Boolean.TRUE.equals(relations.get(factionB));
	}
	/**
	 * Hostis quando ambas têm facção e não são amigas.
	 */
	public static boolean areHostile(Entity a, Entity b) {
		if (a == null || b == null) return false;
		String factionA = getEntityFaction(a);
		String factionB = getEntityFaction(b);
		if (factionA == null || factionB == null) return false;
		// An entity with no faction is neither friendly nor hostile, so areHostile is not simply
		// the inverse of areFriendly.
		return !areFriendly(a, b);
	}

	public static String normalizeFactionId(String faction) {
		if (FACTION_SORCERY_BUREAU.equals(faction)) return FACTION_KAMUNABI;
		return faction;
	}

	// Anula o dano entre entidades amigas.
	@SubscribeEvent
	public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
		Entity attacker = event.getSource().getEntity();
		LivingEntity target = event.getEntity();

		// Self-damage and sourceless damage are never cancelled.
		if (attacker == null || attacker == target) return;
		if (areFriendly(attacker, target)) {
			event.setNewDamage(0.0f);
		}
	}

	// Impede que uma entidade escolha um amigo como alvo.
	@SubscribeEvent
	public static void onEntitySetsAttackTarget(LivingChangeTargetEvent event) {
		LivingEntity entity = event.getEntity();
		LivingEntity newTarget = event.getNewAboutToBeSetTarget();

		if (newTarget == null) return;

		if (areFriendly(entity, newTarget)) {
			event.setCanceled(true);
		}
	}

	/**
	 * Copies the first legacy key found into kbc_entity_fraction. The old key is kept. An empty
	 * legacy value is returned as is and is not copied.
	 */
	private static String migrateLegacyFaction(CompoundTag nbt) {
		String faction = null;
		
		if (nbt.contains(LEGACY_FACTION_KEY)) {
			faction = nbt.getString(LEGACY_FACTION_KEY);
			if (faction != null && !faction.isEmpty()) {
				faction = normalizeFactionId(faction);
				nbt.putString("kbc_entity_fraction", faction);
			}
			return faction;
		}
		
		// Outra chave legada
		if (nbt.contains("Fraction")) {
			faction = nbt.getString("Fraction");
			if (faction != null && !faction.isEmpty()) {
				faction = normalizeFactionId(faction);
				nbt.putString("kbc_entity_fraction", faction);
			}
			return faction;
		}
		
		return null;
	}
	

	
	private static TagKey<EntityType<?>> getTagKey(String tag) {
		// Expects "namespace:path". An id with no colon throws when parts[1] is read.
		String[] parts = tag.split(":", 2);
		return TagKey.create(Registries.ENTITY_TYPE,
			ResourceLocation.fromNamespaceAndPath(parts[0], parts[1]));
	}
}
