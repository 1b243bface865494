// Stand-in for Forge's screen events: after a screen builds its widgets, and after it is drawn.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public static class Init extends ScreenEvent {
        public Init(Screen screen) { super(screen); }

        public static class Post extends Init {
            private final Consumer<GuiEventListener> add;

            public Post(Screen screen, Consumer<GuiEventListener> add) {
                super(screen);
                this.add = add;
            }

            public void addListener(GuiEventListener listener) { add.accept(listener); }
        }
    }

    /**
     * Carries no mouse position or partial tick, which Forge's render event also provides.
     */
    public static class Render extends ScreenEvent {
        private final GuiGraphics graphics;

        public Render(Screen screen, GuiGraphics graphics) {
            super(screen);
            this.graphics = graphics;
        }

        public GuiGraphics getGuiGraphics() { return graphics; }

        public static class Post extends Render {
            public Post(Screen screen, GuiGraphics graphics) { super(screen, graphics); }
        }
    }
}
