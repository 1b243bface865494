// Stand-in for Minecraft's widget: position, size, message, active/visible flags; hover follows the mouse given to render.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected boolean hovered;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public int m_5711_() { return width; }
    public int m_93694_() { return height; }
    public Component getMessage() { return message; }
    public void m_93666_(Component value) { message = value; }
    public boolean m_274382_() { return f_93624_ && hovered; }
    public boolean m_198029_() { return m_274382_() || focused; }
    @Override public void setFocused(boolean value) { focused = value; }
    @Override public boolean isFocused() { return focused; }

    protected boolean isOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        hovered = isOver(mouseX, mouseY);
        m_87963_(g, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Unlike the game's widget, a successful left click plays no press sound here.
        if (!f_93623_ || !f_93624_ || button != 0 || !isOver(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) { }
}
