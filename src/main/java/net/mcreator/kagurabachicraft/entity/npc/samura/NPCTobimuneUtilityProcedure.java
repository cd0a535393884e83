package net.mcreator.kagurabachicraft.entity.npc.samura;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Holds an NPC's feather-teleport evasion state entirely in persistent NBT, so every method is
 * static and reads or writes the NPC's own tag.
 */
public class NPCTobimuneUtilityProcedure {
	
	/**
	 * 활성화
	 */
	public static void activate(LivingEntity npc) {
		if (npc == null || npc.level().isClientSide())
			return;
		
		CompoundTag nbt = npc.getPersistentData();
		
		// 회피 능력 활성화
		nbt.putBoolean(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_ACTIVE, true);
		// tick() measures the 40-tick regeneration interval from this stored tick, so
		// re-activating restarts that cycle.
		nbt.putLong(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_START_TICK, npc.level().getGameTime());
		
		// 깃털 위치 생성 (최대 15개)
		generateFeatherPositions(npc);
		
		// 활성화 효과음
		npc.level().playSound(null, npc.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.0F, 1.5F);
		npc.level().playSound(null, npc.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 0.8F, 1.2F);
		
		// 파티클 효과
		if (npc.level() instanceof ServerLevel sl) {
			sl.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), npc.getX(),
					npc.getY() + 1, npc.getZ(), 6, 2.0, 1.5, 2.0, 0.1);
			
