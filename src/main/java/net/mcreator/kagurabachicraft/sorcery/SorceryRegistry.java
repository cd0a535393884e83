/*
 * Keeps every sorcery in a static map keyed by its id, filled during the mod's common setup event.
 * registerAll creates one instance of each sorcery and passes it to register, which keeps the
 * first instance for a given id and logs a warning for any later one. Lookups return null or an
 * empty Optional for an unknown, null or empty id, and getAll exposes the registered values.
 * Because the map is a LinkedHashMap, iteration follows the order of the register calls.
 */
package net.mcreator.kagurabachicraft.sorcery;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.core.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.AirborneSpikes.AirborneSpikesSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger.CloudGougerSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Coin.CoinSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Daruma.DarumaSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite.DemonBiteSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze.DiAlgodzeSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.EntenSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone.FlameBoneSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Isou.IsouSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai.JikaiSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku.JobakuSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kurotsuchi.KurotsuchiSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Light.LightSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.LightningMenace.LightningMenaceSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi.MagatsumiSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Murasama.MurasamaSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree.PineTreeSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.ShibaTeleportation.ShibaTeleportationSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.SmokeAxe.SmokeAxeSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse.StorehouseSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Sumika.SumikaSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune.TobimuneSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.TwilightWave.TwilightWaveSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath.WarriorsPathSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains.YellowChainsSorcery;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * 시스템 전역의 시쿄리(술식)를 중앙 집중식으로 관리하는 레지스트리입니다.
 */
@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class SorceryRegistry {

    /** 시쿄리 ID를 키로 사용하는 런타임 레지스트리 맵 */
    private static final Map<String, ISorcery> SORCERY_MAP = new LinkedHashMap<>();

    /**
     * 모드 로딩 프로세스 중 onCommonSetup 이벤트에서 시쿄리 등록을 수행합니다.
     */
    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Registration happens only when this event fires, so any lookup made before it finds
        // nothing. Calling registerAll a second time would only log a duplicate warning for each
        // id, because register keeps existing entries.
        registerAll();
    }

    /**
     * 시스템에서 지원하는 모든 시쿄리 인스턴스를 레지스트리에 등록합니다.
     * 새로운 시쿄리 추가 시 이 메서드에 등록 처리를 추가해야 합니다.
     */
    public static void registerAll() {
        // 모든 시쿄리를 리스트 순서대로 등록
        register(new AdaptationSorcery());
        register(new IsouSorcery());
        register(new EntenSorcery());
        register(new DemonBiteSorcery());
        register(new DiAlgodzeSorcery());
        register(new SmokeAxeSorcery());
        register(new ShibaTeleportationSorcery());
        register(new FlameBoneSorcery());
        register(new TobimuneSorcery());
        register(new TwilightWaveSorcery());
        register(new CloudGougerSorcery());
        register(new MurasamaSorcery());
        register(new KumeyuriSorcery());
        register(new KurotsuchiSorcery());
        register(new JobakuSorcery());
        register(new GansuiSorcery());
        register(new WarriorsPathSorcery());
        register(new LightningMenaceSorcery());
        register(new PineTreeSorcery());
        register(new JikaiSorcery());
        register(new YellowChainsSorcery());
        register(new AirborneSpikesSorcery());
        register(new StorehouseSorcery());
        register(new SumikaSorcery());
        register(new LightSorcery());
        register(new CoinSorcery());
        register(new DarumaSorcery());
        register(new MagatsumiSorcery());
    }

    /**
     * 개별 시쿄리를 등록하고 중복 여부를 검증합니다.
     * @param sorcery 등록할 시쿄리 인스턴스
     */
    private static void register(ISorcery sorcery) {
        // The id is the map key. A second sorcery whose id is already present is dropped, so the
        // earlier one stays in effect.
        if (SORCERY_MAP.containsKey(sorcery.getId())) {
            KagurabachiCraftMod.LOGGER.warn("Duplicate Sorcery ID registration attempt for: {}", sorcery.getId());
            return;
        }
        // A LinkedHashMap appends new keys at the end, so the order of the calls in registerAll is
        // the order in which getAll returns the sorceries.
        SORCERY_MAP.put(sorcery.getId(), sorcery);
    }

    /**
     * 특정 ID에 해당하는 시쿄리 인스턴스를 반환합니다.
     * @param id 시쿄리 고유 ID
     * @return 시쿄리 인스턴스 또는 찾을 수 없을 경우 null
     */
    @Nullable
    public static ISorcery get(String id) {
        // A null or empty id returns null without touching the map.
        if (id == null || id.isEmpty()) return null;
        return SORCERY_MAP.get(id);
    }

    public static Optional<ISorcery> getSorcery(String id) {
        // Optional version of get, empty in the same cases where get returns null.
        return Optional.ofNullable(get(id));
    }

    public static Optional<AbstractSorcery> getAbstractSorcery(String id) {
        ISorcery sorcery = get(id);
        // The pattern match gives the typed instance. The result is an empty Optional if the id is
        // unknown, or if its sorcery implements ISorcery without extending AbstractSorcery.
        if (sorcery instanceof AbstractSorcery abstractSorcery) {
            return Optional.of(abstractSorcery);
        }
        return Optional.empty();
    }

    /**
     * 시스템에 등록된 모든 시쿄리 목록을 반환합니다.
     */
    public static Collection<ISorcery> getAll() {
        // This is the map's live values view, not a copy: it reflects later registrations, and
        // removing an element through it removes the map entry.
        return SORCERY_MAP.values();
    }
}
