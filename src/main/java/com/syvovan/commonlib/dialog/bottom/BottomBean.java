/*
 * Describes one row of the bottom dialog: its type (title, content or cancel), its text, and an
 * optional text size, text color and left drawable. The text-taking constructors always make a
 * content row, so a title or cancel row comes only from the int constructor or from setType. Unset
 * fields keep their defaults, textColor 0 and drawableResLeft NO_RESOURCE, and
 * BottomDialogViewType reads both as "keep the default look".
 */
package com.syvovan.commonlib.dialog.bottom;

public class BottomBean {
    public final static int TYPE_TITLE = 0;
    public final static int TYPE_CONTENT = 1;
    public final static int TYPE_CANCEL = 2;
    public final static int NO_RESOURCE = -1;

    private int type;
    private String text;
    private int textSize;
    private int textColor;

    public BottomBean(int type) {
        this.type = type;
    }


    public BottomBean(String text) {
        this.text = text;
        this.type = TYPE_CONTENT;
    }

    /**
     * Java runs field initializers before any constructor body, whatever their place in the file,
     * so every constructor that takes no drawable leaves this at NO_RESOURCE.
     */
    private int drawableResLeft = NO_RESOURCE;

    public BottomBean(String text, int drawableResLeft) {
        this.text = text;
        this.drawableResLeft = drawableResLeft;
        this.type = TYPE_CONTENT;
    }

    public BottomBean(String text, int drawableResLeft, int textColor, int textSize) {
        this.text = text;
        this.drawableResLeft = drawableResLeft;
        this.textColor = textColor;
        this.textSize = textSize;
        this.type = TYPE_CONTENT;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getDrawableResLeft() {
        return drawableResLeft;
    }

    public void setDrawableResLeft(int drawableResLeft) {
        this.drawableResLeft = drawableResLeft;
    }

    public String getText() {
        return text;
    }

    public void setText(String content) {
        this.text = content;
    }
}
