/*
 * Stand-in for controlP5's ControlListener: hears each change that the user makes on a control.
 */
package controlP5;

public interface ControlListener {

    /**
     * This takes the Controller here; controlP5's listener takes a ControlEvent.
     */
    void controlEvent(Controller<?> controller);
}
