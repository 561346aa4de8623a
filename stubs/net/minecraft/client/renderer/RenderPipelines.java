// Stand-in for Minecraft's RenderPipelines: a placeholder (nothing is rendered).
package net.minecraft.client.renderer;

public final class RenderPipelines {
    public static final Object GUI_TEXTURED = "gui_textured";

    private RenderPipelines() {
    }
}
