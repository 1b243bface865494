// Stand-in for Forge's HUD overlay render event.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RenderGuiOverlayEvent extends Event {
    private final NamedGuiOverlay overlay;
    private final GuiGraphics graphics;

    public RenderGuiOverlayEvent(NamedGuiOverlay overlay, GuiGraphics graphics) {
        this.overlay = overlay;
        this.graphics = graphics;
    }

    public NamedGuiOverlay getOverlay() { return overlay; }
    public GuiGraphics getGuiGraphics() { return graphics; }

    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(NamedGuiOverlay overlay, GuiGraphics graphics) {
            super(overlay, graphics);
        }
    }
}
