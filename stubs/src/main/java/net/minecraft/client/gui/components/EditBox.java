// Stand-in for the host (Minecraft 1.21.1): a one-line text field with its value, cursor, limit and filter.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Keeps the value, cursor, limit, filter and responder of a one-line field but, unlike
 * Minecraft's, has no selection, no scrolling and no copy or paste shortcuts, and it draws
 * nothing.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean canLoseFocus = true;
    private Predicate<String> filter = text -> true;
    @Nullable
    private Consumer<String> responder;
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursorPos = value.length();
            onValueChange();
        }
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursorPos = Math.min(cursorPos, length);
            onValueChange();
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    @Override
    public void setFocused(boolean focused) {
        if (canLoseFocus || focused) {
            super.setFocused(focused);
        }
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    /**
     * Cuts the joined text at maxLength, so at the limit the end of the old text is dropped (value
     * abc, limit 3, cursor 0, typing x gives xab); Minecraft shortens only the inserted text to
     * the room left, which keeps abc.
     */
    public void insertText(String text) {
        String inserted = value.substring(0, cursorPos) + text + value.substring(cursorPos);
        if (inserted.length() > maxLength) {
            inserted = inserted.substring(0, maxLength);
        }
        if (filter.test(inserted)) {
            value = inserted;
            cursorPos = Math.min(cursorPos + text.length(), value.length());
            onValueChange();
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!isFocused() || !active || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || !active) {
            return false;
        }
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursorPos > 0) {
                    deleteAt(cursorPos - 1);
                    cursorPos--;
                }
            }
            case 261 -> { // delete
                if (cursorPos < value.length()) {
                    deleteAt(cursorPos);
                }
            }
            case 262 -> cursorPos = Math.min(value.length(), cursorPos + 1); // right
            case 263 -> cursorPos = Math.max(0, cursorPos - 1); // left
            case 268 -> cursorPos = 0; // home
            case 269 -> cursorPos = value.length(); // end
            default -> {
                return false;
            }
        }
        return true;
    }

    private void deleteAt(int index) {
        String deleted = value.substring(0, index) + value.substring(index + 1);
        if (filter.test(deleted)) {
            value = deleted;
            onValueChange();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean inside = visible && isMouseOver(mouseX, mouseY);
        if (canLoseFocus) {
            setFocused(inside);
        }
        if (inside && button == 0) {
            cursorPos = font.plainSubstrByWidth(value, (int) mouseX - getX() - 4).length();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }
}
