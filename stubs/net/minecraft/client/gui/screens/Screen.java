// Stand-in for Minecraft's screen: a title, its widgets, and input routed to them; init posts ScreenEvent.Init.Post.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    public int f_96543_;
    public int f_96544_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    protected final List<Renderable> f_169369_ = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { this.title = title; }

    /** Called by Minecraft.setScreen and on resize: sizes the screen and builds its widgets. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }

    protected void m_7856_() { }

    protected void m_232761_() {
        m_169413_();
        m_7856_();
        // Only Init.Post is posted; Forge also posts a cancellable Init.Pre before the widgets are
        // built.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::m_142416_));
    }

    protected void m_169413_() {
        f_169369_.clear();
        children.clear();
        focused = null;
    }

    protected <T extends GuiEventListener> T m_142416_(T widget) {
        if (widget instanceof Renderable r) f_169369_.add(r);
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> m_6702_() { return children; }

    public GuiEventListener getFocused() { return focused; }

    public void setFocused(GuiEventListener child) {
        if (focused != null && focused != child) focused.setFocused(false);
        focused = child;
        if (child != null) child.setFocused(true);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(f_169369_)) r.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                if (children.contains(child)) setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Escape always closes here; the game's screen closes only when its shouldCloseOnEsc check
        // allows it, and it also handles tab navigation.
        if (key == 256) {
            m_7379_();
            return true;
        }
        return focused != null && focused.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) { return focused != null && focused.charTyped(c, modifiers); }

    public void m_7379_() { f_96541_.m_91152_(null); }

    public void removed() { }

    public boolean m_7043_() { return true; }
}
