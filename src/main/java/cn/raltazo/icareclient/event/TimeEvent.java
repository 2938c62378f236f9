/*
 * Event payload pairing an int position with a long time value, both fixed at construction and
 * only read afterwards.
 */
package cn.raltazo.icareclient.event;

public class TimeEvent {
    private int mPosition;
    private long mTime;

    public TimeEvent(int position, long time) {
        this.mPosition = position;
        this.mTime = time;
    }


    public long getTime() {
        return mTime;
    }

    public int getPosition() {
        return mPosition;
    }
}
