/*
 * Event payload wrapping one string, set at construction and returned unchanged.
 */
package cn.raltazo.icareclient.event;

public class ToOrderFragmentEvent {
    private String mEvent;

    public ToOrderFragmentEvent(String event) {
        this.mEvent = event;
    }

    public String getEvent() {
        return mEvent;
    }
}
