/*
 * Draws the class info panel: an XP bar, the current class header, columns of active, passive and
 * subclass-passive feature slots, a detail page for one feature, a row of augment toggles and one
 * button that opens subclass choice, levels up or spends XP. Each frame reads live player data
 * from ClientPlayerState and the static catalogs rather than caching it. The only state kept
 * between frames is the selected feature and two TextScrollState objects, whose hit areas are
 * recorded during rendering and then used by mouse scrolling. Augment clicks rebuild the same row
 * layout used for drawing, so hit testing matches what is on screen.
 */
package com.lanvalia.rpgstyle.client;

import com.lanvalia.rpgstyle.ClassAbilitySystem;
import com.lanvalia.rpgstyle.ClassAugmentCatalog;
import com.lanvalia.rpgstyle.ClassAugmentOption;
import com.lanvalia.rpgstyle.ClassFeatureCatalog;
import com.lanvalia.rpgstyle.ClassSubclassCatalog;
import com.lanvalia.rpgstyle.ClassSubclassOption;
import com.lanvalia.rpgstyle.PlayerClass;
import com.lanvalia.rpgstyle.PlayerClassState;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class ClassInfoScreen extends AbstractClassPanelScreen {
    /**
     * Feature slot edge length before sourceScale; also shifts leftPageX left by one slot so the
     * layout starts one slot width before the page edge.
     */
    private static final int SLOT_SIZE = 42;
    private static final int SLOT_SPACING = 10;
    private static final int SLOT_COLUMN_GAP = 18;
    /**
     * Scaled gap kept between the passives text column and the active slot column when the text
     * width is computed.
     */
    private static final int PASSIVE_PANEL_GAP = 16;
    private static final int PASSIVE_LIST_Y_OFFSET = 0;
    /**
     * Number of rows reserved for base passives; subclass passive slots are drawn starting at this
     * row index in the passive column.
     */
    private static final int BASE_PASSIVE_SLOT_COUNT = 3;
    private static final int AUGMENT_SLOT_SIZE = 22;
    private static final int AUGMENT_SLOT_SPACING = 18;
    /**
     * The button width is not scaled, and getAugmentRowLayout centers the augment row on half of
     * it (74).
     */
    private static final int CLASS_LEVEL_BUTTON_WIDTH = 148;
    private static final int CLASS_LEVEL_BUTTON_HEIGHT = 20;
    /**
     * Source-space Y of the augment row, converted per frame by sourceY.
     */
    private static final int AUGMENT_ROW_Y = 548;
    /**
     * Source-space bottom edge of the scrolling feature description.
     */
    private static final int DESCRIPTION_BOTTOM_Y = 620;

    /**
     * Null until m_7856_ builds it; updateClassLevelButton checks for this.
     */
    private Button classLevelButton;
    /**
     * Feature shown on the detail page; it stays selected after the mouse leaves its slot and is
     * cleared only when the class or subclass changes.
     */
    private ClassFeatureCatalog.ClassFeature selectedFeature;
    private PlayerClass selectedFeatureClass;
    /**
     * Starts empty so the first comparison against the current subclass id never hits a null
     * receiver.
     */
    private String selectedFeatureSubclass = "";
    /**
     * Scroll position for the feature description on the right page.
     */
    private final TextScrollState descriptionScroll = new TextScrollState();
    /**
     * Scroll position for the innate passives text on the left page.
     */
    private final TextScrollState innateScroll = new TextScrollState();

    public ClassInfoScreen() {
        super(Component.m_237115_("screen.lanvalia.class_info"));
    }

    @Override
    protected void m_7856_() {
        // Zeroing maxScroll stops mouse scrolling on the description until the next render
        // measures the text; the line position itself is kept.
        super.m_7856_();
        this.descriptionScroll.maxScroll = 0;
        this.innateScroll.maxScroll = 0;
        int left = this.getPanelLeft();
        int top = this.getPanelTop();
        // Same left-page anchor computed in renderPanelContents and handleAugmentClick; all three
        // must stay in step or clicks and drawing drift apart.
        int leftPageX = this.getLeftPageX(left) - this.sourceScale(SLOT_SIZE);
        int classLevelControlsX = leftPageX - this.sourceScale(28);
        // The button sits at classLevelControlsX, the same X the augment row is centered on, with
        // its press routed to onClassLevelButtonPressed.
        this.classLevelButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), ignored -> this.onClassLevelButtonPressed()).m_252987_(classLevelControlsX, this.sourceY(top, 590), CLASS_LEVEL_BUTTON_WIDTH, CLASS_LEVEL_BUTTON_HEIGHT).m_253136_());
        // Sets the initial label and enabled flag so the button is correct before the first
        // m_86600_ call.
        this.updateClassLevelButton();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Refreshes the button label and enabled flag on each call so they follow XP, level and
        // subclass changes pushed to ClientPlayerState.
        this.updateClassLevelButton();
    }

    @Override
    protected void renderPanelContents(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, int left, int top) {
        PlayerClass playerClass = ClientPlayerState.getSelectedClass();
        int classLevel = ClientPlayerState.getClassLevel();
        // Recomputes the shared anchors each frame because panel position and scale can change
        // between frames.
        int leftPageX = this.getLeftPageX(left) - this.sourceScale(SLOT_SIZE);
        int classLevelControlsX = leftPageX - this.sourceScale(28);
        int rightPageX = this.getRightPageX(left) - this.sourceScale(128);
        int leftPageWidth = this.getPageWidth() - this.sourceScale(56);
        int rightPageWidth = this.getPageWidth() - this.sourceScale(48);
        int panelCenterX = left + this.getPanelRenderWidth() / 2;
        FeatureSlotLayout slotLayout = this.getFeatureSlotLayout(leftPageX, leftPageWidth, top);
        AugmentRowLayout augmentLayout = this.getAugmentRowLayout(classLevelControlsX, top, playerClass);
        this.renderXpBar(guiGraphics, panelCenterX, top);
        // Augment hover is captured now but its tooltip is drawn last so it appears above the rest
        // of the panel.
        AugmentHoverState hoveredAugment = this.renderAugmentRow(guiGraphics, mouseX, mouseY, augmentLayout);
        int classHeaderIconX = leftPageX;
        int classHeaderTextX = classHeaderIconX + this.sourceScale(22);
        guiGraphics.m_280614_(this.f_96547_, f_96539_, leftPageX, this.sourceY(top, 118), TITLE_COLOR, false);
        guiGraphics.m_280480_(playerClass.icon(), classHeaderIconX, this.sourceY(top, 148));
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.lanvalia.current_class_label"), classHeaderTextX, this.sourceY(top, 152), HEADER_COLOR, false);
        guiGraphics.m_280614_(this.f_96547_, playerClass.displayName(), classHeaderTextX, this.sourceY(top, 172), TITLE_COLOR, false);
        // The passives text starts at the top of the slot columns and is at least 120 scaled units
        // wide, otherwise wide enough to stop PASSIVE_PANEL_GAP short of the active slot column;
        // its bottom stops 8 above the subclass status line.
        this.renderInnatePassives(guiGraphics, classLevelControlsX, slotLayout.greenStartY() + this.sourceScale(PASSIVE_LIST_Y_OFFSET), Math.max(this.sourceScale(120), slotLayout.greyX() - classLevelControlsX - this.sourceScale(PASSIVE_PANEL_GAP)), this.sourceY(top, 500) - 8, playerClass);
        // Returns the selected feature, not only a hovered one, so the detail page always has
        // something to show.
        ClassFeatureCatalog.ClassFeature hoveredFeature = this.renderFeatureSlots(guiGraphics, slotLayout, mouseX, mouseY, playerClass, classLevel);
        this.renderSubclassStatus(guiGraphics, playerClass, classLevel, classLevelControlsX, this.sourceY(top, 500), leftPageWidth);
        this.renderFeatureDetails(guiGraphics, rightPageX, this.sourceY(top, 152), rightPageWidth, playerClass, hoveredFeature, classLevel);
        if (hoveredAugment != null) {
            // Drawn after all other content so the tooltip overlaps slots and text.
            guiGraphics.m_280677_(this.f_96547_, this.getAugmentTooltipLines(hoveredAugment.option(), hoveredAugment.active(), hoveredAugment.tokensUsed(), hoveredAugment.tokenCount()), Optional.empty(), mouseX, mouseY);
        }
    }

    /**
     * Shows the class's passive lines as one scrollable block under a header, indented 4 units
     * from the header.
     */
    private void renderInnatePassives(GuiGraphics guiGraphics, int x, int y, int width, int bottom, PlayerClass playerClass) {
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.lanvalia.passives"), x, y, HEADER_COLOR, false);
        MutableComponent text = Component.m_237119_();
        for (Component passive : playerClass.passiveLines()) {
            // Puts a newline only between passives, never before the first one.
            if (!text.m_7360_().isEmpty()) {
                text.m_130946_("\n");
            }
            text.m_7220_(passive);
        }
        // The key pairs the class id with the joined text, so switching class or changing the
        // passive text returns the view to the top, while an unchanged key keeps the position
        // across frames.
        this.innateScroll.resetFor(playerClass.id() + ":" + text.getString());
        this.renderScrollableText(guiGraphics, text, x + 4, y + this.f_96547_.f_92710_ + 1, width - 4, bottom, this.innateScroll);
    }

    private void renderSubclassStatus(GuiGraphics guiGraphics, PlayerClass playerClass, int classLevel, int x, int y, int width) {
        // Nothing is shown below the subclass unlock level or for a class without subclass
        // options.
        if (classLevel < PlayerClassState.SUBCLASS_UNLOCK_LEVEL || !ClassSubclassCatalog.hasOptions(playerClass)) {
            return;
        }
        ClassSubclassOption subclass = ClassSubclassCatalog.getOption(playerClass, ClientPlayerState.getSelectedSubclassId());
        // A subclass id that matches no option is reported as unselected, the same as having no
        // subclass.
        Component text = subclass == null ? Component.m_237115_("screen.lanvalia.subclass.unselected") : Component.m_237110_("screen.lanvalia.subclass.selected", new Object[]{subclass.displayName()});
        this.drawWrappedText(guiGraphics, text, x, y, width, BODY_COLOR);
    }

    /**
     * Draws three slot groups and returns the feature for the detail page: the hovered slot if
     * any, otherwise the sticky selection, otherwise a default from getDefaultFeature.
     */
    private ClassFeatureCatalog.ClassFeature renderFeatureSlots(GuiGraphics guiGraphics, FeatureSlotLayout layout, int mouseX, int mouseY, PlayerClass playerClass, int classLevel) {
        List<ClassFeatureCatalog.ClassFeature> activeFeatures = ClassFeatureCatalog.getActiveFeatures(playerClass);
        List<ClassFeatureCatalog.ClassFeature> passiveFeatures = ClassFeatureCatalog.getPassiveFeatures(playerClass);
        List<ClassFeatureCatalog.ClassFeature> subclassPassiveFeatures = ClassFeatureCatalog.getSubclassPassiveFeatures(playerClass, ClientPlayerState.getSelectedSubclassId());
        ClassFeatureCatalog.ClassFeature hoveredFeature = null;
        // Loops over ACTIVE_SKILL_COUNT, not the list size, so activeFeatures must hold at least
        // that many entries or get throws.
        for (int index = 0; index < ClassAbilitySystem.ACTIVE_SKILL_COUNT; ++index) {
            int slotY = layout.slotsTopY() + index * (layout.scaledSlotSize() + layout.scaledSlotSpacing());
            ClassFeatureCatalog.ClassFeature feature = activeFeatures.get(index);
            boolean hovered = this.isMouseOverSlot(mouseX, mouseY, layout.greyX(), slotY, layout.scaledSlotSize());
            // Each of the three groups passes its own fill, shadow and highlight colors so the
            // groups are visually distinct.
            this.renderSlot(guiGraphics, layout.greyX(), slotY, layout.scaledSlotSize(), -8750470, -12237499, -2894893, feature, classLevel, hovered);
            if (!hovered) continue;
            hoveredFeature = feature;
        }
        for (int index = 0; index < passiveFeatures.size(); ++index) {
            // Base passives fill the second column from row 0 downward.
            int slotY = layout.greenStartY() + index * (layout.scaledSlotSize() + layout.scaledSlotSpacing());
            ClassFeatureCatalog.ClassFeature feature = passiveFeatures.get(index);
            boolean hovered = this.isMouseOverSlot(mouseX, mouseY, layout.greenX(), slotY, layout.scaledSlotSize());
            this.renderSlot(guiGraphics, layout.greenX(), slotY, layout.scaledSlotSize(), -11694269, -13673686, -5646182, feature, classLevel, hovered);
            if (!hovered) continue;
            hoveredFeature = feature;
        }
        for (int index = 0; index < subclassPassiveFeatures.size(); ++index) {
            // Subclass passives begin at row BASE_PASSIVE_SLOT_COUNT, for example row 3 for the
            // first one, below three base passive rows in the same column.
            int slotY = layout.greenStartY() + (BASE_PASSIVE_SLOT_COUNT + index) * (layout.scaledSlotSize() + layout.scaledSlotSpacing());
            ClassFeatureCatalog.ClassFeature feature = subclassPassiveFeatures.get(index);
            boolean hovered = this.isMouseOverSlot(mouseX, mouseY, layout.greenX(), slotY, layout.scaledSlotSize());
            this.renderSlot(guiGraphics, layout.greenX(), slotY, layout.scaledSlotSize(), -11833690, -13876121, -4663809, feature, classLevel, hovered);
            if (!hovered) continue;
            hoveredFeature = feature;
        }
        String subclassId = ClientPlayerState.getSelectedSubclassId();
        // A class or subclass change clears the sticky selection so a feature from the previous
        // build is never shown.
        if (this.selectedFeatureClass != playerClass || !this.selectedFeatureSubclass.equals(subclassId)) {
            this.selectedFeature = null;
            this.selectedFeatureClass = playerClass;
            this.selectedFeatureSubclass = subclassId;
        }
        // Hover always wins; with no hover the previous selection stays, and only an empty
        // selection falls back to the default.
        if (hoveredFeature != null) {
            this.selectedFeature = hoveredFeature;
        } else if (this.selectedFeature == null) {
            this.selectedFeature = this.getDefaultFeature(activeFeatures, passiveFeatures, subclassPassiveFeatures, classLevel);
        }
        return this.selectedFeature;
    }

    /**
     * Paints a layered square: dark border, shadow inset by 1, fill inset by 2, highlight strips
     * on the top and left, and translucent strips on the right and bottom.
     */
    private void renderSlot(GuiGraphics guiGraphics, int x, int y, int size, int fillColor, int shadowColor, int highlightColor, ClassFeatureCatalog.ClassFeature feature, int classLevel, boolean hovered) {
        guiGraphics.m_280509_(x, y, x + size, y + size, -15265526);
        guiGraphics.m_280509_(x + 1, y + 1, x + size - 1, y + size - 1, shadowColor);
        guiGraphics.m_280509_(x + 2, y + 2, x + size - 2, y + size - 2, fillColor);
        guiGraphics.m_280509_(x + 2, y + 2, x + size - 2, y + 4, highlightColor);
        guiGraphics.m_280509_(x + 2, y + 2, x + 4, y + size - 2, highlightColor);
        guiGraphics.m_280509_(x + size - 4, y + 3, x + size - 2, y + size - 2, 1713442568);
        guiGraphics.m_280509_(x + 3, y + size - 4, x + size - 2, y + size - 2, 1713442568);
        // Icons are drawn only for unlocked features with a non-empty icon; locked slots show
        // their unlock level instead.
        if (feature.isUnlocked(classLevel) && !feature.icon().m_41619_()) {
            // Centers the 16-unit icon; for a 42-unit slot the offset is (42 - 16) / 2 = 13.
            int iconX = x + (size - 16) / 2;
            int iconY = y + (size - 16) / 2;
            guiGraphics.m_280480_(feature.icon(), iconX, iconY);
        }
        if (!feature.isUnlocked(classLevel)) {
            // Dark overlay over the slot interior marks the feature as locked before the unlock
            // level is written on top.
            guiGraphics.m_280509_(x + 2, y + 2, x + size - 2, y + size - 2, -1728053248);
            String unlockLevel = Integer.toString(feature.unlockLevel());
            // The unlock level is drawn at the slot center, raised 4 units to sit about half a
            // text line above the midpoint.
            guiGraphics.m_280137_(this.f_96547_, unlockLevel, x + size / 2, y + size / 2 - 4, -792632);
        }
        if (hovered) {
            // Four one-unit strips form the hover outline along the slot edges.
            guiGraphics.m_280509_(x, y, x + size, y + 1, -662106);
            guiGraphics.m_280509_(x, y + size - 1, x + size, y + size, -662106);
            guiGraphics.m_280509_(x, y, x + 1, y + size, -662106);
            guiGraphics.m_280509_(x + size - 1, y, x + size, y + size, -662106);
        }
    }

    /**
     * Lays out name, type, unlock level, optional cooldown and energy cost, and lock status with
     * fixed line steps, then gives the rest of the page down to DESCRIPTION_BOTTOM_Y to the
     * scrolling description.
     */
    private void renderFeatureDetails(GuiGraphics guiGraphics, int x, int y, int width, PlayerClass playerClass, ClassFeatureCatalog.ClassFeature feature, int classLevel) {
        int lineY = y;
        guiGraphics.m_280614_(this.f_96547_, feature.name(), x, lineY, TITLE_COLOR, false);
        lineY += 14;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_(feature.type() == ClassFeatureCatalog.FeatureType.ACTIVE ? "screen.lanvalia.feature.type.active" : "screen.lanvalia.feature.type.passive"), x, lineY, HEADER_COLOR, false);
        lineY += 12;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("screen.lanvalia.feature.unlock_level", new Object[]{feature.unlockLevel()}), x, lineY, BODY_COLOR, false);
        lineY += 10;
        // Cooldown and energy lines appear only when the feature defines them, so later lines move
        // up when either is null.
        if (feature.cooldownSeconds() != null) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("screen.lanvalia.feature.cooldown", new Object[]{feature.cooldownSeconds()}), x, lineY, BODY_COLOR, false);
            lineY += 10;
        }
        if (feature.energyCost() != null) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("screen.lanvalia.feature.energy_cost", new Object[]{feature.energyCost()}), x, lineY, BODY_COLOR, false);
            lineY += 10;
        }
        // Unlocked status uses its own color; locked status uses BODY_COLOR.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_(feature.isUnlocked(classLevel) ? "screen.lanvalia.feature.status_unlocked" : "screen.lanvalia.feature.status_locked"), x, lineY, feature.isUnlocked(classLevel) ? -13542113 : BODY_COLOR, false);
        lineY += 14;
        Component description = ClassFeatureCatalog.getFeatureDescription(playerClass, feature, classLevel);
        // The key includes the description text, so a level change that rewrites the description
        // resets the scroll to the top.
        String scrollKey = playerClass.id() + ":" + feature.type() + ":" + feature.slotIndex() + ":" + feature.name().getString() + ":" + description.getString();
        this.descriptionScroll.resetFor(scrollKey);
        this.renderScrollableText(guiGraphics, description, x, lineY, width, this.sourceY(this.getPanelTop(), DESCRIPTION_BOTTOM_Y), this.descriptionScroll);
    }

    /**
     * Wraps text to the width, shows the lines that fit between y and bottom starting at
     * scroll.line, and draws a scrollbar and optional hint when the text overflows. The scroll
     * object's limits and hit area are updated here for the mouse handler.
     */
    private void renderScrollableText(GuiGraphics guiGraphics, Component text, int x, int y, int width, int bottom, TextScrollState scroll) {
        int lineHeight = this.f_96547_.f_92710_;
        // Bottom is clamped to 12 units above f_96544_, and availableHeight is at least one line
        // even when bottom is above y.
        bottom = Math.min(this.f_96544_ - 12, bottom);
        int availableHeight = Math.max(lineHeight, bottom - y);
        int textWidth = Math.max(1, width);
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(text, textWidth);
        boolean overflows = lines.size() * lineHeight > availableHeight;
        Component scrollHint = Component.m_237115_("screen.lanvalia.description.scroll");
        // The hint needs room for two lines plus a 3-unit gap and must fit within the narrowed
        // width.
        boolean showHint = overflows && availableHeight >= lineHeight * 2 + 3 && this.f_96547_.m_92852_(scrollHint) <= Math.max(1, width - 8);
        if (overflows) {
            // Re-wrap narrower to leave room for the scrollbar
            textWidth = Math.max(1, width - 8);
            lines = this.f_96547_.m_92923_(text, textWidth);
            if (showHint) {
                // Example: lineHeight 9, y 100, bottom 200 gives 100 units; 15 lines need 135, so
                // the text overflows, and the hint takes 12, leaving 88, which gives 9 visible
                // lines and an 81-unit viewport.
                availableHeight -= lineHeight + 3;
            }
        }
        int visibleLines = Math.max(1, availableHeight / lineHeight);
        int viewportHeight = visibleLines * lineHeight;
        // With 16 wrapped lines and 9 visible lines, maxScroll is 7; the current line is then
        // clamped into 0..7 in case the text shrank.
        scroll.maxScroll = Math.max(0, lines.size() - visibleLines);
        scroll.line = Math.max(0, Math.min(scroll.line, scroll.maxScroll));
        scroll.x = x;
        scroll.y = y;
        scroll.width = width;
        // The recorded hit area covers the full height down to bottom, including the hint, not
        // only the viewport.
        scroll.height = Math.max(lineHeight, bottom - y);
        // The area opened by m_280588_ is closed by m_280618_ in the finally block, so it is
        // released even if drawing a line throws.
        guiGraphics.m_280588_(x, y, x + textWidth, y + viewportHeight);
        try {
            int end = Math.min(lines.size(), scroll.line + visibleLines);
            for (int index = scroll.line; index < end; ++index) {
                guiGraphics.m_280649_(this.f_96547_, lines.get(index), x, y + (index - scroll.line) * lineHeight, BODY_COLOR, false);
            }
        }
        finally {
            guiGraphics.m_280618_();
        }
        if (scroll.maxScroll > 0) {
            int scrollbarX = x + width - 3;
            // Thumb size is proportional to the visible share and kept between 10 and the viewport
            // height; for 9 of 16 lines in 81 units it is 81 * 9 / 16 = 45.
            int thumbHeight = Math.min(viewportHeight, Math.max(10, viewportHeight * visibleLines / lines.size()));
            int thumbY = y + (viewportHeight - thumbHeight) * scroll.line / scroll.maxScroll;
            guiGraphics.m_280509_(scrollbarX, y, scrollbarX + 3, y + viewportHeight, 1430990358);
            guiGraphics.m_280509_(scrollbarX, thumbY, scrollbarX + 3, thumbY + thumbHeight, -8825035);
            if (showHint) {
                guiGraphics.m_280614_(this.f_96547_, scrollHint, x, y + viewportHeight + 3, HEADER_COLOR, false);
            }
        }
    }

    /**
     * Places the active column (greyX) and passive column (greenX) side by side, centers the pair
     * in the page width, then shifts them right by 80 scaled units; both columns share the same
     * top row.
     */
    private FeatureSlotLayout getFeatureSlotLayout(int leftPageX, int leftPageWidth, int top) {
        int scaledSlotSize = this.sourceScale(SLOT_SIZE);
        int scaledSlotSpacing = this.sourceScale(SLOT_SPACING);
        int scaledColumnGap = this.sourceScale(SLOT_COLUMN_GAP);
        int slotsTopY = this.sourceY(top, 202);
        int groupWidth = scaledSlotSize * 2 + scaledColumnGap;
        // A page narrower than the group is not centered; the offset is clamped to 0 before the
        // fixed shift.
        int groupStartX = leftPageX + Math.max(0, (leftPageWidth - groupWidth) / 2) + this.sourceScale(80);
        int greyX = groupStartX;
        int greenX = groupStartX + scaledSlotSize + scaledColumnGap;
        int greenStartY = slotsTopY;
        return new FeatureSlotLayout(scaledSlotSize, scaledSlotSpacing, greyX, greenX, slotsTopY, greenStartY);
    }

    /**
     * Picks the first unlocked feature, checking active, then passive, then subclass passives in
     * list order.
     */
    private ClassFeatureCatalog.ClassFeature getDefaultFeature(List<ClassFeatureCatalog.ClassFeature> activeFeatures, List<ClassFeatureCatalog.ClassFeature> passiveFeatures, List<ClassFeatureCatalog.ClassFeature> subclassPassiveFeatures, int classLevel) {
        for (ClassFeatureCatalog.ClassFeature feature : activeFeatures) {
            if (!feature.isUnlocked(classLevel)) continue;
            return feature;
        }
        for (ClassFeatureCatalog.ClassFeature feature : passiveFeatures) {
            if (!feature.isUnlocked(classLevel)) continue;
            return feature;
        }
        for (ClassFeatureCatalog.ClassFeature feature : subclassPassiveFeatures) {
            if (!feature.isUnlocked(classLevel)) continue;
            return feature;
        }
        // When nothing is unlocked it falls back to the first passive, or to the first active
        // feature if there are no passives.
        return passiveFeatures.isEmpty() ? activeFeatures.get(0) : passiveFeatures.get(0);
    }

    private boolean isMouseOverSlot(int mouseX, int mouseY, int x, int y, int size) {
        // The right and bottom edges are exclusive, so adjacent slots never both report a hover.
        return mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;
    }

    /**
     * Draws a centered XP bar with a label above it, filled in proportion to progress toward the
     * next level cost.
     */
    private void renderXpBar(GuiGraphics guiGraphics, int centerX, int top) {
        int barWidth = this.sourceScale(340);
        int barHeight = 12;
        int barX = centerX - barWidth / 2;
        int barY = this.sourceY(top, 102);
        int cost = ClientPlayerState.getXpCostForNextLevel();
        int progress = ClientPlayerState.getClassXpProgress();
        // Progress above the cost is clamped so the fill never passes the bar, but the label still
        // shows the raw progress.
        int clampedProgress = cost > 0 ? Math.min(progress, cost) : progress;
        // Example: cost 100, progress 25 and a 340-unit bar fill 0.25 * 338 = 84.5, rounded to 85.
        // A cost of 0 or less fills the whole inner bar.
        int fillWidth = cost > 0 ? Math.round((float)clampedProgress / cost * (barWidth - 2)) : barWidth - 2;
        guiGraphics.m_280509_(barX, barY, barX + barWidth, barY + barHeight, -534110958);
        guiGraphics.m_280509_(barX + 1, barY + 1, barX + barWidth - 1, barY + barHeight - 1, -523783028);
        if (fillWidth > 0) {
            guiGraphics.m_280509_(barX + 1, barY + 1, barX + 1 + fillWidth, barY + barHeight - 1, -527799761);
        }
        // At the level cap the label shows only the level; otherwise it shows level, progress and
        // cost.
        Component label = ClientPlayerState.isAtCurrentLevelCap() ? Component.m_237110_("screen.lanvalia.class_level_bar_capped", new Object[]{ClientPlayerState.getClassLevel()}) : Component.m_237110_("screen.lanvalia.class_level_bar", new Object[]{ClientPlayerState.getClassLevel(), progress, cost});
        guiGraphics.m_280653_(this.f_96547_, label, centerX, barY - 10, TITLE_COLOR);
    }

    /**
     * Returns null when there are no augments; otherwise draws the token counter and each slot,
     * and returns the hovered slot's data for the tooltip.
     */
    private AugmentHoverState renderAugmentRow(GuiGraphics guiGraphics, int mouseX, int mouseY, AugmentRowLayout layout) {
        if (layout.augments().isEmpty()) {
            return null;
        }
        int tokenCount = this.getAugmentTokenCount();
        // Each set bit in the active mask counts as one used token; mask 0b101 uses 2.
        int tokensUsed = Integer.bitCount(ClientPlayerState.getActiveAugmentMask());
        guiGraphics.m_280653_(this.f_96547_, Component.m_237110_("screen.lanvalia.augment.tokens", new Object[]{tokensUsed, tokenCount}), layout.centerX(), layout.slotY() - 12, HEADER_COLOR);
        AugmentHoverState hoveredState = null;
        for (int index = 0; index < layout.augments().size(); ++index) {
            ClassAugmentOption augment = layout.augments().get(index);
            int slotX = layout.startX() + index * (layout.scaledSlotSize() + layout.scaledSlotSpacing());
            boolean active = ClientPlayerState.isAugmentActive(augment.activeSkillSlot());
            boolean hovered = this.isMouseOverSlot(mouseX, mouseY, slotX, layout.slotY(), layout.scaledSlotSize());
            // Inactive augments are dimmed only when every token is used and at least one token
            // exists; with zero tokens nothing is dimmed.
            boolean dimmed = !active && tokensUsed >= tokenCount && tokenCount > 0;
            this.renderAugmentSlot(guiGraphics, slotX, layout.slotY(), layout.scaledSlotSize(), augment, active, hovered, dimmed);
            if (!hovered) continue;
            // Captures the token counts at draw time so the tooltip matches the counter drawn this
            // frame.
            hoveredState = new AugmentHoverState(augment, active, tokensUsed, tokenCount);
        }
        return hoveredState;
    }

    private void renderAugmentSlot(GuiGraphics guiGraphics, int x, int y, int size, ClassAugmentOption augment, boolean active, boolean hovered, boolean dimmed) {
        // Active augments get the enchantment-tagged stack; inactive ones use the icon stack as
        // returned.
        ItemStack renderStack = this.getRenderedAugmentIcon(augment, active);
        int iconX = x + (size - 16) / 2;
        int iconY = y + (size - 16) / 2;
        guiGraphics.m_280480_(renderStack, iconX, iconY);
        if (dimmed) {
            // The dim overlay covers only the 16-unit icon, not the whole slot.
            guiGraphics.m_280509_(iconX, iconY, iconX + 16, iconY + 16, 1711276032);
        }
        if (hovered) {
            // The hover outline is drawn one unit outside the icon, not along the slot edges as
            // for feature slots.
            guiGraphics.m_280509_(iconX - 1, iconY - 1, iconX + 17, iconY, -662106);
            guiGraphics.m_280509_(iconX - 1, iconY + 16, iconX + 17, iconY + 17, -662106);
            guiGraphics.m_280509_(iconX - 1, iconY, iconX, iconY + 16, -662106);
            guiGraphics.m_280509_(iconX + 16, iconY, iconX + 17, iconY + 16, -662106);
        }
    }

    /**
     * Writes an Enchantments list onto the stack from augment.icon() itself and returns that same
     * stack rather than building a new one.
     */
    private ItemStack getRenderedAugmentIcon(ClassAugmentOption augment, boolean active) {
        ItemStack stack = augment.icon();
        if (!active) {
            return stack;
        }
        // An enchantment tag makes active augments render with the glint
        ListTag enchantments = new ListTag();
        CompoundTag enchantmentTag = new CompoundTag();
        enchantmentTag.m_128359_("id", "minecraft:unbreaking");
        enchantmentTag.m_128376_("lvl", (short)1);
        enchantments.add(enchantmentTag);
        stack.m_41700_("Enchantments", enchantments);
        return stack;
    }

    /**
     * Tooltip lines are the name, the description, the active or inactive state, then the token
     * counter.
     */
    private List<Component> getAugmentTooltipLines(ClassAugmentOption augment, boolean active, int tokensUsed, int tokenCount) {
        ArrayList<Component> lines = new ArrayList<Component>();
        lines.add(augment.displayName());
        lines.add(augment.description());
        lines.add(active ? Component.m_237115_("screen.lanvalia.augment.tooltip.active") : Component.m_237115_("screen.lanvalia.augment.tooltip.inactive"));
        lines.add(Component.m_237110_("screen.lanvalia.augment.tooltip.tokens", new Object[]{tokensUsed, tokenCount}));
        return lines;
    }

    /**
     * Chooses label and enabled state in this order: a pending subclass choice, then the level
     * cap, then ready to level up, then spending XP.
     */
    private void updateClassLevelButton() {
        if (this.classLevelButton == null) {
            return;
        }
        if (this.shouldOpenSubclassSelection()) {
            this.classLevelButton.m_93666_(Component.m_237115_("screen.lanvalia.subclass.choose_button"));
            // While a subclass choice is pending the button is always enabled, whatever the XP
            // state.
            this.classLevelButton.f_93623_ = true;
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        boolean atCap = ClientPlayerState.isAtCurrentLevelCap();
        boolean ready = ClientPlayerState.isReadyToLevelUp();
        // With no player object the level counts as 0, so spending is possible only when no more
        // XP is required.
        int playerXpLevels = minecraft.f_91074_ != null ? minecraft.f_91074_.f_36078_ : 0;
        int remainingXp = ClientPlayerState.getRemainingXpForNextLevel();
        boolean canSubmit = playerXpLevels >= remainingXp;
        // The spend label shows at least 1 even when the remaining XP reported is 0 or less.
        Component buttonText = atCap ? Component.m_237115_("screen.lanvalia.class_level_button_max") : (ready ? Component.m_237115_("screen.lanvalia.class_level_button_ready") : Component.m_237110_("screen.lanvalia.class_level_button_spend", new Object[]{Math.max(1, remainingXp)}));
        this.classLevelButton.m_93666_(buttonText);
        // Enabled only below the cap and when either the level-up is ready or the player's XP
        // levels cover the remaining amount.
        this.classLevelButton.f_93623_ = !atCap && (ready || canSubmit);
    }

    /**
     * Follows the same order as updateClassLevelButton so the action always matches the label
     * shown.
     */
    private void onClassLevelButtonPressed() {
        if (this.shouldOpenSubclassSelection()) {
            ClientHooks.openSubclassSelectionScreen();
            return;
        }
        if (ClientPlayerState.isAtCurrentLevelCap()) {
            return;
        }
        if (ClientPlayerState.isReadyToLevelUp()) {
            ClientHooks.levelUpClass();
        } else {
            // The spend request does not check the XP levels here; the button's enabled flag
            // handles that.
            ClientHooks.spendClassXp(false);
        }
    }

    /**
     * True only at or above the unlock level, for a class that has subclass options, while the
     * stored subclass id is blank.
     */
    private boolean shouldOpenSubclassSelection() {
        PlayerClass playerClass = ClientPlayerState.getSelectedClass();
        return ClientPlayerState.getClassLevel() >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL && ClassSubclassCatalog.hasOptions(playerClass) && ClientPlayerState.getSelectedSubclassId().isBlank();
    }

    /**
     * Token count depends on class, subclass and class level together, as reported by the augment
     * catalog.
     */
    private int getAugmentTokenCount() {
        return ClassAugmentCatalog.getTokenCount(ClientPlayerState.getSelectedClass(), ClientPlayerState.getSelectedSubclassId(), ClientPlayerState.getClassLevel());
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 can toggle augments; a click that hits an augment slot is consumed and not
        // passed to the parent screen.
        if (button == 0 && this.handleAugmentClick(mouseX, mouseY)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling over the passives area is consumed even when that text does not overflow, so
        // it never falls through to the description.
        if (delta != 0.0 && this.innateScroll.contains(mouseX, mouseY)) {
            if (this.innateScroll.maxScroll > 0) {
                this.innateScroll.scroll(delta);
            }
            return true;
        }
        // The description scrolls from anywhere in the panel, but only when it overflows.
        if (this.descriptionScroll.maxScroll > 0 && delta != 0.0 && mouseX >= this.getPanelLeft() && mouseX < this.getPanelLeft() + this.getPanelRenderWidth() && mouseY >= this.getPanelTop() && mouseY < this.getPanelTop() + this.getPanelRenderHeight()) {
            this.descriptionScroll.scroll(delta);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Hit-tests the augment row with the same layout as rendering and toggles the clicked augment,
     * returning true for any click on a slot.
     */
    private boolean handleAugmentClick(double mouseX, double mouseY) {
        PlayerClass playerClass = ClientPlayerState.getSelectedClass();
        String subclassId = ClientPlayerState.getSelectedSubclassId();
        // The option list comes from the same catalog call as getAugmentRowLayout, so indices here
        // match the drawn slot positions.
        List<ClassAugmentOption> augments = ClassAugmentCatalog.getOptions(playerClass, subclassId);
        if (augments.isEmpty()) {
            return false;
        }
        int left = this.getPanelLeft();
        int top = this.getPanelTop();
        int leftPageX = this.getLeftPageX(left) - this.sourceScale(SLOT_SIZE);
        int classLevelControlsX = leftPageX - this.sourceScale(28);
        AugmentRowLayout layout = this.getAugmentRowLayout(classLevelControlsX, top, playerClass);
        int tokenCount = this.getAugmentTokenCount();
        int tokensUsed = Integer.bitCount(ClientPlayerState.getActiveAugmentMask());
        for (int index = 0; index < augments.size(); ++index) {
            ClassAugmentOption augment = augments.get(index);
            int slotX = layout.startX() + index * (layout.scaledSlotSize() + layout.scaledSlotSpacing());
            // Mouse coordinates are truncated to int before the edge test.
            if (!this.isMouseOverSlot((int)mouseX, (int)mouseY, slotX, layout.slotY(), layout.scaledSlotSize())) continue;
            boolean active = ClientPlayerState.isAugmentActive(augment.activeSkillSlot());
            // Clicks on an inactive augment with no free token are swallowed
            if (!active && (tokenCount <= 0 || tokensUsed >= tokenCount)) {
                return true;
            }
            // Turning an augment off is always allowed; turning one on needs a free token.
            ClientHooks.toggleAugment(augment.activeSkillSlot());
            return true;
        }
        return false;
    }

    /**
     * Centers the augment row on the class-level button, whose left edge is classLevelControlsX
     * and whose width is 148.
     */
    private AugmentRowLayout getAugmentRowLayout(int classLevelControlsX, int top, PlayerClass playerClass) {
        List<ClassAugmentOption> augments = ClassAugmentCatalog.getOptions(playerClass, ClientPlayerState.getSelectedSubclassId());
        int scaledSlotSize = this.sourceScale(AUGMENT_SLOT_SIZE);
        int scaledSlotSpacing = this.sourceScale(AUGMENT_SLOT_SPACING);
        // Width of n slots with n - 1 gaps; for 3 slots at 22 with spacing 18 it is 66 + 36 = 102,
        // so the row starts 51 left of center. An empty list gives 0.
        int totalWidth = scaledSlotSize * augments.size() + scaledSlotSpacing * Math.max(0, augments.size() - 1);
        int centerX = classLevelControlsX + 74;
        int startX = centerX - totalWidth / 2;
        int slotY = this.sourceY(top, AUGMENT_ROW_Y);
        return new AugmentRowLayout(augments, centerX, startX, slotY, scaledSlotSize, scaledSlotSpacing);
    }

    @Override
    protected boolean shouldRenderCenteredTitle() {
        return false;
    }

    /**
     * Per-text scroll position with the hit area and limit from the last render; mouse scrolling
     * relies on the values written by renderScrollableText.
     */
    private static final class TextScrollState {
        /**
         * Identifies the content currently shown; a different key returns the view to the first
         * line.
         */
        private String key = "";
        private int line;
        /**
         * Highest valid first line, set during rendering; 0 means the text fits and scrolling has
         * no effect.
         */
        private int maxScroll;
        private int x;
        private int y;
        private int width;
        private int height;

        /**
         * Calling it with the same key every frame keeps the current position.
         */
        private void resetFor(String key) {
            if (!this.key.equals(key)) {
                this.key = key;
                this.line = 0;
            }
        }

        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= this.y && mouseY < this.y + this.height;
        }

        private void scroll(double delta) {
            // Each unit of wheel delta moves three lines and any nonzero delta moves at least one;
            // 0.2 rounds up to 1 and 1.0 moves 3.
            int step = Math.max(1, (int)Math.round(Math.abs(delta) * 3.0));
            // Positive delta moves toward the top; the result is clamped to 0..maxScroll.
            this.line = Math.max(0, Math.min(this.line + (delta > 0.0 ? -step : step), this.maxScroll));
        }
    }

    /**
     * Augment row geometry computed fresh for each render and each click.
     */
    private record AugmentRowLayout(List<ClassAugmentOption> augments, int centerX, int startX, int slotY, int scaledSlotSize, int scaledSlotSpacing) {
    }

    /**
     * Column positions and row metrics for the feature slots; slotsTopY and greenStartY are
     * currently equal.
     */
    private record FeatureSlotLayout(int scaledSlotSize, int scaledSlotSpacing, int greyX, int greenX, int slotsTopY, int greenStartY) {
    }

    /**
     * Values captured while drawing the augment row and passed to the tooltip built at the end of
     * rendering.
     */
    private record AugmentHoverState(ClassAugmentOption option, boolean active, int tokensUsed, int tokenCount) {
    }
}
