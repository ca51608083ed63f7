/*
 * Stand-in for controlP5's Label: the caption of a control and its text size.
 */
package controlP5;

public class Label {

    String text;
    int size = 10;

    Label(String text) {
        this.text = text;
    }

    public Label setSize(int size) {
        this.size = size;
        return this;
    }
}
