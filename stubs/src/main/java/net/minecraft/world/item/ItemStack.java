// Stand-in for the host (Minecraft 1.21.1): a count of one item with its own data components.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagFiles;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());
	/**
	 * Sends the NBT from save, so it drops the same components and accepts empty stacks, which
	 * vanilla's STREAM_CODEC rejects.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
			(buf, stack) -> buf.writeNbt(stack.save(buf.registryAccess())),
			buf -> parseOptional(buf.registryAccess(), buf.readNbt()));

	private final Item item;
	private int count;
	private final Map<DataComponentType<?>, Object> components;

	public ItemStack(ItemLike item) {
		this(item, 1);
	}

	public ItemStack(ItemLike item, int count) {
		this(item == null ? null : item.asItem(), count, item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(item.asItem().getDefaultComponents()));
	}

	private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
		this.item = item;
		this.count = count;
		this.components = components;
	}

	public boolean isEmpty() {
		return this == EMPTY || item == null || item == Items.AIR || count <= 0;
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public boolean is(Item other) {
		return getItem() == other;
	}

	public boolean is(TagKey<Item> tag) {
		return !isEmpty() && TagFiles.contains(tag, BuiltInRegistries.ITEM.getKey(getItem()));
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void grow(int amount) {
		setCount(count + amount);
	}

	public void shrink(int amount) {
		grow(-amount);
	}

	/**
	 * Reads the item's field, whereas vanilla reads the stack's MAX_STACK_SIZE component, so one
	 * stack cannot override it here.
	 */
	public int getMaxStackSize() {
		return getItem().getDefaultMaxStackSize();
	}

	public ItemStack copy() {
		return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components));
	}

	public ItemStack copyWithCount(int count) {
		ItemStack copy = copy();
		if (!copy.isEmpty())
			copy.setCount(count);
		return copy;
	}

	public ItemStack split(int amount) {
		int taken = Math.min(amount, getCount());
		ItemStack part = copyWithCount(taken);
		shrink(taken);
		return part;
	}

	// ---- data components ----

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<? extends T> type) {
		return (T) components.get(type);
	}

	public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
		T value = get(type);
		return value != null ? value : defaultValue;
	}

	public boolean has(DataComponentType<?> type) {
		return components.containsKey(type);
	}

	@SuppressWarnings("unchecked")
	public <T> T set(DataComponentType<? super T> type, T value) {
		if (isEmpty())
			return null;
		return (T) (value == null ? components.remove(type) : components.put(type, value));
	}

	@SuppressWarnings("unchecked")
	public <T> T remove(DataComponentType<? extends T> type) {
		return (T) components.remove(type);
	}

	public static boolean isSameItem(ItemStack a, ItemStack b) {
		return a.getItem() == b.getItem();
	}

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components));
	}

	/**
	 * Ignores any custom name component; vanilla shows that first.
	 */
	public Component getHoverName() {
		return Component.translatable(getItem().getDescriptionId());
	}

	// ---- saving: id, count and the components whose values are plain data ----

	public Tag save(HolderLookup.Provider registries) {
		// Writes every component, defaults included, and keeps only custom-data, integer, boolean
		// and string values, where vanilla writes the full patch against the item's defaults; an
		// empty stack is written as air with count 0 rather than throwing as in vanilla.
		CompoundTag tag = new CompoundTag();
		tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
		tag.putInt("count", getCount());
		CompoundTag saved = new CompoundTag();
		for (Map.Entry<DataComponentType<?>, Object> entry : components.entrySet()) {
			ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey());
			if (id == null)
				continue;
			Object value = entry.getValue();
			if (value instanceof CustomData data)
				saved.put(id.toString(), data.copyTag());
			else if (value instanceof Integer i)
				saved.putInt(id.toString(), i);
			else if (value instanceof Boolean b)
				saved.putBoolean(id.toString(), b);
			else if (value instanceof String s)
				saved.putString(id.toString(), s);
		}
		if (!saved.isEmpty())
			tag.put("components", saved);
		return tag;
	}

	public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
		if (tag.isEmpty() || tag.getInt("count") <= 0)
			return EMPTY;
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
		ItemStack stack = new ItemStack(item, tag.getInt("count"));
		CompoundTag saved = tag.getCompound("components");
		for (String key : saved.getAllKeys()) {
			DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(key));
			if (type == null)
				continue;
			Object value = switch (saved.getTagType(key)) {
				case Tag.TAG_COMPOUND -> CustomData.of(saved.getCompound(key));
				case Tag.TAG_INT -> saved.getInt(key);
				case Tag.TAG_BYTE -> saved.getBoolean(key);
				case Tag.TAG_STRING -> saved.getString(key);
				default -> null;
			};
			if (value != null)
				stack.components.put(type, value);
		}
		return stack;
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem();
	}
}
