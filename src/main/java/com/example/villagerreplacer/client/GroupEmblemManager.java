/*
 * Client-side store for the group emblem image. chooseImage opens a native file picker off the
 * main thread, save crops and scales the chosen PNG to 64×64 and writes it under the config folder
 * named by the local player's UUID, and texture uploads that file once as a dynamic texture and
 * caches its location. Saving clears the cache so the next texture call reads the new image.
 */
package com.example.villagerreplacer.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public final class GroupEmblemManager {
    private static ResourceLocation texture;

    private GroupEmblemManager() {}
    private static Path file() {
        // Uses "local" in place of the UUID when no player is loaded, so a choice made outside a
        // world goes to one shared file.
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        return FMLPaths.CONFIGDIR.get().resolve("villager_replacer/group_emblems/" + (p == null ? "local" : p.m_20148_()) + ".png");
    }
    public static boolean hasEmblem() { return Files.isRegularFile(file()); }
    public static void chooseImage(Runnable done) {
        // The dialog blocks until closed, so it runs on its own thread and hands results back
        // through execute onto the client thread.
        new Thread(() -> { try {
            final String selected;
            // The PNG filter string lives on the memory stack, which is freed when this block
            // ends, after the dialog has returned.
            try (MemoryStack stack = MemoryStack.stackPush()) { PointerBuffer filters = stack.mallocPointer(1); filters.put(stack.UTF8("*.png")).flip(); selected = TinyFileDialogs.tinyfd_openFileDialog("Choose Group Emblem PNG", "", filters, "PNG image", false); }
            // A cancelled dialog yields null, so nothing is saved and done is never run.
            if (selected == null || selected.isBlank()) return;
            save(Path.of(selected)); Minecraft.m_91087_().execute(done);
        } catch (Throwable error) { Minecraft.m_91087_().execute(() -> { LocalPlayer p = Minecraft.m_91087_().f_91074_; if (p != null) p.m_5661_(Component.m_237113_("Could not open that PNG: " + error.getClass().getSimpleName()), true); }); } }, "Group emblem picker").start();
    }
    /** Crops the chosen PNG to the emblem and stores it as this player's emblem file. */
    public static void save(Path selected) throws java.io.IOException {
        try (NativeImage image = NativeImage.m_85058_(Files.newInputStream(selected))) {
            // Center-crop to a square and resample to 64x64
            int side = Math.min(image.m_84982_(), image.m_85084_()); int ox = (image.m_84982_()-side)/2; int oy = (image.m_85084_()-side)/2;
            NativeImage square = new NativeImage(64,64,true);
            // Each output pixel takes the nearest source pixel at ox+x*side/64; with side 100 and
            // ox 50, x=63 reads column 148.
            for (int y=0;y<64;y++) for (int x=0;x<64;x++) square.m_84988_(x,y,image.m_84985_(ox+x*side/64, oy+y*side/64));
            // The folder is created before writing; afterwards the cached texture is cleared so
            // texture reloads the new file.
            Files.createDirectories(file().getParent()); square.m_85066_(file()); square.close();
        } texture = null;
    }
    public static ResourceLocation texture() {
        // The file is checked on every call, so deleting it hides the emblem even when a texture
        // is cached.
        if (!hasEmblem()) return null;
        if (texture != null) return texture;
        // Registers under one fixed name, so only one emblem texture exists at a time; a read
        // failure returns null and leaves the cache empty, so the next call tries again.
        try (java.io.InputStream in = Files.newInputStream(file())) { NativeImage image = NativeImage.m_85058_(in); texture = Minecraft.m_91087_().m_91097_().m_118490_("villager_replacer_group_emblem", new DynamicTexture(image)); return texture; }
        catch (Exception ignored) { return null; }
    }
}
