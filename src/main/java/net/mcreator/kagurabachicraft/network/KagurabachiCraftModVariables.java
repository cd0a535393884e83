/*
 * Stores the mod's per-player state as a serializable data attachment and keeps it consistent
 * across server saves, player cloning and clients. PlayerVariables holds the fields and converts
 * them to and from a CompoundTag, and that one conversion serves both world saves and the sync
 * packet. Server-side handlers for login, respawn and dimension change call
 * CombatStatsTracker.migrateLegacyNbt first and then broadcast the player's state. The clone
 * handler builds a fresh attachment for the new player object and decides which fields survive
 * death. On the client, handleData decodes the packet and writes the values into the attachment of
 * the entity whose id the packet carries.
 */
package net.mcreator.kagurabachicraft.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.function.Supplier;

import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class KagurabachiCraftModVariables {
	/**
	 * Deferred register for attachment types under the kagurabachi_craft namespace; its entries
	 * exist only after the register itself is registered with the mod's event bus.
	 */
	public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
			"kagurabachi_craft");
	/**
	 * Serializable attachment: getData creates a default PlayerVariables on first access, and the
	 * attachment is saved and loaded through serializeNBT and deserializeNBT.
	 */
	public static final Supplier<AttachmentType<PlayerVariables>> PLAYER_VARIABLES = ATTACHMENT_TYPES.register("player_variables",
			() -> AttachmentType.serializable(() -> new PlayerVariables()).build());

	/**
	 * Event handlers that send the attachment to clients whenever a server player enters a level,
	 * and that carry the attachment over when a player object is cloned.
	 */
	@EventBusSubscriber
	public static class EventBusVariableHandlers {
		@SubscribeEvent
		public static void onPlayerLoggedInSyncPlayerVariables(PlayerEvent.PlayerLoggedInEvent event) {
			// Only the server-side player is handled, since syncPlayerVariables sends nothing from
			// a client level. The legacy migration runs before the sync, so any change it makes to
			// the attachment goes out in the packet that follows.
			if (event.getEntity() instanceof ServerPlayer player) {
				CombatStatsTracker.migrateLegacyNbt(player);
				player.getData(PLAYER_VARIABLES).syncPlayerVariables(event.getEntity());
			}
		}

		@SubscribeEvent
		public static void onPlayerRespawnedSyncPlayerVariables(PlayerEvent.PlayerRespawnEvent event) {
			// Uses the same migrate-then-sync step as login, so the state of the respawned player
			// object reaches the players in its level.
			if (event.getEntity() instanceof ServerPlayer player) {
				CombatStatsTracker.migrateLegacyNbt(player);
				player.getData(PLAYER_VARIABLES).syncPlayerVariables(event.getEntity());
			}
		}

		@SubscribeEvent
		public static void onPlayerChangedDimensionSyncPlayerVariables(PlayerEvent.PlayerChangedDimensionEvent event) {
			// After a dimension change the player is in a different level, and syncPlayerVariables
			// only reaches players in the entity's current level, so the state is sent again to
			// the players of the new level.
			if (event.getEntity() instanceof ServerPlayer player) {
				CombatStatsTracker.migrateLegacyNbt(player);
				player.getData(PLAYER_VARIABLES).syncPlayerVariables(event.getEntity());
			}
		}

		/**
		 * Builds a new attachment instead of reusing the original's, so the old and new player
		 * objects never share one PlayerVariables. Any field not assigned here keeps the default
		 * of a fresh PlayerVariables. Nothing is sent to clients from this handler; sending is
		 * left to the handlers above.
		 */
		@SubscribeEvent
		public static void clonePlayer(PlayerEvent.Clone event) {
			PlayerVariables original = event.getOriginal().getData(PLAYER_VARIABLES);
			PlayerVariables clone = new PlayerVariables();
			clone.Fraction = original.Fraction;
			clone.maxSE = original.maxSE;
			clone.sorceryLevel = original.sorceryLevel;
			clone.SorceryType = original.SorceryType;
			clone.SorceryTypeOld = original.SorceryTypeOld;
			clone.StyleType = original.StyleType;
			clone.StyleIaiWhitePurity = original.StyleIaiWhitePurity;
			clone.start_after_image = original.start_after_image;
			clone.after_image_tick = original.after_image_tick;
			clone.faction = original.faction;
			clone.StyleCigarreteCrossSlash = original.StyleCigarreteCrossSlash;
			clone.StyleVillainsExecution = original.StyleVillainsExecution;
			clone.selectedSignatureTechniqueId = original.selectedSignatureTechniqueId;
			clone.SignatureTechniqueHiruhikoUnlocked = original.SignatureTechniqueHiruhikoUnlocked;
			clone.settingsSorceryControlType = original.settingsSorceryControlType;
			clone.settingsCombatControlType = original.settingsCombatControlType;
			clone.damageIndicatorTheme = original.damageIndicatorTheme;
			clone.settingsShowDamageOnHUD = original.settingsShowDamageOnHUD;
			clone.settingsShowDamageInChat = original.settingsShowDamageInChat;
			clone.combatCameraDistance = original.combatCameraDistance;
			clone.combatCameraShoulderX = original.combatCameraShoulderX;
			clone.combatCameraShoulderY = original.combatCameraShoulderY;
			clone.combatCameraFOV = original.combatCameraFOV;
			clone.combatCameraEnabled = original.combatCameraEnabled;
			// The blocking visual flag is cleared on every clone, whether or not it followed a
			// death, so the new player never starts with it set.
			clone.combatBlockingVisual = false;
			clone.combatDamageDealt = original.combatDamageDealt;
			clone.combatDamageTaken = original.combatDamageTaken;
			clone.combatMaxCombo = original.combatMaxCombo;
			clone.combatParries = original.combatParries;
			clone.combatDodges = original.combatDodges;
			clone.combatLightAttacksUsed = original.combatLightAttacksUsed;
			clone.combatHeavyAttacksUsed = original.combatHeavyAttacksUsed;
			clone.combatDashAttacksUsed = original.combatDashAttacksUsed;
			clone.combatTechniquesUsed = original.combatTechniquesUsed;
			clone.combatSorceriesUsed = original.combatSorceriesUsed;
			clone.combatSignatureTechniquesUsed = original.combatSignatureTechniquesUsed;
			clone.combatAwakeningsUsed = original.combatAwakeningsUsed;
			clone.progressionInitialized = original.progressionInitialized;
			clone.originChosen = original.originChosen;
			clone.originId = original.originId;
			clone.primaryFactionId = original.primaryFactionId;
			clone.clanLineageId = original.clanLineageId;
			clone.publicFame = original.publicFame;
			clone.underworldInfamy = original.underworldInfamy;
			clone.clanRenown = original.clanRenown;
			clone.sorceryExperience = original.sorceryExperience;
			clone.contractRankKamunabi = original.contractRankKamunabi;
			clone.activeKamunabiContractId = original.activeKamunabiContractId;
			clone.activeKamunabiContractProgress = original.activeKamunabiContractProgress;
			clone.contractRankHishaku = original.contractRankHishaku;
			clone.activeHishakuContractId = original.activeHishakuContractId;
			clone.activeHishakuContractProgress = original.activeHishakuContractProgress;
			// Maps and the pact list are copied into new collections; assigning the originals
			// would let both player objects change the same map. The LinkedHashMap copies keep the
			// original iteration order.
			clone.factionRanks = new LinkedHashMap<>(original.factionRanks);
			clone.activeFactionContracts = new LinkedHashMap<>(original.activeFactionContracts);
			clone.activeFactionContractProgress = new LinkedHashMap<>(original.activeFactionContractProgress);
			clone.factionTierClaims = new LinkedHashMap<>(original.factionTierClaims);
			clone.clanQuestClaims = new LinkedHashMap<>(original.clanQuestClaims);
			clone.sorceryMasteryExperience = new LinkedHashMap<>(original.sorceryMasteryExperience);
			clone.styleMasteryExperience = new LinkedHashMap<>(original.styleMasteryExperience);
			clone.sorceryMasteryClaims = new LinkedHashMap<>(original.sorceryMasteryClaims);
			clone.styleMasteryClaims = new LinkedHashMap<>(original.styleMasteryClaims);
			clone.pactSorceries = new ArrayList<>(original.pactSorceries);
			// Combat mode, current SE, regeneration state, smoking and stored heat are kept only
			// when the clone was not caused by a death, such as leaving the End. After a death
			// they return to their defaults, so a respawned player starts with currentSE 0 and
			// seRegenRate 1.0.
			if (!event.isWasDeath()) {
				clone.CombatMode = original.CombatMode;
				clone.currentSE = original.currentSE;
				clone.seRegenCooldown = original.seRegenCooldown;
				clone.seRegenRate = original.seRegenRate;
				clone.isSmoking = original.isSmoking;
				clone.StoredHeat = original.StoredHeat;
			}
			// Replaces whatever attachment the new player object already had with the assembled
			// copy.
			event.getEntity().setData(PLAYER_VARIABLES, clone);
			// After a death the last heavy-attack selection for each of the four weapon kinds, the
			// guide-book flag and the advancement import version are carried over from persistent
			// data by hand. This data lives outside the attachment, and only those keys are copied.
			if (event.isWasDeath()) {
				CompoundTag originalNbt = event.getOriginal().getPersistentData();
				CompoundTag cloneNbt = event.getEntity().getPersistentData();
				copyIfPresent(originalNbt, cloneNbt, SorceryNbtKeys.combatHeavyAttackLastSelection("SWORD"));
				copyIfPresent(originalNbt, cloneNbt, SorceryNbtKeys.combatHeavyAttackLastSelection("HAND"));
				copyIfPresent(originalNbt, cloneNbt, SorceryNbtKeys.combatHeavyAttackLastSelection("DUAL_KATANA"));
				copyIfPresent(originalNbt, cloneNbt, SorceryNbtKeys.combatHeavyAttackLastSelection("SHEATHED_KATANA"));
				copyIfPresent(originalNbt, cloneNbt, SorceryNbtKeys.GUIDE_BOOK_GRANTED);
				copyIfPresent(originalNbt, cloneNbt, SorceryNbtKeys.PROGRESSION_ADVANCEMENT_IMPORT_VERSION);
			}
		}

		/**
		 * Copies one persistent-data key only when the source has it; a missing key leaves the
		 * target untouched instead of writing an empty tag. The tag is copied so the two players
		 * hold separate tag objects.
		 */
		private static void copyIfPresent(CompoundTag source, CompoundTag target, String key) {
			if (!source.contains(key)) {
				return;
			}
			target.put(key, source.get(key).copy());
		}
	}

	/**
	 * Mutable set of per-player fields. Several string fields default to a two-character string of
	 * two double-quote marks rather than an empty string, and the legacy checks in deserializeNBT
	 * test for both forms.
	 */
	public static class PlayerVariables implements INBTSerializable<CompoundTag> {
		public boolean CombatMode = false;
		public double currentSE = 0;
		public double Fraction = 0.0;
		public double maxSE = 0;
		public int sorceryLevel = 1;
		public boolean seRegenCooldown = false;
		public double seRegenRate = 1.0;
		public String SorceryType = "\"\"";
		public String SorceryTypeOld = "\"\"";
		public String StyleType = "\"\"";
		public boolean StyleIaiWhitePurity = false;
		public boolean start_after_image = false;
		public double after_image_tick = 0;
		public String faction = "\"\"";
		public boolean StyleCigarreteCrossSlash = false;
		public boolean isSmoking = false;
		public double StoredHeat = 0.0;
		public boolean StyleVillainsExecution = false;
		public String selectedSignatureTechniqueId = "\"\"";
		public boolean SignatureTechniqueHiruhikoUnlocked = false;
		/**
		 * The settings defaults include the surrounding double-quote marks as part of the stored
		 * value.
		 */
		public String settingsSorceryControlType = "\"hold\"";
		public String settingsCombatControlType = "\"toggle\"";
		public String damageIndicatorTheme = "\"yellow\"";
		public boolean settingsShowDamageOnHUD = true;
		public boolean settingsShowDamageInChat = true;
		/**
		 * Ordered list of strings that keeps duplicates, saved as a ListTag in list order.
		 */
		public java.util.List<String> pactSorceries = new java.util.ArrayList<>();
		/**
		 * These camera defaults are repeated as fallbacks in deserializeNBT, so a change to one
		 * must be made in both places.
		 */
		public double combatCameraDistance = 4.5;
		public double combatCameraShoulderX = 0.8;
		public double combatCameraShoulderY = 0.3;
		public float combatCameraFOV = 1.1f;
		public boolean combatCameraEnabled = true;
		public boolean combatBlockingVisual = false;
		public double combatDamageDealt = 0.0;
		public double combatDamageTaken = 0.0;
		public int combatMaxCombo = 0;
		public int combatParries = 0;
		public int combatDodges = 0;
		public int combatLightAttacksUsed = 0;
		public int combatHeavyAttacksUsed = 0;
		public int combatDashAttacksUsed = 0;
		public int combatTechniquesUsed = 0;
		public int combatSorceriesUsed = 0;
		public int combatSignatureTechniquesUsed = 0;
		public int combatAwakeningsUsed = 0;
		public boolean progressionInitialized = false;
		public boolean originChosen = false;
		public String originId = "\"\"";
		public String primaryFactionId = "\"\"";
		public String clanLineageId = "\"\"";
		public int publicFame = 0;
		public int underworldInfamy = 0;
		public int clanRenown = 0;
		public int sorceryExperience = 0;
		public int contractRankKamunabi = 0;
		public String activeKamunabiContractId = "\"\"";
		public int activeKamunabiContractProgress = 0;
		public int contractRankHishaku = 0;
		public String activeHishakuContractId = "\"\"";
		public int activeHishakuContractProgress = 0;
		/**
		 * String-keyed maps whose keys include faction ids such as kagurabachi_craft:kamunabi.
		 * Integer values are clamped at zero both when saved and when loaded.
		 */
		public java.util.Map<String, Integer> factionRanks = new java.util.LinkedHashMap<>();
		public java.util.Map<String, String> activeFactionContracts = new java.util.LinkedHashMap<>();
		public java.util.Map<String, Integer> activeFactionContractProgress = new java.util.LinkedHashMap<>();
		public java.util.Map<String, Integer> factionTierClaims = new java.util.LinkedHashMap<>();
		public java.util.Map<String, Integer> clanQuestClaims = new java.util.LinkedHashMap<>();
		public java.util.Map<String, Integer> sorceryMasteryExperience = new java.util.LinkedHashMap<>();
		public java.util.Map<String, Integer> styleMasteryExperience = new java.util.LinkedHashMap<>();
		public java.util.Map<String, Integer> sorceryMasteryClaims = new java.util.LinkedHashMap<>();
		public java.util.Map<String, Integer> styleMasteryClaims = new java.util.LinkedHashMap<>();

		/**
		 * Writes each field under a key equal to its field name. Renaming a key stops existing
		 * saves and incoming sync packets from reading that value. Integer maps pass through
		 * serializeIntMap, which raises negative values to zero.
		 */
		@Override
		public CompoundTag serializeNBT(HolderLookup.Provider lookupProvider) {
			CompoundTag nbt = new CompoundTag();
			nbt.putBoolean("CombatMode", CombatMode);
			nbt.putDouble("currentSE", currentSE);
			nbt.putDouble("Fraction", Fraction);
			nbt.putDouble("maxSE", maxSE);
			nbt.putInt("sorceryLevel", sorceryLevel);
			nbt.putBoolean("seRegenCooldown", seRegenCooldown);
			nbt.putDouble("seRegenRate", seRegenRate);
			nbt.putString("SorceryType", SorceryType);
			nbt.putString("SorceryTypeOld", SorceryTypeOld);
			nbt.putString("StyleType", StyleType);
			nbt.putBoolean("StyleIaiWhitePurity", StyleIaiWhitePurity);
			nbt.putBoolean("start_after_image", start_after_image);
			nbt.putDouble("after_image_tick", after_image_tick);
			nbt.putString("faction", faction);
			nbt.putBoolean("StyleCigarreteCrossSlash", StyleCigarreteCrossSlash);
			nbt.putBoolean("isSmoking", isSmoking);
			nbt.putDouble("StoredHeat", StoredHeat);
			nbt.putBoolean("StyleVillainsExecution", StyleVillainsExecution);
			nbt.putString("selectedSignatureTechniqueId", selectedSignatureTechniqueId);
			nbt.putBoolean("SignatureTechniqueHiruhikoUnlocked", SignatureTechniqueHiruhikoUnlocked);
			nbt.putString("settingsSorceryControlType", settingsSorceryControlType);
			nbt.putString("settingsCombatControlType", settingsCombatControlType);
			nbt.putString("damageIndicatorTheme", damageIndicatorTheme);
			nbt.putBoolean("settingsShowDamageOnHUD", settingsShowDamageOnHUD);
			nbt.putBoolean("settingsShowDamageInChat", settingsShowDamageInChat);
			nbt.putDouble("combatCameraDistance", combatCameraDistance);
			nbt.putDouble("combatCameraShoulderX", combatCameraShoulderX);
			nbt.putDouble("combatCameraShoulderY", combatCameraShoulderY);
			nbt.putFloat("combatCameraFOV", combatCameraFOV);
			nbt.putBoolean("combatCameraEnabled", combatCameraEnabled);
			nbt.putBoolean("combatBlockingVisual", combatBlockingVisual);
			nbt.putDouble("combatDamageDealt", combatDamageDealt);
			nbt.putDouble("combatDamageTaken", combatDamageTaken);
			nbt.putInt("combatMaxCombo", combatMaxCombo);
			nbt.putInt("combatParries", combatParries);
			nbt.putInt("combatDodges", combatDodges);
			nbt.putInt("combatLightAttacksUsed", combatLightAttacksUsed);
			nbt.putInt("combatHeavyAttacksUsed", combatHeavyAttacksUsed);
			nbt.putInt("combatDashAttacksUsed", combatDashAttacksUsed);
			nbt.putInt("combatTechniquesUsed", combatTechniquesUsed);
			nbt.putInt("combatSorceriesUsed", combatSorceriesUsed);
			nbt.putInt("combatSignatureTechniquesUsed", combatSignatureTechniquesUsed);
			nbt.putInt("combatAwakeningsUsed", combatAwakeningsUsed);
			nbt.putBoolean("progressionInitialized", progressionInitialized);
			nbt.putBoolean("originChosen", originChosen);
			nbt.putString("originId", originId);
			nbt.putString("primaryFactionId", primaryFactionId);
			nbt.putString("clanLineageId", clanLineageId);
			nbt.putInt("publicFame", publicFame);
			nbt.putInt("underworldInfamy", underworldInfamy);
			nbt.putInt("clanRenown", clanRenown);
			nbt.putInt("sorceryExperience", sorceryExperience);
			nbt.putInt("contractRankKamunabi", contractRankKamunabi);
			nbt.putString("activeKamunabiContractId", activeKamunabiContractId);
			nbt.putInt("activeKamunabiContractProgress", activeKamunabiContractProgress);
			nbt.putInt("contractRankHishaku", contractRankHishaku);
			nbt.putString("activeHishakuContractId", activeHishakuContractId);
			nbt.putInt("activeHishakuContractProgress", activeHishakuContractProgress);
			nbt.put("factionRanks", serializeIntMap(factionRanks));
			nbt.put("activeFactionContracts", serializeStringMap(activeFactionContracts));
			nbt.put("activeFactionContractProgress", serializeIntMap(activeFactionContractProgress));
			nbt.put("factionTierClaims", serializeIntMap(factionTierClaims));
			nbt.put("clanQuestClaims", serializeIntMap(clanQuestClaims));
			nbt.put("sorceryMasteryExperience", serializeIntMap(sorceryMasteryExperience));
			nbt.put("styleMasteryExperience", serializeIntMap(styleMasteryExperience));
			nbt.put("sorceryMasteryClaims", serializeIntMap(sorceryMasteryClaims));
			nbt.put("styleMasteryClaims", serializeIntMap(styleMasteryClaims));
			// The pact list becomes a ListTag of StringTags in list order.
			ListTag pactList = new ListTag();
			for (String sorcery : pactSorceries) pactList.add(StringTag.valueOf(sorcery));
			nbt.put("pactSorceries", pactList);
			return nbt;
		}

		/**
		 * Reads each key back. A missing key yields CompoundTag's zero value (false, 0 or an empty
		 * string) unless it is guarded by contains, so the camera, origin and contract-id fields
		 * test contains first to keep their defaults.
		 */
		@Override
		public void deserializeNBT(HolderLookup.Provider lookupProvider, CompoundTag nbt) {
			CombatMode = nbt.getBoolean("CombatMode");
			currentSE = nbt.getDouble("currentSE");
			Fraction = nbt.getDouble("Fraction");
			maxSE = nbt.getDouble("maxSE");
			// The level is clamped to 1..20. Data that has only seMastery is converted by doubling
			// and truncating: seMastery 3.7 gives 7.4 and level 7, seMastery 12 gives 24 and is
			// capped at 20, and 0.2 gives 0 and is raised to 1.
			if (nbt.contains("sorceryLevel")) {
				sorceryLevel = Math.max(1, Math.min(20, nbt.getInt("sorceryLevel")));
			} else if (nbt.contains("seMastery")) {
				sorceryLevel = Math.max(1, Math.min(20,
						(int) (nbt.getDouble("seMastery") * 2.0)));
			} else {
				sorceryLevel = 1;
			}
			seRegenCooldown = nbt.getBoolean("seRegenCooldown");
			seRegenRate = nbt.getDouble("seRegenRate");
			SorceryType = nbt.getString("SorceryType");
			SorceryTypeOld = nbt.getString("SorceryTypeOld");
			StyleType = nbt.getString("StyleType");
			StyleIaiWhitePurity = nbt.getBoolean("StyleIaiWhitePurity");
			start_after_image = nbt.getBoolean("start_after_image");
			after_image_tick = nbt.getDouble("after_image_tick");
			faction = nbt.getString("faction");
			StyleCigarreteCrossSlash = nbt.getBoolean("StyleCigarreteCrossSlash");
			isSmoking = nbt.getBoolean("isSmoking");
			StoredHeat = nbt.getDouble("StoredHeat");
			StyleVillainsExecution = nbt.getBoolean("StyleVillainsExecution");
			selectedSignatureTechniqueId = nbt.getString("selectedSignatureTechniqueId");
			SignatureTechniqueHiruhikoUnlocked = nbt.getBoolean("SignatureTechniqueHiruhikoUnlocked");
			settingsSorceryControlType = nbt.getString("settingsSorceryControlType");
			settingsCombatControlType = nbt.getString("settingsCombatControlType");
			damageIndicatorTheme = nbt.getString("damageIndicatorTheme");
			settingsShowDamageOnHUD = nbt.getBoolean("settingsShowDamageOnHUD");
			settingsShowDamageInChat = nbt.getBoolean("settingsShowDamageInChat");
			// When the key is absent, the camera fields fall back to the same values as the field
			// initializers, so a tag without them loads distance 4.5 and FOV 1.1 instead of 0.
			combatCameraDistance = nbt.contains("combatCameraDistance") ? nbt.getDouble("combatCameraDistance") : 4.5;
			combatCameraShoulderX = nbt.contains("combatCameraShoulderX") ? nbt.getDouble("combatCameraShoulderX") : 0.8;
			combatCameraShoulderY = nbt.contains("combatCameraShoulderY") ? nbt.getDouble("combatCameraShoulderY") : 0.3;
			combatCameraFOV = nbt.contains("combatCameraFOV") ? nbt.getFloat("combatCameraFOV") : 1.1f;
			combatCameraEnabled = nbt.contains("combatCameraEnabled") ? nbt.getBoolean("combatCameraEnabled") : true;
			combatBlockingVisual = nbt.getBoolean("combatBlockingVisual");
			// Damage totals and counters are clamped at zero, so a stored -5 loads as 0.
			combatDamageDealt = Math.max(0.0, nbt.getDouble("combatDamageDealt"));
			combatDamageTaken = Math.max(0.0, nbt.getDouble("combatDamageTaken"));
			combatMaxCombo = Math.max(0, nbt.getInt("combatMaxCombo"));
			combatParries = Math.max(0, nbt.getInt("combatParries"));
			combatDodges = Math.max(0, nbt.getInt("combatDodges"));
			combatLightAttacksUsed = Math.max(0, nbt.getInt("combatLightAttacksUsed"));
			combatHeavyAttacksUsed = Math.max(0, nbt.getInt("combatHeavyAttacksUsed"));
			combatDashAttacksUsed = Math.max(0, nbt.getInt("combatDashAttacksUsed"));
			combatTechniquesUsed = Math.max(0, nbt.getInt("combatTechniquesUsed"));
			combatSorceriesUsed = Math.max(0, nbt.getInt("combatSorceriesUsed"));
			combatSignatureTechniquesUsed = Math.max(0, nbt.getInt("combatSignatureTechniquesUsed"));
			combatAwakeningsUsed = Math.max(0, nbt.getInt("combatAwakeningsUsed"));
			progressionInitialized = nbt.getBoolean("progressionInitialized");
			originChosen = nbt.getBoolean("originChosen");
			// For a missing id the quoted-empty default is restored, matching the initializer
			// instead of an empty string.
			originId = nbt.contains("originId") ? nbt.getString("originId") : "\"\"";
			primaryFactionId = nbt.contains("primaryFactionId") ? nbt.getString("primaryFactionId") : "\"\"";
			clanLineageId = nbt.contains("clanLineageId") ? nbt.getString("clanLineageId") : "\"\"";
			publicFame = Math.max(0, nbt.getInt("publicFame"));
			underworldInfamy = Math.max(0, nbt.getInt("underworldInfamy"));
			clanRenown = Math.max(0, nbt.getInt("clanRenown"));
			sorceryExperience = Math.max(0, nbt.getInt("sorceryExperience"));
			contractRankKamunabi = Math.max(0, nbt.getInt("contractRankKamunabi"));
			activeKamunabiContractId = nbt.contains("activeKamunabiContractId") ? nbt.getString("activeKamunabiContractId") : "\"\"";
			activeKamunabiContractProgress = Math.max(0, nbt.getInt("activeKamunabiContractProgress"));
			contractRankHishaku = Math.max(0, nbt.getInt("contractRankHishaku"));
			activeHishakuContractId = nbt.contains("activeHishakuContractId") ? nbt.getString("activeHishakuContractId") : "\"\"";
			activeHishakuContractProgress = Math.max(0, nbt.getInt("activeHishakuContractProgress"));
			// getCompound returns an empty tag for a missing key, so each of these maps loads as
			// an empty map rather than null.
			factionRanks = deserializeIntMap(nbt.getCompound("factionRanks"));
			activeFactionContracts = deserializeStringMap(nbt.getCompound("activeFactionContracts"));
			activeFactionContractProgress = deserializeIntMap(nbt.getCompound("activeFactionContractProgress"));
			factionTierClaims = deserializeIntMap(nbt.getCompound("factionTierClaims"));
			clanQuestClaims = deserializeIntMap(nbt.getCompound("clanQuestClaims"));
			sorceryMasteryExperience = deserializeIntMap(nbt.getCompound("sorceryMasteryExperience"));
			styleMasteryExperience = deserializeIntMap(nbt.getCompound("styleMasteryExperience"));
			sorceryMasteryClaims = deserializeIntMap(nbt.getCompound("sorceryMasteryClaims"));
			styleMasteryClaims = deserializeIntMap(nbt.getCompound("styleMasteryClaims"));
			// A new list is built on each load so that reloading never appends to the previous
			// contents. getList with TAG_STRING returns an empty list if the key is missing or
			// holds a list of another element type.
			pactSorceries = new java.util.ArrayList<>();
			ListTag pactList = nbt.getList("pactSorceries", Tag.TAG_STRING);
			for (int i = 0; i < pactList.size(); i++) pactSorceries.add(pactList.getString(i));
			// Moves the single-faction fields into the per-faction maps. A value is copied only
			// when the map has no entry for that faction and the value is set. For example,
			// contractRankKamunabi 3 with no kamunabi key gives factionRanks
			// kagurabachi_craft:kamunabi = 3, and an existing map entry always wins. The
			// single-faction fields are not cleared, so this check runs on every load but changes
			// nothing once the keys exist.
			if (!factionRanks.containsKey("kagurabachi_craft:kamunabi") && contractRankKamunabi > 0) {
				factionRanks.put("kagurabachi_craft:kamunabi", contractRankKamunabi);
			}
			if (!factionRanks.containsKey("kagurabachi_craft:hishaku") && contractRankHishaku > 0) {
				factionRanks.put("kagurabachi_craft:hishaku", contractRankHishaku);
			}
			// isBlank catches the empty string that a missing key produces, and the equals test
			// catches the quoted-empty default.
			if (!activeFactionContracts.containsKey("kagurabachi_craft:kamunabi")
					&& !activeKamunabiContractId.isBlank() && !"\"\"".equals(activeKamunabiContractId)) {
				activeFactionContracts.put("kagurabachi_craft:kamunabi", activeKamunabiContractId);
			}
			if (!activeFactionContracts.containsKey("kagurabachi_craft:hishaku")
					&& !activeHishakuContractId.isBlank() && !"\"\"".equals(activeHishakuContractId)) {
				activeFactionContracts.put("kagurabachi_craft:hishaku", activeHishakuContractId);
			}
			if (!activeFactionContractProgress.containsKey("kagurabachi_craft:kamunabi")
					&& activeKamunabiContractProgress > 0) {
				activeFactionContractProgress.put("kagurabachi_craft:kamunabi", activeKamunabiContractProgress);
			}
			if (!activeFactionContractProgress.containsKey("kagurabachi_craft:hishaku")
					&& activeHishakuContractProgress > 0) {
				activeFactionContractProgress.put("kagurabachi_craft:hishaku", activeHishakuContractProgress);
			}
		}

		/**
		 * Writes each entry as an int tag and raises negative values to zero, so an entry of -2 is
		 * saved as 0.
		 */
		private static CompoundTag serializeIntMap(java.util.Map<String, Integer> values) {
			CompoundTag tag = new CompoundTag();
			for (java.util.Map.Entry<String, Integer> entry : values.entrySet()) {
				tag.putInt(entry.getKey(), Math.max(0, entry.getValue()));
			}
			return tag;
		}

		/**
		 * Writes each entry as a string tag under the same key.
		 */
		private static CompoundTag serializeStringMap(java.util.Map<String, String> values) {
			CompoundTag tag = new CompoundTag();
			for (java.util.Map.Entry<String, String> entry : values.entrySet()) {
				tag.putString(entry.getKey(), entry.getValue());
			}
			return tag;
		}

		/**
		 * Rebuilds an int map from every key in the tag and clamps negatives to zero. A key
		 * holding a non-numeric tag reads as 0.
		 */
		private static java.util.Map<String, Integer> deserializeIntMap(CompoundTag tag) {
			java.util.Map<String, Integer> values = new java.util.LinkedHashMap<>();
			for (String key : tag.getAllKeys()) {
				values.put(key, Math.max(0, tag.getInt(key)));
			}
			return values;
		}

		/**
		 * Rebuilds a string map from every key in the tag. A key holding a non-string tag reads as
		 * an empty string.
		 */
		private static java.util.Map<String, String> deserializeStringMap(CompoundTag tag) {
			java.util.Map<String, String> values = new java.util.LinkedHashMap<>();
			for (String key : tag.getAllKeys()) {
				values.put(key, tag.getString(key));
			}
			return values;
		}

		/**
		 * Sends this player's state to every server player in the same level as the entity, that
		 * player included; called on a client level it does nothing. The players list is copied
		 * before the loop, so changes to the level's list while sending cannot disturb the
		 * iteration. Players in other levels receive nothing until a later sync reaches them.
		 */
		public void syncPlayerVariables(Entity entity) {
			if (!entity.level().isClientSide())
				for (Entity entityiterator : new ArrayList<>(entity.level().players()))
					if (entityiterator instanceof ServerPlayer serverPlayer)
						PacketDistributor.sendToPlayer(serverPlayer, new PlayerVariablesSyncMessage(this, entity.getId()));
		}
	}

	/**
	 * Packet that carries one player's full state together with the network id of the entity it
	 * belongs to.
	 */
	public record PlayerVariablesSyncMessage(PlayerVariables data, int target) implements CustomPacketPayload {
		/**
		 * The payload is identified by the id kagurabachi_craft:player_variables_sync.
		 */
		public static final CustomPacketPayload.Type<PlayerVariablesSyncMessage> TYPE = new CustomPacketPayload.Type<>(
				ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "player_variables_sync"));
		/**
		 * The encoder writes the NBT first and the entity id second, and the decoder reads them in
		 * the same order; changing one side without the other misreads the packet. The decoder
		 * fills a fresh PlayerVariables, so the clamping and legacy migration in deserializeNBT
		 * also apply to received data.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, PlayerVariablesSyncMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, PlayerVariablesSyncMessage message) -> {
			buffer.writeNbt(message.data().serializeNBT(buffer.registryAccess()));
			buffer.writeInt(message.target());
		}, (RegistryFriendlyByteBuf buffer) -> {
			CompoundTag nbt = buffer.readNbt();
			PlayerVariablesSyncMessage message = new PlayerVariablesSyncMessage(new PlayerVariables(), buffer.readInt());
			message.data.deserializeNBT(buffer.registryAccess(), nbt);
			return message;
		});

		@Override
		public CustomPacketPayload.Type<PlayerVariablesSyncMessage> type() {
			return TYPE;
		}

		public static void handleData(final PlayerVariablesSyncMessage message, final IPayloadContext context) {
			// Acts only on packets that ModNetworking.isClientbound accepts and that carry data.
			// The update runs through enqueueWork on the main thread rather than on the network
			// thread.
			if (ModNetworking.isClientbound(context) && message.data != null) {
				context.enqueueWork(() -> {
					// If the client has no player yet, or the target entity is not loaded in that
					// player's level, the packet is dropped without effect.
					var player = ModNetworking.player(context);
					if (player == null) return;
					Entity _ent = player.level().getEntity(message.target());
					// Copies the values into the entity's existing attachment through a
					// serialize-then-deserialize round trip instead of replacing the attachment
					// object.
					if (_ent != null)
						_ent.getData(PLAYER_VARIABLES).deserializeNBT(player.registryAccess(), message.data.serializeNBT(player.registryAccess()));
				}).exceptionally(e -> {
					// If the queued work throws an exception, the client is disconnected with the
					// exception's message.
					context.connection().disconnect(Component.literal(e.getMessage()));
					return null;
				});
			}
		}
	}
}
