// Stand-in for the host (Minecraft 1.21.1): a sprite by name (no texture is loaded).
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(String name) {
}
