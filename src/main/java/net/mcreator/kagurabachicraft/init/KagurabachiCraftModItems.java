/*
 * Declares every item of the kagurabachi_craft namespace as a deferred entry, so each item object
 * is built only when the item registry event fires after register(bus) has hooked REGISTRY onto
 * the mod event bus. The entries are custom item classes, one plain Item, block items that wrap
 * blocks from KagurabachiCraftModBlocks, spawn eggs bound to entity types from
 * KagurabachiCraftModEntities, and ProgressionChangerItem instances that differ only by a change
 * type and a target string. Other code reaches the items through the public DeferredItem fields,
 * and calling get() on one before registration has run throws.
 */
package net.mcreator.kagurabachicraft.init;

import net.mcreator.kagurabachicraft.item.CigarettespackItem;
import net.mcreator.kagurabachicraft.item.CloudGougerItem;
import net.mcreator.kagurabachicraft.item.DatensekiFragmentItem;
import net.mcreator.kagurabachicraft.item.DiAlgodzeGoldenSwordItem;
import net.mcreator.kagurabachicraft.item.EntenItem;
import net.mcreator.kagurabachicraft.item.FlameBoneItem;
import net.mcreator.kagurabachicraft.item.GoldenTridentItem;
import net.mcreator.kagurabachicraft.item.KamunabiDatensekiItem;
import net.mcreator.kagurabachicraft.item.KatanaItem;
import net.mcreator.kagurabachicraft.item.KumeyuriItem;
import net.mcreator.kagurabachicraft.item.MagatsumiItem;
import net.mcreator.kagurabachicraft.item.MahoragaWheelHelmetItem;
import net.mcreator.kagurabachicraft.item.MurasamaItem;
import net.mcreator.kagurabachicraft.item.NPCSpawnEggItem;
import net.mcreator.kagurabachicraft.item.ProgressionChangerItem;
import net.mcreator.kagurabachicraft.item.RandomSorceryItem;
import net.mcreator.kagurabachicraft.item.RefinedDatensekiItem;
import net.mcreator.kagurabachicraft.item.SorcerySelectorItem;
import net.mcreator.kagurabachicraft.item.SpiderWebDisplayItem;
import net.mcreator.kagurabachicraft.item.SwordOfExterminationItem;
import net.mcreator.kagurabachicraft.item.TenYenCoinItem;
import net.mcreator.kagurabachicraft.item.TobimuneItem;
import net.mcreator.kagurabachicraft.item.UnstableDatensekiItem;
import net.mcreator.kagurabachicraft.item.utility.DarumaItem;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class KagurabachiCraftModItems {
    /**
     * One register serves the whole namespace: each path given to register below is joined with
     * "kagurabachi_craft", so "enten" becomes kagurabachi_craft:enten, and DeferredRegister
     * rejects a second entry with the same path as soon as it is added.
     */
    public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems("kagurabachi_craft");

    /**
     * Each constructor reference is the factory for its entry and runs when the item registry
     * fires, not when this class loads, so nothing here depends on the other registries yet.
     */
    public static final DeferredItem<Item> ENTEN = REGISTRY.register("enten", EntenItem::new);
    public static final DeferredItem<Item> CLOUD_GOUGER = REGISTRY.register("cloud_gouger", CloudGougerItem::new);
    public static final DeferredItem<Item> FLAME_BONE = REGISTRY.register("flame_bone", FlameBoneItem::new);
    public static final DeferredItem<Item> MURASAMA = REGISTRY.register("murasama", MurasamaItem::new);
    public static final DeferredItem<Item> TOBIMUNE = REGISTRY.register("tobimune", TobimuneItem::new);
    public static final DeferredItem<Item> KATANA = REGISTRY.register("katana", KatanaItem::new);
    public static final DeferredItem<Item> KUMEYURI = REGISTRY.register("kumeyuri", KumeyuriItem::new);
    public static final DeferredItem<Item> SORCERY_SELECTOR = REGISTRY.register("sorcery_selector",
            SorcerySelectorItem::new);
    public static final DeferredItem<Item> RANDOM_SORCERY = REGISTRY.register("random_sorcery", RandomSorceryItem::new);
    public static final DeferredItem<Item> CIGARETTESPACK = REGISTRY.register("cigarettespack", CigarettespackItem::new);
    /**
     * The field name spells the number out because a Java identifier cannot begin with a digit,
     * while a registry path such as "10_yen_coin" can.
     */
    public static final DeferredItem<Item> TEN_YEN_COIN = REGISTRY.register("10_yen_coin", TenYenCoinItem::new);
    public static final DeferredItem<Item> DARUMA = REGISTRY.register("daruma", DarumaItem::new);
    public static final DeferredItem<Item> MAGATSUMI = REGISTRY.register("magatsumi", MagatsumiItem::new);
    public static final DeferredItem<Item> SPIDER_WEB_DISPLAY = REGISTRY.register("spider_web_display",
            SpiderWebDisplayItem::new);
    /**
     * This is the only entry with no item class of its own: a plain Item with default
     * Item.Properties, so it stacks to 64 and has only vanilla item behaviour.
     */
    public static final DeferredItem<Item> JIKAI_MASK = REGISTRY.register("jikai_mask",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> GOLDEN_TRIDENT = REGISTRY.register("golden_trident",
            GoldenTridentItem::new);
    public static final DeferredItem<Item> DATENSEKI_FRAGMENT = REGISTRY.register("datenseki_fragment",
            DatensekiFragmentItem::new);
    public static final DeferredItem<Item> REFINED_DATENSEKI = REGISTRY.register("refined_datenseki",
            RefinedDatensekiItem::new);
    public static final DeferredItem<Item> KAMUNABI_DATENSEKI = REGISTRY.register("kamunabi_datenseki",
            KamunabiDatensekiItem::new);
    public static final DeferredItem<Item> UNSTABLE_DATENSEKI = REGISTRY.register("unstable_datenseki",
            UnstableDatensekiItem::new);

    /**
     * Each block item calls get() on the block holder inside its supplier, so the block must
     * already be registered when the supplier runs. NeoForge registers blocks before items, which
     * is why this lookup resolves.
     */
    public static final DeferredItem<Item> DATENSEKI_ORE = REGISTRY.register("datenseki_ore",
            () -> new BlockItem(KagurabachiCraftModBlocks.DATENSEKI_ORE.get(), new Item.Properties()));
    public static final DeferredItem<Item> DATENSEKI_REFINERY = REGISTRY.register("datenseki_refinery",
            () -> new BlockItem(KagurabachiCraftModBlocks.DATENSEKI_REFINERY.get(), new Item.Properties()));
    public static final DeferredItem<Item> KAMUNABI_CONTRACT_BOARD = REGISTRY.register("kamunabi_contract_board",
            () -> new BlockItem(KagurabachiCraftModBlocks.KAMUNABI_CONTRACT_BOARD.get(), new Item.Properties()));
    public static final DeferredItem<Item> HISHAKU_CONTRACT_BOARD = REGISTRY.register("hishaku_contract_board",
            () -> new BlockItem(KagurabachiCraftModBlocks.HISHAKU_CONTRACT_BOARD.get(), new Item.Properties()));
    /**
     * The registry path is "team_chihiro_contract_board", and it has to match the path of the
     * block holder it wraps only as far as resources keyed by these names expect it to.
     */
    public static final DeferredItem<Item> TEAM_CHIHIRO_CONTRACT_BOARD = REGISTRY.register(
            "team_chihiro_contract_board",
            () -> new BlockItem(KagurabachiCraftModBlocks.TEAM_CHIHIRO_CONTRACT_BOARD.get(),
                    new Item.Properties()));
    public static final DeferredItem<Item> MERCENARY_CONTRACT_BOARD = REGISTRY.register("mercenary_contract_board",
            () -> new BlockItem(KagurabachiCraftModBlocks.MERCENARY_CONTRACT_BOARD.get(), new Item.Properties()));
    public static final DeferredItem<Item> SORCERY_BUREAU_BOARD = REGISTRY.register("sorcery_bureau_board",
            () -> new BlockItem(KagurabachiCraftModBlocks.SORCERY_BUREAU_BOARD.get(), new Item.Properties()));
    public static final DeferredItem<Item> CLAN_REGISTRY_BOARD = REGISTRY.register("clan_registry_board",
            () -> new BlockItem(KagurabachiCraftModBlocks.CLAN_REGISTRY_BOARD.get(), new Item.Properties()));

    public static final DeferredItem<Item> DI_ALGODZE_GOLDEN_SWORD = REGISTRY.register("di_algodze_golden_sword",
            DiAlgodzeGoldenSwordItem::new);
    public static final DeferredItem<Item> SWORD_OF_EXTERMINATION = REGISTRY.register(
            "sword_of_extermination",
            SwordOfExterminationItem::new);
    public static final DeferredItem<Item> MAHORAGA_WHEEL_HELMET = REGISTRY.register("mahoraga_wheel_helmet",
            MahoragaWheelHelmetItem::new);

    /**
     * Each spawn egg resolves its entity type with get() at construction, so that type must be
     * bound by the time items are built. The hex and int arguments are passed unchanged to
     * NPCSpawnEggItem.
     */
    public static final DeferredItem<Item> CHICHIRO_VS_SOJO_ARC_SPAWN_EGG = REGISTRY.register(
            "chichiro_vs_sojo_arc_spawn_egg",
            () -> new NPCSpawnEggItem(KagurabachiCraftModEntities.CHICHIRO_VS_SOJO_ARC.get(), 0x000000, 0xFFFFFF,
                    10, new Item.Properties()));
    public static final DeferredItem<Item> SAMURA_SPAWN_EGG = REGISTRY.register("samura_spawn_egg",
            () -> new NPCSpawnEggItem(KagurabachiCraftModEntities.SAMURA.get(), 0x000000, 0x808080, 16,
                    new Item.Properties()));
    public static final DeferredItem<Item> HIROTO_SOGA_SPAWN_EGG = REGISTRY.register("hiroto_soga_spawn_egg",
            () -> new NPCSpawnEggItem(KagurabachiCraftModEntities.HIROTO_SOGA.get(), 0x050505, 0xD9D9D9, 18,
                    new Item.Properties()));
    public static final DeferredItem<Item> SHIBA_SPAWN_EGG = REGISTRY.register("shiba_spawn_egg",
            () -> new NPCSpawnEggItem(KagurabachiCraftModEntities.SHIBA.get(), 0xF5DEB3, 0xFFD700, 16,
                    new Item.Properties()));
    public static final DeferredItem<Item> HIYUKI_SPAWN_EGG = REGISTRY.register("hiyuki_spawn_egg",
            () -> new NPCSpawnEggItem(KagurabachiCraftModEntities.HIYUKI.get(), 0x000000, 0xFF0000, 14,
                    new Item.Properties()));
    public static final DeferredItem<Item> SOJO_SPAWN_EGG = REGISTRY.register("sojo_spawn_egg",
            () -> new NPCSpawnEggItem(KagurabachiCraftModEntities.SOJO.get(), 0x000000, 0xFFFF00, 12,
                    new Item.Properties()));
    public static final DeferredItem<Item> HIRUHIKO_SPAWN_EGG = REGISTRY.register("hiruhiko_spawn_egg",
            () -> new NPCSpawnEggItem(KagurabachiCraftModEntities.HIRUHIKO.get(), 0x1A0505, 0x8B0000, 13,
                    new Item.Properties()));

    /**
     * The ORIGIN, FACTION and CLAN entries all share ProgressionChangerItem and differ only by the
     * ChangeType and the target string given to its constructor. The ORIGIN targets are plain ids
     * such as "civilian_sorcerer".
     */
    public static final DeferredItem<Item> ORIGIN_CIVILIAN = REGISTRY.register("origin_civilian",
            () -> new ProgressionChangerItem(ProgressionChangerItem.ChangeType.ORIGIN, "civilian_sorcerer",
                    new Item.Properties()));
    public static final DeferredItem<Item> ORIGIN_KAMUNABI = REGISTRY.register("origin_kamunabi",
            () -> new ProgressionChangerItem(ProgressionChangerItem.ChangeType.ORIGIN, "kamunabi_initiate",
                    new Item.Properties()));
    public static final DeferredItem<Item> ORIGIN_HISHAKU = REGISTRY.register("origin_hishaku",
            () -> new ProgressionChangerItem(ProgressionChangerItem.ChangeType.ORIGIN, "hishaku_initiate",
                    new Item.Properties()));

    /**
     * FACTION targets are written in namespaced form, for example "kagurabachi_craft:kamunabi",
     * and are passed to the item exactly as written.
     */
    public static final DeferredItem<Item> FACTION_KAMUNABI = REGISTRY.register("faction_kamunabi",
            () -> new ProgressionChangerItem(ProgressionChangerItem.ChangeType.FACTION, "kagurabachi_craft:kamunabi",
                    new Item.Properties()));
    public static final DeferredItem<Item> FACTION_HISHAKU = REGISTRY.register("faction_hishaku",
            () -> new ProgressionChangerItem(ProgressionChangerItem.ChangeType.FACTION, "kagurabachi_craft:hishaku",
                    new Item.Properties()));
    public static final DeferredItem<Item> FACTION_CHICHIRO = REGISTRY.register("faction_chichiro",
            () -> new ProgressionChangerItem(ProgressionChangerItem.ChangeType.FACTION,
                    "kagurabachi_craft:team_chichiro", new Item.Properties()));
    public static final DeferredItem<Item> FACTION_MERCENARIES = REGISTRY.register("faction_mercenaries",
            () -> new ProgressionChangerItem(ProgressionChangerItem.ChangeType.FACTION,
                    "kagurabachi_craft:mercenaries", new Item.Properties()));
    public static final DeferredItem<Item> FACTION_SORCERY_BUREAU = REGISTRY.register("faction_sorcery_bureau",
            () -> new ProgressionChangerItem(ProgressionChangerItem.ChangeType.FACTION,
                    "kagurabachi_craft:sorcery_bureau", new Item.Properties()));
    /**
     * This FACTION target is the bare string "unaffiliated", without the "kagurabachi_craft:"
     * prefix that the other faction entries carry.
     */
    public static final DeferredItem<Item> FACTION_UNAFFILIATED = REGISTRY.register("faction_unaffiliated",
            () -> new ProgressionChangerItem(ProgressionChangerItem.ChangeType.FACTION, "unaffiliated",
                    new Item.Properties()));

    /**
     * CLAN targets are short bare names. "none" has an entry of its own, so clearing a clan goes
     * through an item in the same way as joining one.
     */
    public static final DeferredItem<Item> CLAN_NONE = REGISTRY.register("clan_none",
            () -> new ProgressionChangerItem(ProgressionChangerItem.ChangeType.CLAN, "none", new Item.Properties()));
    public static final DeferredItem<Item> CLAN_SOGA = REGISTRY.register("clan_soga",
            () -> new ProgressionChangerItem(ProgressionChangerItem.ChangeType.CLAN, "soga", new Item.Properties()));
    public static final DeferredItem<Item> CLAN_SAZANAMI = REGISTRY.register("clan_sazanami",
            () -> new ProgressionChangerItem(ProgressionChangerItem.ChangeType.CLAN, "sazanami",
                    new Item.Properties()));
    public static final DeferredItem<Item> CLAN_KYONAGI = REGISTRY.register("clan_kyonagi",
            () -> new ProgressionChangerItem(ProgressionChangerItem.ChangeType.CLAN, "kyonagi",
                    new Item.Properties()));

    /**
     * Call this once, with the mod event bus, during mod construction. Until then no entry above
     * is built and every DeferredItem is unbound, and a DeferredRegister refuses to be attached to
     * a second bus.
     */
    public static void register(IEventBus bus) {
        REGISTRY.register(bus);
    }
}
