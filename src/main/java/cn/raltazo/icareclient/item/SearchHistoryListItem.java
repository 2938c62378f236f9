/*
 * Binds one saved search keyword to a single text view in the item_search_result_history row.
 */
package cn.raltazo.icareclient.item;

import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.SearchHistoryBean;

public class SearchHistoryListItem implements AdapterItem<SearchHistoryBean> {
    @Override
    public int getLayoutResId() {
        return R.layout.item_search_result_history;
    }

    @Override
    public void initViews(ViewHolder vh, SearchHistoryBean searchHistoryBean, int position) {
        // Any exception from the lookup, cast or keyword read is printed. The row then keeps
        // whatever text it had before.
        try {
            TextView tvResult = (TextView) vh.getView(R.id.tvResult);
            tvResult.setText(searchHistoryBean.getKeyword());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
