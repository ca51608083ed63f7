/*
 * Stand-in for controlP5's Button: a click calls the sketch's method of the button's name.
 */
package controlP5;

import processing.core.PApplet;

public class Button extends Controller<Button> {

    Button(ControlP5 cp5, String name) {
        super(cp5, name);
    }

    /**
     * This fires on press; controlP5's Button fires on release by default.
     */
    void press(float mouseX) {
        broadcast(null);
    }

    void draw(PApplet p) {
        box(p, inside(p.mouseX, p.mouseY) ? cp5.colorForeground : cp5.colorBackground);
        text(p, cp5.colorCaptionLabel, captionLabel.text, x + 5, y + height / 2f);
    }
}
