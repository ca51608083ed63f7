/*
 * Stand-in for controlP5's Slider: the mouse on its bar gives a value in its range, written to the
 * sketch's field of the slider's name.
 */
package controlP5;

import processing.core.PApplet;

public class Slider extends Controller<Slider> {

    float min, max = 1, value;

    Slider(ControlP5 cp5, String name) {
        super(cp5, name);
    }

    public Slider setRange(float min, float max) {
        this.min = min;
        this.max = max;
        return this;
    }

    /**
     * This does not broadcast, unlike controlP5, where setValue does.
     */
    public Slider setValue(float value) {
        this.value = value;
        return this;
    }

    void press(float mouseX) {
        value = PApplet.map(PApplet.constrain(mouseX - x, 0, width), 0, width, min, max);
        broadcast(value);
    }

    void draw(PApplet p) {
        box(p, cp5.colorBackground);
        p.fill(this == cp5.pressed && p.mousePressed ? cp5.colorActive : cp5.colorForeground);
        p.rect(x, y, PApplet.map(value, min, max, 0, width), height);
        text(p, cp5.colorValueLabel, PApplet.nf(value, 0, 2), x + 5, y + height / 2f);
        text(p, cp5.colorCaptionLabel, captionLabel.text, x + width + 5, y + height / 2f);
    }
}
