/*
 * Base for screens drawn on one scaled panel. A fixed region of a 1536 by 1024 texture is fit to
 * the window, and layout is written in that region's pixel units, which sourceX, sourceY and
 * sourceScale turn into screen pixels. m_7856_ sizes the panel. m_88315_ draws the panel, then the
 * inherited widgets, an optional centered title, and finally renderPanelContents from the
 * subclass. The text helpers return the next free y so callers can stack blocks.
 */
package com.lanvalia.rpgstyle.client;

import com.lanvalia.rpgstyle.PlayerClass;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public abstract class AbstractClassPanelScreen extends Screen {
	protected static final int TITLE_COLOR = 0x3B2412;
	protected static final int HEADER_COLOR = 0x4B2E16;
	protected static final int BODY_COLOR = 0x3D2A18;

	protected static final ResourceLocation BACKGROUND_TEXTURE =
			ResourceLocation.fromNamespaceAndPath("lanvalia",
					"textures/gui/class_selection.png");
	protected static final int TEXTURE_WIDTH = 1536;
	protected static final int TEXTURE_HEIGHT = 1024;
	/**
	 * The panel art is the SOURCE_WIDTH by SOURCE_HEIGHT rectangle at SOURCE_X, SOURCE_Y inside
	 * the TEXTURE_WIDTH by TEXTURE_HEIGHT image.
	 */
	protected static final int SOURCE_X = 160;
	protected static final int SOURCE_Y = 145;
	protected static final int SOURCE_WIDTH = 1216;
	protected static final int SOURCE_HEIGHT = 710;

	/**
	 * MAX_PANEL_WIDTH caps the width on large windows; PANEL_MARGIN is kept free on each side
	 * before fitting.
	 */
	protected static final int MAX_PANEL_WIDTH = 1020;
	protected static final int PANEL_MARGIN = 18;

	/**
	 * Set only by updatePanelDimensions and zero until m_7856_ runs, so every position getter and
	 * the scale depend on that call.
	 */
	private int panelRenderWidth;
	private int panelRenderHeight;

	protected AbstractClassPanelScreen(Component title) {
		super(title);
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		// Sizes are recomputed after super on each call, so they follow the current f_96543_ and
		// f_96544_.
		updatePanelDimensions();
	}

	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(guiGraphics);
		int left = getPanelLeft();
		int top = getPanelTop();
		float scale = getPanelScale();

		// The push and pop keep the translate and scale to the blit alone. The texture is drawn at
		// 0,0 in source units, so after scaling it covers panelRenderWidth pixels starting at
		// left, top.
		guiGraphics.m_280168_().m_85836_();
		guiGraphics.m_280168_().m_252880_(left, top, 0.0F);
		guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
		guiGraphics.m_280163_(BACKGROUND_TEXTURE, 0, 0,
				SOURCE_X, SOURCE_Y, SOURCE_WIDTH, SOURCE_HEIGHT,
				TEXTURE_WIDTH, TEXTURE_HEIGHT);
		guiGraphics.m_280168_().m_85849_();

		// Widgets and texts come after the panel so they appear over it; renderPanelContents runs
		// last and draws over everything else.
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
		if (shouldRenderCenteredTitle()) {
			guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2,
					sourceY(top, getTitleSourceY()), TITLE_COLOR);
		}
		renderPanelContents(guiGraphics, mouseX, mouseY, partialTick, left, top);
	}

	protected abstract void renderPanelContents(GuiGraphics guiGraphics, int mouseX, int mouseY,
			float partialTick, int left, int top);

	@Override
	public boolean m_7043_() {
		return false;
	}

	protected int getPanelLeft() {
		return (this.f_96543_ - getPanelRenderWidth()) / 2;
	}

	protected int getPanelTop() {
		return (this.f_96544_ - getPanelRenderHeight()) / 2;
	}

	protected int getPanelRenderWidth() {
		return this.panelRenderWidth;
	}

	protected int getPanelRenderHeight() {
		return this.panelRenderHeight;
	}

	/**
	 * Scale comes from the width only, and heights reuse it; for example, 760 / 1216 = 0.625.
	 */
	protected float getPanelScale() {
		return this.panelRenderWidth / (float) SOURCE_WIDTH;
	}

	protected int getPageGap() {
		return sourceScale(56);
	}

	protected int getLeftPageX(int left) {
		return sourceX(left, 245);
	}

	protected int getRightPageX(int left) {
		return sourceX(left, 844);
	}

	protected int getPageWidth() {
		return sourceScale(395);
	}

	/**
	 * Gives 182, which sourceY then scales like any other source-unit y.
	 */
	protected int getTitleSourceY() {
		return SOURCE_Y + 37;
	}

	protected boolean shouldRenderCenteredTitle() {
		return true;
	}

	/**
	 * At scale 0.625, sourceX(left, 245) gives left + 153 and sourceScale(395) gives 247.
	 */
	protected int sourceX(int left, int sourceX) {
		return left + Math.round(sourceX * getPanelScale());
	}

	protected int sourceY(int top, int sourceY) {
		return top + Math.round(sourceY * getPanelScale());
	}

	protected int sourceScale(int sourceSize) {
		return Math.round(sourceSize * getPanelScale());
	}

	/**
	 * Lines come from wrapping text to maxWidth and are placed 9 pixels apart. The returned y sits
	 * just below the last line, ready for the next block.
	 */
	protected int drawWrappedText(GuiGraphics guiGraphics, Component text, int x, int y,
			int maxWidth, int color) {
		int lineY = y;
		for (FormattedCharSequence line : this.f_96547_.m_92923_(text, maxWidth)) {
			guiGraphics.m_280649_(this.f_96547_, line, x, lineY, color, false);
			lineY += 9;
		}
		return lineY;
	}

	protected int renderClassSummary(GuiGraphics guiGraphics, int x, int y, int width,
			PlayerClass playerClass, boolean drawName) {
		int lineY = y;
		if (drawName) {
			guiGraphics.m_280614_(this.f_96547_, playerClass.displayName(), x, lineY,
					TITLE_COLOR, false);
			lineY += 12;
		}
		return drawWrappedText(guiGraphics, playerClass.description(), x, lineY, width, BODY_COLOR);
	}

	/**
	 * A header, then 10 pixels down each passive line indented by 4 within width - 4, with 1 extra
	 * pixel after each line.
	 */
	protected int renderPassives(GuiGraphics guiGraphics, int x, int y, int width,
			PlayerClass playerClass) {
		int lineY = y;
		guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.lanvalia.passives"),
				x, lineY, HEADER_COLOR, false);
		lineY += 10;
		for (Component passiveLine : playerClass.passiveLines()) {
			lineY = drawWrappedText(guiGraphics, passiveLine, x + 4, lineY, width - 4, BODY_COLOR);
			lineY += 1;
		}
		return lineY;
	}

	protected void renderClassDetails(GuiGraphics guiGraphics, int x, int y, int width,
			PlayerClass playerClass) {
		// The summary is the name plus 12 pixels, then the wrapped description; the passives start
		// 3 pixels below it.
		int nextY = renderClassSummary(guiGraphics, x, y, width, playerClass, true);
		renderPassives(guiGraphics, x, nextY + 3, width, playerClass);
	}

	protected void renderClassPassivesOnly(GuiGraphics guiGraphics, int x, int y, int width,
			PlayerClass playerClass) {
		guiGraphics.m_280614_(this.f_96547_, playerClass.displayName(), x, y, TITLE_COLOR, false);
		renderPassives(guiGraphics, x, y + 14, width, playerClass);
	}

	/**
	 * With f_96543_ 854 and f_96544_ 480, the available area is 818 by 444. widthScale is
	 * min(1020, 818) / 1216 ≈ 0.673 and heightScale is 444 / 710 ≈ 0.625, so height limits and the
	 * panel is 760 by 444. The floors of 320, 240, 320 and 256 apply at any window size.
	 */
	private void updatePanelDimensions() {
		int availableWidth = Math.max(320, this.f_96543_ - PANEL_MARGIN * 2);
		int availableHeight = Math.max(240, this.f_96544_ - PANEL_MARGIN * 2);
		float widthScale = Math.min(MAX_PANEL_WIDTH, availableWidth) / (float) SOURCE_WIDTH;
		float heightScale = availableHeight / (float) SOURCE_HEIGHT;
		float scale = Math.min(widthScale, heightScale);
		this.panelRenderWidth = Math.max(320, Math.round(SOURCE_WIDTH * scale));
		this.panelRenderHeight = Math.max(256, Math.round(SOURCE_HEIGHT * scale));
	}
}