			sl.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(), npc.getX(),
					npc.getY() + 1, npc.getZ(), 3, 2.0, 1.5, 2.0, 0.05);
		}
	}
	
	/**
	 * 비활성화
	 */
	public static void deactivate(LivingEntity npc) {
		if (npc == null || npc.level().isClientSide())
			return;
		
		CompoundTag nbt = npc.getPersistentData();
		
		// 회피 능력 비활성화
		nbt.putBoolean(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_ACTIVE, false);
		
		// NBT 태그 제거
		nbt.remove(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_START_TICK);
		// Removing the list makes getFeatherPositions return an empty list, so a teleport attempt
		// after deactivation finds nowhere to go.
		nbt.remove(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_FEATHER_POSITIONS);
		
		// 비활성화 효과음
		npc.level().playSound(null, npc.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 0.8F, 1.0F);
	}
	
	/**
	 * 주변에 랜덤으로 깃털 위치 생성 (NBT에 저장)
	 */
	private static void generateFeatherPositions(LivingEntity npc) {
		CompoundTag nbt = npc.getPersistentData();
		
		// 리스트 생성
		ListTag featherList = new ListTag();
		
		RandomSource random = npc.level().getRandom();
		Vec3 npcPos = npc.position();
		
		// 깃털 후보 위치 개수
		int featherCount = 15;
		
		// Fifteen is an upper bound: candidates with no safe spot are dropped, so the list can
		// hold 0 to 15 entries.
		for (int i = 0; i < featherCount; i++) {
			// NPC 주변 3~8블록 반경
			double angle = random.nextDouble() * Math.PI * 2;
			// Horizontal distance falls in [3, 8); for example angle 0 and roll 0.5 gives x offset
			// 5.5 and z offset 0.
			double distance = 3 + random.nextDouble() * 5;
			double height = random.nextDouble() * 3 - 1; // -1 ~ 2
			
			double x = npcPos.x + Math.cos(angle) * distance;
			double y = npcPos.y + height;
			double z = npcPos.z + Math.sin(angle) * distance;
			
			// 안전한 위치인지 확인
			BlockPos checkPos = BlockPos.containing(x, y, z);
			// The returned spot may sit up to 5 blocks above or below the rolled height.
			Vec3 safePos = findSafePosition(npc, checkPos);
			
			if (safePos != null) {
				CompoundTag posTag = new CompoundTag();
				posTag.putDouble("x", safePos.x);
				posTag.putDouble("y", safePos.y);
				posTag.putDouble("z", safePos.z);
				featherList.add(posTag);
			}
		}
		
		// NBT에 저장
		nbt.put(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_FEATHER_POSITIONS, featherList);
	}
	
	/**
	 * 안전한 위치 찾기
	 */
	private static Vec3 findSafePosition(LivingEntity npc, BlockPos pos) {
		// 위아래로 5블록 범위 내에서 안전한 곳 찾기
		for (int dy = 0; dy <= 5; dy++) {
			// Tries up before down at each step; at dy 0 both signs test the same block twice.
			for (int sign : new int[] {1, -1}) {
				BlockPos checkPos = pos.offset(0, dy * sign, 0);
				
				// 발 위치와 머리 위치에 충돌 블록이 없는지, 발 아래가 고체인지 확인
				BlockState groundState = npc.level()
						.getBlockState(checkPos.below());
				BlockState bodyState = npc.level().getBlockState(checkPos);
				BlockState headState = npc.level()
						.getBlockState(checkPos.above());
				
				// Needs a solid floor and no collision at feet or head, giving a two-block-tall
				// standing space.
				if (groundState.isSolid() && bodyState.getCollisionShape(npc.level(), checkPos).isEmpty()
						&& headState.getCollisionShape(npc.level(), checkPos.above()).isEmpty()) {
					// Snaps to the block's bottom centre, so stored positions are always
					// block-aligned x.5, y, z.5.
					return Vec3.atBottomCenterOf(checkPos);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 깃털 위치 목록 가져오기 (NBT에서)
	 */
	public static List<Vec3> getFeatherPositions(LivingEntity npc) {
		List<Vec3> positions = new ArrayList<>();
		
		CompoundTag nbt = npc.getPersistentData();
		// A missing or wrongly typed entry yields an empty list, never null.
		if (!nbt.contains(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_FEATHER_POSITIONS, 9)) // 9 = TAG_LIST
		{
			return positions;
		}
		
		ListTag featherList = nbt.getList(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_FEATHER_POSITIONS, 10); // 10 = TAG_COMPOUND
		for (int i = 0; i < featherList.size(); i++) {
			CompoundTag posTag = featherList.getCompound(i);
			positions.add(new Vec3(posTag.getDouble("x"), posTag.getDouble("y"), posTag.getDouble("z")));
		}
		
		return positions;
	}
	
	/**
	 * 회피 텔레포트 시도
	 * 깃털 위치 중 하나로 순간이동
	 */
	public static boolean tryEvasionTeleport(LivingEntity npc) {
		if (npc.level().isClientSide())
			return false;
		
		// 유틸리티가 활성화되어 있는지 확인
		CompoundTag nbt = npc.getPersistentData();
		// Checks run cheapest-state first; any failed check returns false before the random roll
		// is spent.
		if (!nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_ACTIVE)) {
			return false;
		}
		
		// 이미 거미줄에 걸려 있지 않아야 함
		if (nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED)) {
			return false;
		}
		
		// 패리/스턴 상태라면 텔레포트 불가
		long currentTick = npc.level().getGameTime();
		// An absent stun key reads as 0, which lets the teleport through once game time is past
		// zero.
		if (currentTick <= nbt.getLong("kbc_combat_parry_stunned_until")) {
			return false;
		}
		
		// 텔레포트 확률 (40%)
		if (npc.getRandom().nextDouble() > 0.40) {
			return false;
		}
		
		// 저장된 깃털 위치 가져오기
		List<Vec3> featherPositions = getFeatherPositions(npc);
		// Empty whenever every candidate failed the safe-position search or the ability was
		// deactivated.
		if (featherPositions.isEmpty()) {
			return false;
		}
		
		// 랜덤하게 하나 선택
		Vec3 teleportPos = featherPositions.get(npc.getRandom().nextInt(featherPositions.size()));
		
		// 텔레포트 전 위치 기록 (teleportTo가 이전 좌표도 갱신함)
		Vec3 startPos = npc.position();
		
		// 텔레포트 실행
		npc.teleportTo(teleportPos.x, teleportPos.y, teleportPos.z);
		// Clears fall distance in case the chosen spot is lower than the starting point.
		npc.fallDistance = 0; // 낙하 데미지 방지
		
		// 텔레포트 효과
		if (npc.level() instanceof ServerLevel sl) {
			// 출발 위치
			sl.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), startPos.x,
					startPos.y + 1, startPos.z, 4, 0.5, 0.5, 0.5, 0.1);
			// 불꽃 효과
			sl.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(), startPos.x,
					startPos.y + 1, startPos.z, 2, 0.5, 0.5, 0.5, 0.05);
			
			// 도착 위치
			sl.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), teleportPos.x,
					teleportPos.y + 1, teleportPos.z, 3, 0.3, 0.3, 0.3, 0.05);
		}
		
		// 텔레포트 효과음
		npc.level().playSound(null, npc.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.HOSTILE, 0.8F,
				1.5F);
		
		// True means the NPC moved; callers can use this to treat the incoming hit as dodged.
		return true;
	}
	
	/**
	 * 틱 업데이트 (유틸리티 유지 중) 파티클 효과 및 깃털 위치 갱신
	 */
	public static void tick(LivingEntity npc) {
		if (npc == null || npc.level().isClientSide())
			return;
		
		CompoundTag nbt = npc.getPersistentData();
		if (!nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_ACTIVE))
			return;
		
		// 시간 경과 체크 (2초마다 깃털 위치 재생성)
		long startTick = nbt.getLong(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_START_TICK);
		long currentTick = npc.level().getGameTime();
		long elapsed = currentTick - startTick;
		
		// elapsed > 0 skips the activation tick itself, which already generated a list; this only
		// fires if tick runs on exactly each multiple of 40.
		if (elapsed % 40 == 0 && elapsed > 0) // 2초마다
		{
			generateFeatherPositions(npc);
		}
		
		// 지속적인 깃털 파티클
		if (npc.level() instanceof ServerLevel sl) {
			// 저장된 깃털 위치에 파티클 생성
			List<Vec3> featherPositions = getFeatherPositions(npc);
			RandomSource random = sl.getRandom();
			
			for (Vec3 pos : featherPositions) {
				// 깃털 파티클 (10% 확률)
				if (random.nextFloat() < 0.1f) {
					sl.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), pos.x,
							pos.y + 1, pos.z, 1, 0.3, 0.3, 0.3, 0.02);
				}
				
				// 희미한 불꽃 효과
				if (random.nextFloat() < 0.1f) {
					sl.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(), pos.x,
							pos.y + 0.5, pos.z, 1, 0.2, 0.2, 0.2, 0.01);
				}
			}
			
			// NPC 몸체 주변 깃털 (0.5초마다)
			if (currentTick % 10 == 0) {
				sl.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(),
						npc.getX(), npc.getY() + 1, npc.getZ(), 1, 1.0, 0.5, 1.0, 0.05);
			}
		}
	}
	
}
