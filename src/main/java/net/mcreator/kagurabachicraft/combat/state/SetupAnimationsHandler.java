/*
 * Links a network payload to the playerAnimator library on the client. At client setup each
 * player's animation stack gets a ModifierLayer, stored under kagurabachi_craft:player_animation.
 * KagurabachiCraftModAnimationMessage carries an animation name, a target entity id and an
 * override flag. Its clientbound handler finds the target player and calls setAnimationClientside,
 * which fetches that stored layer and swaps in the named animation. A player without the layer is
 * left unchanged.
 */
package net.mcreator.kagurabachicraft.combat.state;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.core.KagurabachiCraftMod;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "kagurabachi_craft", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class SetupAnimationsHandler {
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Runs for each player when the library builds their animation stack. The new layer goes
        // in at priority 69.
        PlayerAnimationAccess.REGISTER_ANIMATION_EVENT.register((player, animationStack) -> {
            ModifierLayer<IAnimation> modifierLayer = new ModifierLayer<>();
            animationStack.addAnimLayer(69, modifierLayer);
            // This key must match the one read back in setAnimationClientside, or the layer lookup
            // returns null.
            PlayerAnimationAccess.getPlayerAssociatedData(player)
                    .set(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "player_animation"), modifierLayer);
        });
    }

    public static void execute() {
        execute(null);
    }

    private static void execute(@Nullable Event event) {
    }

    public record KagurabachiCraftModAnimationMessage(String animation, int target, boolean override) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<KagurabachiCraftModAnimationMessage> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "setup_animations"));
        /**
         * The encoder and decoder must keep the same field order: string, int, boolean.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, KagurabachiCraftModAnimationMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, KagurabachiCraftModAnimationMessage message) -> {
            buffer.writeUtf(message.animation);
            buffer.writeInt(message.target);
            buffer.writeBoolean(message.override);
        }, (RegistryFriendlyByteBuf buffer) -> new KagurabachiCraftModAnimationMessage(buffer.readUtf(), buffer.readInt(), buffer.readBoolean()));

        @Override
        public Type<KagurabachiCraftModAnimationMessage> type() {
            return TYPE;
        }

        public static void handleData(final KagurabachiCraftModAnimationMessage message, final IPayloadContext context) {
            // Only clientbound messages are acted on. Serverbound ones are dropped without any
            // effect.
            if (context.flow() == PacketFlow.CLIENTBOUND) {
                // The work is queued onto the main thread, since it touches the level and its
                // entities.
                context.enqueueWork(() -> {
                    Level level = context.player().level();
                    // The id must name a Player. Otherwise the cast throws and the exceptionally
                    // branch disconnects the connection.
                    if (level.getEntity(message.target) != null) {
                        Player entity = (Player) level.getEntity(message.target);
                        setAnimationClientside(entity, message.animation, message.override);
                    }
                }).exceptionally(e -> {
                    // Any exception in the queued work ends the connection, using that exception's
                    // message as the reason.
                    context.connection().disconnect(Component.literal(e.getMessage()));
                    return null;
                });
            }
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static void setAnimationClientside(Player player, String anim, boolean override) {
        // Only client-side players carry the associated animation data.
        if (player instanceof AbstractClientPlayer playerClient) {
            ModifierLayer<IAnimation> animation = (ModifierLayer<IAnimation>) PlayerAnimationAccess.getPlayerAssociatedData(playerClient)
                    .get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "player_animation"));

            // Diagnostic logging is emitted for this single animation name only.
            if ("fortnite_dance".equals(anim)) {
                KagurabachiCraftMod.LOGGER.info("[Dance] client animation request: target={}, override={}, layerPresent={}, layerActive={}",
                        playerClient.getGameProfile().getName(), override, animation != null, animation != null && animation.isActive());
            }

            if (animation == null) {
                return;
            }
            // Without override, a new animation starts only when the layer is idle, so a running
            // one is never cut short.
            if (override || !animation.isActive()) {
                // The name is looked up under the kagurabachi_craft namespace. An unknown name
                // returns null and nothing changes.
                IPlayable animResource = PlayerAnimationRegistry.getAnimation(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", anim));
                if ("fortnite_dance".equals(anim)) {
                    KagurabachiCraftMod.LOGGER.info("[Dance] registry lookup kagurabachi_craft:{} -> {}", anim, animResource != null ? "found" : "missing");
                }
                if (animResource != null) {
                    // A fade of length 0 makes the switch immediate. First-person view shows the
                    // third-person model with the right arm visible and the left-hand item hidden.
                    animation.replaceAnimationWithFade(
                            AbstractFadeModifier.functionalFadeIn(0, (_modelName, _type, value) -> value),
                            animResource.playAnimation()
                                    .setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL)
                                    .setFirstPersonConfiguration(new FirstPersonConfiguration().setShowRightArm(true).setShowLeftItem(false)));
                    if ("fortnite_dance".equals(anim)) {
                        KagurabachiCraftMod.LOGGER.info("[Dance] client animation applied");
                    }
                }
            }
        } else if ("fortnite_dance".equals(anim)) {
            KagurabachiCraftMod.LOGGER.warn("[Dance] client animation ignored: target is not AbstractClientPlayer ({})",
                    player != null ? player.getClass().getName() : "null");
        }
    }
}
