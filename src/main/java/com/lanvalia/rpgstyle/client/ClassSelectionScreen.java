/*
 * A class picker on the shared panel. m_7856_ adds one button per playable class other than
 * ALCHEMIST, sorted by id, down the left page. renderPanelContents draws the title, each button's
 * icon and previewClass's details on the right page. Hovering a button changes the preview;
 * clicking sends the choice through ClientHooks and then calls m_7379_.
 */
package com.lanvalia.rpgstyle.client;

import com.lanvalia.rpgstyle.PlayerClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class ClassSelectionScreen extends AbstractClassPanelScreen {
	private static final int BUTTON_WIDTH = 160;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BUTTON_SPACING_Y = 26;
	private static final int ICON_SIZE = 16;

	private final List<ClassButtonEntry> classButtons = new ArrayList<>();
	private PlayerClass previewClass;

	public ClassSelectionScreen() {
		super(Component.m_237115_("screen.lanvalia.class_selection"));
		// Starts on the selected class only when that class would have a button here; otherwise it
		// starts on DRUID.
		this.previewClass = ClientPlayerState.getSelectedClass().isPlayable()
				&& ClientPlayerState.getSelectedClass() != PlayerClass.ALCHEMIST
						? ClientPlayerState.getSelectedClass()
						: PlayerClass.DRUID;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		// Cleared so that a repeat call to m_7856_ does not leave duplicate entries.
		this.classButtons.clear();
		int left = getPanelLeft();
		int top = getPanelTop();
		// These source-unit offsets match renderPanelContents, so the buttons line up under the
		// title. Rows are 26 unscaled pixels apart, so the third class sits at firstRowY + 52, and
		// buttons keep a fixed 160 by 20 size at any scale.
		int leftPageX = getLeftPageX(left) - sourceScale(88);
		int firstRowY = sourceY(top, 148);

		List<PlayerClass> selectableClasses = Arrays.stream(PlayerClass.values())
				.filter(PlayerClass::isPlayable)
				.filter(playerClass -> playerClass != PlayerClass.ALCHEMIST)
				.sorted(Comparator.comparing(PlayerClass::id))
				.toList();

		for (int index = 0; index < selectableClasses.size(); index++) {
			addClassButton(leftPageX, firstRowY + BUTTON_SPACING_Y * index,
					selectableClasses.get(index));
		}
	}

	private void addClassButton(int x, int y, PlayerClass playerClass) {
		Component label = playerClass.displayName();
		ItemStack icon = playerClass.icon();
		Button button = Button.m_253074_(label, ignored -> selectClass(playerClass))
				.m_252987_(x, y, BUTTON_WIDTH, BUTTON_HEIGHT)
				.m_253136_();
		this.classButtons.add(new ClassButtonEntry(this.m_142416_(button), icon, playerClass));
	}

	@Override
	protected void renderPanelContents(GuiGraphics guiGraphics, int mouseX, int mouseY,
			float partialTick, int left, int top) {
		int leftPageX = getLeftPageX(left) - sourceScale(88);
		int rightPageX = getRightPageX(left) - sourceScale(118);
		int pageWidth = getPageWidth() - sourceScale(148);

		guiGraphics.m_280614_(this.f_96547_, this.f_96539_, leftPageX,
				sourceY(top, 118), TITLE_COLOR, false);

		for (ClassButtonEntry entry : this.classButtons) {
			// The last hovered class stays as previewClass after the pointer leaves, until another
			// button is hovered or clicked.
			if (entry.button.m_198029_()) {
				previewClass = entry.playerClass;
			}
			// Icons are drawn after the inherited widgets, so they land on the button, 6 and 2
			// pixels from its corner.
			int iconX = entry.button.m_252754_() + 6;
			int iconY = entry.button.m_252907_() + 2;
			guiGraphics.m_280480_(entry.icon, iconX, iconY);
		}

		renderClassDetails(guiGraphics, rightPageX, sourceY(top, 132), pageWidth, this.previewClass);
	}

	@Override
	protected boolean shouldRenderCenteredTitle() {
		return false;
	}

	private void selectClass(PlayerClass playerClass) {
		ClientHooks.selectClass(playerClass);
		this.previewClass = playerClass;
		this.m_7379_();
	}

	private record ClassButtonEntry(Button button, ItemStack icon, PlayerClass playerClass) {}
}
