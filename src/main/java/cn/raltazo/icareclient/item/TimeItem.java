/*
 * Binds one time slot of the picker grid to a CheckBox: the slot's hour is the label, an
 * unsubscribed slot is disabled, and the others show a lit or dark background by their checked
 * flag.
 */
package cn.raltazo.icareclient.item;

import android.widget.CheckBox;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.TimeTableBean;

public class TimeItem implements AdapterItem<TimeTableBean.TimeTable> {
    @Override
    public int getLayoutResId() {
        return R.layout.time;
    }

    @Override
    public void initViews(ViewHolder vh, TimeTableBean.TimeTable model, int position) {
        CheckBox time = (CheckBox) vh.getView(R.id.cb_time);
        time.setText(model.getHour());
        // Re-enabled first because a reused view may still be disabled from an unsubscribed slot
        // it showed before.
        time.setEnabled(true);
        // An unsubscribed slot is disabled with the unavailable background; the others show
        // whether they are picked.
        if(!model.is_subscribed()) {
            time.setBackgroundResource(R.drawable.home_icon_time_worthless);
            time.setEnabled(false);
        }
        else if(model.is_checked())
            time.setBackgroundResource(R.drawable.home_icon_time_light);
        else
            time.setBackgroundResource(R.drawable.home_icon_time_dark);
    }

}
