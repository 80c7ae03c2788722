/*
 * Shows the subclass choice for the player's current class, reading the class from
 * ClientPlayerState and its options from ClassSubclassCatalog. m_7856_ places the choose buttons
 * and renderPanelContents draws the text and option blocks, and both take positions from
 * getLayout. Only the first two catalog options are shown: one is centered when it is the only
 * option, otherwise two sit side by side. Choosing sends the subclass id through ClientHooks and
 * then switches to the class info screen.
 */
package com.lanvalia.rpgstyle.client;

import com.lanvalia.rpgstyle.ClassSubclassCatalog;
import com.lanvalia.rpgstyle.ClassSubclassOption;
import com.lanvalia.rpgstyle.PlayerClass;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class SubclassSelectionScreen extends AbstractClassPanelScreen {
    private static final int BUTTON_WIDTH = 150;
    private static final int BUTTON_GAP = 32;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Scale applied to the 16-pixel item icon, giving round(16 * 1.3) = 21 pixels.
     */
    private static final float OPTION_ICON_SCALE = 1.3F;
    /**
     * These shifts pass through sourceScale before being subtracted from an option's page x. The
     * left option moves by 44 + 70 = 114 and the right option by 44 + 96 = 140.
     */
    private static final int OPTION_BLOCK_LEFT_SHIFT = 44;
    private static final int RIGHT_OPTION_EXTRA_LEFT_SHIFT = 96;
    private static final int LEFT_OPTION_EXTRA_LEFT_SHIFT = 70;
    private static final int TITLE_ICON_GAP = 8;

    public SubclassSelectionScreen() {
        super(Component.m_237115_("screen.lanvalia.subclass.title"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        PlayerClass selectedClass = ClientPlayerState.getSelectedClass();
        List<ClassSubclassOption> subclasses = ClassSubclassCatalog.getOptions(selectedClass);
        // With no options no buttons are added, and renderPanelContents draws the unavailable text
        // instead.
        if (subclasses.isEmpty()) {
            return;
        }

        int left = getPanelLeft();
        int top = getPanelTop();
        int centerX = left + getPanelRenderWidth() / 2;
        SubclassLayout layout = getLayout(left, top);
        int buttonY = layout.buttonY();

        // A single option gets one button centered on the panel, starting at centerX - 75.
        if (subclasses.size() == 1) {
            ClassSubclassOption subclass = subclasses.get(0);
            m_142416_(Button.m_253074_(Component.m_237115_("screen.lanvalia.subclass.choose_button"),
                            button -> selectSubclass(subclass))
                    .m_252987_(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                    .m_253136_());
            return;
        }

        // Options beyond the second are ignored. The left button spans centerX - 182 to centerX -
        // 32 and the right one spans centerX + 32 to centerX + 182, leaving 64 pixels between
        // them.
        ClassSubclassOption leftSubclass = subclasses.get(0);
        ClassSubclassOption rightSubclass = subclasses.get(1);
        m_142416_(Button.m_253074_(Component.m_237115_("screen.lanvalia.subclass.choose_button"),
                        button -> selectSubclass(leftSubclass))
                .m_252987_(centerX - BUTTON_GAP - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("screen.lanvalia.subclass.choose_button"),
                        button -> selectSubclass(rightSubclass))
                .m_252987_(centerX + BUTTON_GAP, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .m_253136_());
    }

    @Override
    protected void renderPanelContents(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, int left, int top) {
        PlayerClass selectedClass = ClientPlayerState.getSelectedClass();
        List<ClassSubclassOption> subclasses = ClassSubclassCatalog.getOptions(selectedClass);
        int centerX = left + getPanelRenderWidth() / 2;
        SubclassLayout layout = getLayout(left, top);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, centerX, layout.titleY(), TITLE_COLOR);
        guiGraphics.m_280653_(
                this.f_96547_,
                selectedClass.displayName(),
                centerX,
                layout.classY(),
                HEADER_COLOR);
        drawWrappedText(
                guiGraphics,
                Component.m_237110_("screen.lanvalia.subclass.prompt", selectedClass.displayName()),
                layout.textLeftX(),
                layout.promptY(),
                layout.textWidth(),
                BODY_COLOR);
        // The warning uses its own fixed color rather than BODY_COLOR, and it starts where
        // getLayout found the prompt ends.
        drawWrappedText(
                guiGraphics,
                Component.m_237115_("screen.lanvalia.subclass.warning"),
                layout.textLeftX(),
                layout.warningY(),
                layout.textWidth(),
                0xFF8C2F22);

        if (subclasses.isEmpty()) {
            drawWrappedText(
                    guiGraphics,
                    Component.m_237115_("screen.lanvalia.subclass.unavailable"),
                    layout.textLeftX(),
                    layout.contentTopY(),
                    layout.textWidth(),
                    BODY_COLOR);
            return;
        }

        if (subclasses.size() == 1) {
            // The single option is centered on the panel and then moved left by
            // sourceScale(OPTION_BLOCK_LEFT_SHIFT), the same base shift that both paired options
            // get.
            int optionPageX = centerX - getPageWidth() / 2 - sourceScale(OPTION_BLOCK_LEFT_SHIFT);
            renderOption(guiGraphics, optionPageX, getPageWidth(), layout.contentTopY(), subclasses.get(0), false);
            return;
        }

        renderOption(
                guiGraphics,
                getLeftPageX(left) - sourceScale(OPTION_BLOCK_LEFT_SHIFT + LEFT_OPTION_EXTRA_LEFT_SHIFT),
                getPageWidth(),
                layout.contentTopY(),
                subclasses.get(0),
                false);
        // Only the right option passes alignRight, so its title and body end at the page's right
        // inner edge.
        renderOption(
                guiGraphics,
                getRightPageX(left) - sourceScale(OPTION_BLOCK_LEFT_SHIFT + RIGHT_OPTION_EXTRA_LEFT_SHIFT),
                getPageWidth(),
                layout.contentTopY(),
                subclasses.get(1),
                true);
    }

    private void renderOption(GuiGraphics guiGraphics,
                              int pageX,
                              int pageWidth,
                              int contentTopY,
                              ClassSubclassOption subclass,
                              boolean alignRight) {
        // innerX insets the block from its page edge, and the body text is narrower than the page
        // by sourceScale(136). The body starts 16 unscaled pixels below the title row, and the
        // icon top sits sourceScale(11) above that row.
        int innerX = sourceScale(18);
        int textWidth = pageWidth - sourceScale(136);
        int titleY = contentTopY;
        int bodyY = titleY + 16;
        int iconSize = Math.round(16.0F * OPTION_ICON_SCALE);
        int iconGap = sourceScale(TITLE_ICON_GAP);
        int iconTop = titleY - sourceScale(11);

        // When right-aligned, the title ends at rightEdge and the icon goes to its left, iconGap
        // away. The left-aligned path below instead starts the title at titleX and puts the icon
        // to its right.
        if (alignRight) {
            int rightEdge = pageX + pageWidth - innerX;
            int titleX = rightEdge - this.f_96547_.m_92852_(subclass.displayName());
            int iconLeft = titleX - iconGap - iconSize;
            renderScaledItem(guiGraphics, subclass.icon(), iconLeft, iconTop, OPTION_ICON_SCALE);
            guiGraphics.m_280614_(this.f_96547_, subclass.displayName(), titleX, titleY, HEADER_COLOR, false);
            drawWrappedTextRightAligned(
                    guiGraphics,
                    subclass.description(),
                    rightEdge,
                    bodyY,
                    textWidth,
                    BODY_COLOR);
            return;
        }

        int titleX = pageX + innerX;
        int iconLeft = titleX + this.f_96547_.m_92852_(subclass.displayName()) + iconGap;
        renderScaledItem(guiGraphics, subclass.icon(), iconLeft, iconTop, OPTION_ICON_SCALE);
        guiGraphics.m_280614_(this.f_96547_, subclass.displayName(), titleX, titleY, HEADER_COLOR, false);
        drawWrappedText(
                guiGraphics,
                subclass.description(),
                titleX,
                bodyY,
                textWidth,
                BODY_COLOR);
    }

    /**
     * The icon is drawn at (0, 0) after the calls taking (x, y, 0) and (scale, scale, 1), so x and
     * y place its top-left corner and scale enlarges it equally on both axes.
     */
    private void renderScaledItem(GuiGraphics guiGraphics, ItemStack icon, int x, int y, float scale) {
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(x, y, 0.0F);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
        guiGraphics.m_280480_(icon, 0, 0);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Each wrapped line is measured, and its x is set so the line ends at rightX. Lines are 9
     * pixels apart, and the returned y is one step below the last line.
     */
    private int drawWrappedTextRightAligned(GuiGraphics guiGraphics,
                                            Component component,
                                            int rightX,
                                            int startY,
                                            int maxWidth,
                                            int color) {
        int y = startY;
        for (FormattedCharSequence line : this.f_96547_.m_92923_(component, maxWidth)) {
            int x = rightX - this.f_96547_.m_92724_(line);
            guiGraphics.m_280649_(this.f_96547_, line, x, y, color, false);
            y += 9;
        }
        return y;
    }

    /**
     * Vertical positions come from sourceY except where text length matters. The warning starts
     * sourceScale(8) below the prompt's wrapped end, and the option blocks start sourceScale(18)
     * below the warning's end; for example, a prompt wrapping to 3 lines ends 27 pixels below
     * promptY. buttonY stays fixed whatever the text length.
     */
    private SubclassLayout getLayout(int left, int top) {
        int centerX = left + getPanelRenderWidth() / 2;
        int titleY = sourceY(top, 144);
        int classY = sourceY(top, 162);
        int textLeftX = centerX - sourceScale(220);
        int textWidth = sourceScale(440);
        int promptY = sourceY(top, 184);
        int promptEndY = getWrappedTextEndY(
                Component.m_237110_("screen.lanvalia.subclass.prompt", ClientPlayerState.getSelectedClass().displayName()),
                textWidth,
                promptY);
        int warningY = promptEndY + sourceScale(8);
        int warningEndY = getWrappedTextEndY(
                Component.m_237115_("screen.lanvalia.subclass.warning"),
                textWidth,
                warningY);
        int contentTopY = warningEndY + sourceScale(18);
        int buttonY = sourceY(top, 560);
        return new SubclassLayout(titleY, classY, textLeftX, textWidth, promptY, warningY, contentTopY, buttonY);
    }

    /**
     * Uses the same 9-pixel line step as drawWrappedTextRightAligned, so a component that wraps to
     * zero lines returns startY.
     */
    private int getWrappedTextEndY(Component component, int maxWidth, int startY) {
        return startY + this.f_96547_.m_92923_(component, maxWidth).size() * 9;
    }

    /**
     * Returns false because this screen draws its own title in renderPanelContents at the layout's
     * titleY.
     */
    @Override
    protected boolean shouldRenderCenteredTitle() {
        return false;
    }

    /**
     * The packet is sent before the screen switch. openClassInfoScreen still checks the synced
     * class, which choosing a subclass does not change here.
     */
    private void selectSubclass(ClassSubclassOption subclass) {
        ClientHooks.selectSubclass(subclass.id());
        ClientHooks.openClassInfoScreen();
    }

    /**
     * Bundles the positions computed by one getLayout call; m_7856_ reads only buttonY from it.
     */
    private record SubclassLayout(
            int titleY,
            int classY,
            int textLeftX,
            int textWidth,
            int promptY,
            int warningY,
            int contentTopY,
            int buttonY
    ) {
    }
}
