// Stand-in for Minecraft's button: a click (or onPress) runs its action; drawing shows its message.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractWidget {
    public static final CreateNarration f_252438_ = text -> text.get();

    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void onPress() { onPress.onPress(this); }

    @Override public void onClick(double mouseX, double mouseY) { onPress(); }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Enter, space and keypad enter press the button, as in the game, but no click sound plays
        // here.
        if (!f_93623_ || !f_93624_ || (key != 257 && key != 32 && key != 335)) return false;
        onPress();
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The game's button draws a textured sprite and its label here, but this stub records only
        // a fill colour (0xFF555555 when active, 0xFF2A2A2A when not) and the centred message.
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + width, m_252907_() + height, f_93623_ ? 0xFF555555 : 0xFF2A2A2A);
        g.m_280137_(Minecraft.m_91087_().f_91062_, getMessage().getString(), m_252754_() + width / 2, m_252907_() + (height - 8) / 2, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> text);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() { return new Button(x, y, width, height, message, onPress, f_252438_); }
    }
}
