package cn.raltazo.icareclient.util;

import android.content.Context;

/**
 * The list divider of UltimateRecyclerView, for vertical lists.
 */
public class DividerItemDecoration extends com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        // Always vertical; a horizontal list needs the library class itself.
        super(context, VERTICAL_LIST);
    }
}
