// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * A one-line text box. While focused and editable it takes typed characters at the cursor and
 * Backspace, Delete, the arrows, Home and End; every change passes the filter and the maximum
 * length, and is reported to the responder.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean isEditable = true;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursorPos = value.length();
            onValueChange(value);
        }
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChatCharacter(c)) {
                allowed.append(c);
            }
        }
        String add = allowed.toString();
        int room = maxLength - value.length();
        if (room < add.length()) {
            add = add.substring(0, Math.max(0, room));
        }
        // Text always goes in at the cursor because this stub has no selection; the game's box
        // first replaces any selected text.
        String newValue = new StringBuilder(value).insert(cursorPos, add).toString();
        if (filter.test(newValue)) {
            value = newValue;
            setCursorPosition(cursorPos + add.length());
            onValueChange(value);
        }
    }

    /** Deletes {@code count} characters after the cursor, or before it when negative. */
    public void deleteChars(int count) {
        int end = Math.max(0, Math.min(value.length(), cursorPos + count));
        int from = Math.min(end, cursorPos);
        int to = Math.max(end, cursorPos);
        if (from != to) {
            String newValue = new StringBuilder(value).delete(from, to).toString();
            if (filter.test(newValue)) {
                value = newValue;
                setCursorPosition(from);
                onValueChange(value);
            }
        }
    }

    private void onValueChange(String newText) {
        if (responder != null) {
            responder.accept(newText);
        }
    }

    private static boolean isAllowedChatCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && isEditable;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // This offset ignores horizontal scrolling and always subtracts a 4-pixel border. The
        // game's box adds its scroll position and subtracts the border only when the box is
        // bordered.
        int offset = (int) Math.floor(mouseX) - getX() - 4;
        setCursorPosition(font.plainSubstrByWidth(value, offset).length());
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only these six keys are handled. The game's box also handles Ctrl+A, C, V and X for
        // selection and the clipboard, Shift for extending a selection, and Ctrl for jumping or
        // deleting by word.
        switch (keyCode) {
            case InputConstants.KEY_BACKSPACE:
                deleteChars(-1);
                return true;
            case InputConstants.KEY_DELETE:
                deleteChars(1);
                return true;
            case InputConstants.KEY_LEFT:
                setCursorPosition(cursorPos - 1);
                return true;
            case InputConstants.KEY_RIGHT:
                setCursorPosition(cursorPos + 1);
                return true;
            case InputConstants.KEY_HOME:
                setCursorPosition(0);
                return true;
            case InputConstants.KEY_END:
                setCursorPosition(value.length());
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (isAllowedChatCharacter(codePoint)) {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }
}
