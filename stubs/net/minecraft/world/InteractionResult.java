// Stand-in for Minecraft's interaction results.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * Vanilla also has CONSUME_PARTIAL, which this enum lacks.
     */
    SUCCESS, CONSUME, PASS, FAIL;

    public boolean m_19077_() { return this == SUCCESS || this == CONSUME; }
    public boolean consumesAction() { return m_19077_(); }
}
