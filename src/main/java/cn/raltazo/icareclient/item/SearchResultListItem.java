/*
 * Binds one search result's name to a single text view in the item_search_result row.
 */
package cn.raltazo.icareclient.item;

import android.widget.TextView;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.ViewHolder;
import cn.raltazo.icareclient.bean.SearchResultBean;

public class SearchResultListItem implements AdapterItem<SearchResultBean> {
    @Override
    public int getLayoutResId() {
        return R.layout.item_search_result;
    }

    @Override
    public void initViews(ViewHolder vh, SearchResultBean searchResultBean, int position) {
        // A failing lookup, cast or name read is caught and printed, and the row is left
        // unchanged.
        try {
            TextView tvResult = (TextView) vh.getView(R.id.tvResult);
            tvResult.setText(searchResultBean.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
