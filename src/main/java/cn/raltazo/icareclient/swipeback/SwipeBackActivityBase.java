/*
 * Contract for activities that host a SwipeBackLayout and can toggle or trigger swipe-to-finish.
 */
package cn.raltazo.icareclient.swipeback;

public interface SwipeBackActivityBase {

	public abstract SwipeBackLayout getSwipeBackLayout();

	public abstract void setSwipeBackEnable(boolean enable);


	public abstract void scrollToFinishActivity();

}
