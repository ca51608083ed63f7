/*
 * Stand-in for controlP5's Toggle: a click flips it and writes the sketch's boolean field of its name.
 */
package controlP5;

import processing.core.PApplet;

public class Toggle extends Controller<Toggle> {

    boolean on;
    int mode;

    Toggle(ControlP5 cp5, String name) {
        super(cp5, name);
    }

    /**
     * This does not broadcast, unlike controlP5's setValue.
     */
    public Toggle setValue(boolean on) {
        this.on = on;
        return this;
    }

    public Toggle setMode(int mode) {
        this.mode = mode;
        return this;
    }

    void press(float mouseX) {
        on = !on;
        broadcast(on);
    }

    void draw(PApplet p) {
        if (mode == ControlP5.SWITCH) {
            box(p, cp5.colorBackground);
            p.fill(on ? cp5.colorActive : cp5.colorForeground);
            p.rect(on ? x + width / 2f : x, y, width / 2f, height);
        } else {
            box(p, on ? cp5.colorActive : cp5.colorBackground);
        }
        text(p, cp5.colorCaptionLabel, captionLabel.text, x + width + 5, y + height / 2f);
    }
}
