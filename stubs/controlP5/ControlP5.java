/*
 * Stand-in for the controlP5 library, which no registry serves: a small working panel of text fields,
 * buttons, sliders and toggles, with only the members that FRUFRU MAKER calls.
 */
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

public class ControlP5 {

    public static final int SWITCH = 100;

    final PApplet papplet;
    final List<Controller<?>> controllers = new ArrayList<>();
    int colorActive, colorBackground, colorForeground, colorCaptionLabel, colorValueLabel;
    Controller<?> pressed;

    public ControlP5(PApplet papplet) {
        this.papplet = papplet;
        papplet.registerMethod("draw", this);
        papplet.registerMethod("mouseEvent", this);
        papplet.registerMethod("keyEvent", this);
    }

    public ControlP5 setColorActive(int color) {
        colorActive = color;
        return this;
    }

    public ControlP5 setColorBackground(int color) {
        colorBackground = color;
        return this;
    }

    public ControlP5 setColorForeground(int color) {
        colorForeground = color;
        return this;
    }

    public ControlP5 setColorCaptionLabel(int color) {
        colorCaptionLabel = color;
        return this;
    }

    public ControlP5 setColorValueLabel(int color) {
        colorValueLabel = color;
        return this;
    }

    public Textfield addTextfield(String name) {
        return add(new Textfield(this, name));
    }

    public Button addButton(String name) {
        return add(new Button(this, name));
    }

    public Slider addSlider(String name) {
        return add(new Slider(this, name));
    }

    public Toggle addToggle(String name) {
        return add(new Toggle(this, name));
    }

    <C extends Controller<?>> C add(C controller) {
        controllers.add(controller);
        return controller;
    }

    public Controller<?> getController(String name) {
        for (Controller<?> c : controllers) {
            if (c.name.equals(name)) return c;
        }
        return null;
    }

    // drawn on top of each frame, leaving the sketch's own style as it was
    public void draw() {
        papplet.push();
        for (Controller<?> c : controllers) {
            c.draw(papplet);
        }
        papplet.pop();
    }

    public void mouseEvent(MouseEvent event) {
        if (event.getAction() == MouseEvent.PRESS) {
            pressed = null;
            for (Controller<?> c : controllers) {
                if (c.inside(event.getX(), event.getY())) pressed = c;
            }
            // The control acts on the press itself, so a Button calls its method as the mouse goes
            // down, where a controlP5 Button by default fires when the mouse is released over it.
            if (pressed != null) pressed.press(event.getX());
        } else if (event.getAction() == MouseEvent.DRAG && pressed instanceof Slider) {
            pressed.press(event.getX());
        }
    }

    public void keyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.TYPE && pressed instanceof Textfield) {
            ((Textfield) pressed).type(event.getKey());
        }
    }
}
