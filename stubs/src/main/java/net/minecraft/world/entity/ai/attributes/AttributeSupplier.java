// Stand-in for the host (Minecraft 1.21.1): the default attributes of an entity type
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> defaults;

    private AttributeSupplier(Map<Holder<Attribute>, Double> defaults) {
        this.defaults = Map.copyOf(defaults);
    }

    public Map<Holder<Attribute>, Double> defaults() {
        return defaults;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> defaults = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double baseValue) {
            defaults.put(attribute, baseValue);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(defaults);
        }
    }
}
