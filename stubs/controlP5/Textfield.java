/*
 * Stand-in for controlP5's Textfield: a click gives it the keys, Enter calls the sketch's method of its
 * name with the text.
 */
package controlP5;

import processing.core.PApplet;

public class Textfield extends Controller<Textfield> {

    String text = "";
    boolean autoClear = true;

    Textfield(ControlP5 cp5, String name) {
        super(cp5, name);
    }

    public Textfield setAutoClear(boolean autoClear) {
        this.autoClear = autoClear;
        return this;
    }

    void press(float mouseX) {
    }

    void type(char key) {
        if (key == '\n' || key == '\r') {
            String entered = text;
            if (autoClear) text = "";
            broadcast(entered);
        } else if (key == '\b') {
            text = text.substring(0, Math.max(0, text.length() - 1));
        } else if (!Character.isISOControl(key)) {
            text += key;
        }
    }

    void draw(PApplet p) {
        box(p, cp5.colorBackground);
        boolean focused = this == cp5.pressed;
        if (focused) {
            p.stroke(cp5.colorActive);
            p.noFill();
            p.rect(x, y, width, height);
        }
        text(p, cp5.colorValueLabel, text + (focused && p.frameCount / 30 % 2 == 0 ? "|" : ""), x + 5, y + height / 2f);
        text(p, cp5.colorCaptionLabel, captionLabel.text, x, y + height + captionLabel.size);
    }
}
