// Stand-in for Minecraft's PlayerSkinWidget: a placeholder that draws nothing.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerSkinWidget extends AbstractWidget {
    public PlayerSkinWidget(int x, int y, EntityModelSet models, Supplier<PlayerSkin> skin) {
        // This stub ignores models and skin, which Minecraft uses to draw the player model.
        super(x, y, 16, 16, Component.empty());
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
