/*
 * Stand-in for controlP5's Controller: the base of the panel's controls, plugged by its name to the
 * sketch's method or field of that name.
 */
package controlP5;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public abstract class Controller<T extends Controller<T>> {

    final ControlP5 cp5;
    final String name;
    final Label captionLabel;
    final List<ControlListener> listeners = new ArrayList<>();
    float x, y;
    int width, height;

    Controller(ControlP5 cp5, String name) {
        this.cp5 = cp5;
        this.name = name;
        captionLabel = new Label(name);
    }

    @SuppressWarnings("unchecked")
    public T setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setLabel(String label) {
        captionLabel.text = label;
        return (T) this;
    }

    public Label getCaptionLabel() {
        return captionLabel;
    }

    @SuppressWarnings("unchecked")
    public T addListener(ControlListener listener) {
        listeners.add(listener);
        return (T) this;
    }

    boolean inside(float pointX, float pointY) {
        return pointX >= x && pointX < x + width && pointY >= y && pointY < y + height;
    }

    abstract void press(float mouseX);

    abstract void draw(PApplet p);

    // a change made by the user: a String or no argument calls the sketch's method, else sets its field
    void broadcast(Object arg) {
        PApplet p = cp5.papplet;
        try {
            if (arg == null) {
                p.getClass().getMethod(name).invoke(p);
            } else if (arg instanceof String) {
                p.getClass().getMethod(name, String.class).invoke(p, arg);
            } else {
                // A Slider's float or a Toggle's Boolean only ever sets the sketch's field of the
                // control's name here, whereas controlP5 can also call a sketch method of that
                // name taking the value.
                Field field = p.getClass().getDeclaredField(name);
                field.setAccessible(true);
                field.set(p, field.getType() == int.class ? ((Number) arg).intValue() : arg);
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        for (ControlListener listener : listeners) {
            listener.controlEvent(this);
        }
    }

    void box(PApplet p, int color) {
        p.noStroke();
        p.fill(color);
        p.rect(x, y, width, height);
    }

    void text(PApplet p, int color, String text, float textX, float textY) {
        p.fill(color);
        p.textSize(captionLabel.size);
        p.textAlign(PApplet.LEFT, PApplet.CENTER);
        p.text(text, textX, textY);
    }
}
