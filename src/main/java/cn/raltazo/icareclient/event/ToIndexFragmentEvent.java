/*
 * Event payload wrapping one string, set at construction and returned unchanged.
 */
package cn.raltazo.icareclient.event;

public class ToIndexFragmentEvent {
    private String mEvent;

    public ToIndexFragmentEvent(String event) {
        this.mEvent = event;
    }

    public String getEvent() {
        return mEvent;
    }
}
