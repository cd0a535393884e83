// Stand-in for the host (Minecraft 1.21.1): a player (profile, inventory, abilities, food, open menu)
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;

    protected Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
        this.yHeadRot = yRot;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    @Override
    protected AttributeSupplier defaultAttributes() {
        return createAttributes().build();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean isCreative() {
        // Read from the instabuild ability here; the game asks the player's game mode.
        return abilities.instabuild;
    }

    @Override
    public boolean isSpectator() {
        // Always false here; the game checks for spectator mode.
        return false;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(DamageTypes.GENERIC_KILL);
    }

    public boolean hasPermissions(int level) {
        return false;
    }

    // ---- messages ----
    public void sendSystemMessage(Component message) {
    }

    /**
     * Messages are dropped here; the game shows them in chat or on the action bar.
     */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    // ---- items ----
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET -> inventory.armor.get(0);
            case LEGS -> inventory.armor.get(1);
            case CHEST -> inventory.armor.get(2);
            case HEAD -> inventory.armor.get(3);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET -> inventory.armor.set(0, stack);
            case LEGS -> inventory.armor.set(1, stack);
            case CHEST -> inventory.armor.set(2, stack);
            case HEAD -> inventory.armor.set(3, stack);
        }
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack out in front of the player as an item entity. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        // includeThrowerName is ignored and the throw has no random spread; the game records the
        // thrower when asked and jitters the motion.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        Vec3 look = getLookAngle().scale(0.3);
        item.setDeltaMovement(look.x, look.y + 0.1, look.z);
        level().addFreshEntity(item);
        return item;
    }

    /** The whole inventory falls out on death. */
    @Override
    protected void dropEquipment(List<ItemEntity> drops) {
        // Always empties the whole inventory; the game keeps it under the keepInventory rule and
        // destroys vanishing-cursed items first.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
                item.setPickUpDelay(40);
                float angle = random.nextFloat() * (float) (Math.PI * 2);
                float speed = random.nextFloat() * 0.5F;
                item.setDeltaMovement(-Mth.sin(angle) * speed, 0.2, Mth.cos(angle) * speed);
                drops.add(item);
                inventory.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    // ---- menus ----
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        // The old menu is replaced without its removed call; the game's server player closes it
        // first and sends an open packet.
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        this.containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        // pos is ignored; NeoForge writes it into the extra data sent to the client.
        return openMenu(provider);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // ---- combat ----
    /**
     * A melee hit with the attack damage attribute, the held weapon's modifiers included (in the game a tick, which
     * applies them, always lies between taking an item in hand and the click); a falling hit is critical (x1.5).
     */
    public void attack(Entity target) {
        detectEquipmentUpdates();
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this)).isCanceled() || !target.isAttackable()) {
            return;
        }
        // Full damage on every hit; the game scales it by the attack cooldown and adds enchantment
        // bonuses, knockback and sweeps.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // The game also demands a charged attack and no sprinting, climbing, water or blindness.
        boolean critical = fallDistance > 0.0F && !onGround() && !isPassenger() && target instanceof LivingEntity;
        CriticalHitEvent crit = NeoForge.EVENT_BUS.post(new CriticalHitEvent(this, critical, 1.5F));
        if (crit.isCriticalHit()) {
            damage *= crit.getDamageMultiplier();
        }
        if (target.hurt(damageSources().playerAttack(this), damage)) {
            setLastHurtMob(target);
        }
    }

    /** Follows the view ray through the level's blocks; the first non-air block is the hit. */
    public HitResult pick(double distance, float partialTick, boolean includeFluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        // Treats any non-air block as a full cube and ignores includeFluids; the game clips
        // against block shapes.
        int steps = Mth.ceil(distance * 8.0);
        BlockPos last = BlockPos.containing(from.x, from.y, from.z);
        for (int i = 1; i <= steps; i++) {
            Vec3 at = from.lerp(to, i / (double) steps);
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (!pos.equals(last) && !level().getBlockState(pos).isAir()) {
                Direction face = Direction.getNearest(last.getX() - pos.getX(), last.getY() - pos.getY(), last.getZ() - pos.getZ());
                return new BlockHitResult(at, face, pos, false);
            }
            last = pos;
        }
        return BlockHitResult.miss(to, Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z), BlockPos.containing(to.x, to.y, to.z));
    }

    // ---- ticking ----
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        if (!level().isClientSide()) {
            foodData.tick(this);
        }
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    protected void tickDeath() {
        deathTime = Math.min(deathTime + 1, 20);
    }

    // ---- saving ----
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("SelectedItemSlot", inventory.selected);
        ListTag items = new ListTag();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                CompoundTag item = (CompoundTag) inventory.getItem(slot).save(registryAccess());
                item.putByte("Slot", (byte) slot);
                items.add(item);
            }
        }
        tag.put("Inventory", items);
        tag.putInt("foodLevel", foodData.getFoodLevel());
        tag.putFloat("foodSaturationLevel", foodData.getSaturationLevel());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.selected = tag.getInt("SelectedItemSlot");
        ListTag items = tag.getList("Inventory", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            inventory.setItem(items.getCompound(i).getByte("Slot") & 255, ItemStack.parseOptional(registryAccess(), items.getCompound(i)));
        }
        if (tag.contains("foodLevel")) {
            foodData.setFoodLevel(tag.getInt("foodLevel"));
            foodData.setSaturation(tag.getFloat("foodSaturationLevel"));
        }
    }
}
