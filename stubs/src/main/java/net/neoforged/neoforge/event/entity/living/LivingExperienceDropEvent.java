// Stand-in for the host (NeoForge 1.21.1): the experience a dying entity drops
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingExperienceDropEvent extends LivingEvent implements ICancellableEvent {
	private int droppedExperience;

	public LivingExperienceDropEvent(LivingEntity entity, int droppedExperience) {
		super(entity);
		this.droppedExperience = droppedExperience;
	}

	public int getDroppedExperience() {
		return droppedExperience;
	}

	public void setDroppedExperience(int droppedExperience) {
		this.droppedExperience = droppedExperience;
	}
}
