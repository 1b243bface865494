// Stand-in for Minecraft's GL state names: the blend factors.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor { ONE, ZERO, SRC_ALPHA, ONE_MINUS_SRC_ALPHA }

    public enum DestFactor { ONE, ZERO, SRC_ALPHA, ONE_MINUS_SRC_ALPHA }
}
