/*
 * Searches hospitals by name and shows the matches, or past keywords when the search field is
 * blank. Typing calls SearchHospital for each non-blank text and loadSearchHistory for blank text,
 * and each swaps the one UltimateRecyclerView between the result adapter and the history adapter.
 * The search button saves the current keyword into the history, which is kept as JSON under
 * "hospitalsearchhistory", and then resubmits the query. Picking a result, or using the shortcut
 * button, opens HospitalDepartmentChoiceActivity or OneToOneActivity depending on isOto. The list
 * height is set by hand to 56dp per row after a short delay.
 */
package cn.raltazo.icareclient.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cn.raltazo.icareclient.R;
import cn.raltazo.icareclient.adapter.AdapterItem;
import cn.raltazo.icareclient.adapter.CommonRcvAdapter;
import cn.raltazo.icareclient.base.BaseSwipeBackFragmentActivity;
import cn.raltazo.icareclient.bean.CityBean;
import cn.raltazo.icareclient.bean.SearchHistoryBean;
import cn.raltazo.icareclient.bean.SearchResultBean;
import cn.raltazo.icareclient.http.AsyncHttp;
import cn.raltazo.icareclient.http.HttpAPI;
import cn.raltazo.icareclient.http.PostJsonHandle;
import cn.raltazo.icareclient.item.SearchHistoryListItem;
import cn.raltazo.icareclient.item.SearchResultListItem;
import cn.raltazo.icareclient.util.DividerItemDecoration;
import cn.raltazo.icareclient.util.LPhone;
import cn.raltazo.icareclient.util.OnConfirmListener;
import cn.raltazo.icareclient.util.Util;

import com.loopj.android.http.RequestParams;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HospitalSearchActivity extends BaseSwipeBackFragmentActivity {
    private SearchView edtSearch;
    private UltimateRecyclerView recyclerViewHistory;
    private LinearLayoutManager linearLayoutManager;
    private CommonRcvAdapter<SearchResultBean> resultBeanCommonRcvAdapter;
    private CommonRcvAdapter<SearchHistoryBean> historyBeanCommonRcvAdapter;
    /**
     * Backs the result adapter, and is replaced (not refilled) by each successful reply in
     * SearchHistory's onDo, so click handlers read it at click time to get the latest list.
     */
    List<SearchResultBean> searchResultBeans = new ArrayList<>();
    /**
     * Newest keyword first, and mirrored to the stored JSON whenever the search button is used;
     * loadSearchHistory replaces it from storage.
     */
    List<SearchHistoryBean> searchHistoryBeans = new ArrayList<>();
    /**
     * Stays null when no location is stored; init then finishes the activity instead of parsing
     * one.
     */
    CityBean mycity;
    /**
     * Chooses where a picked hospital goes: true opens OneToOneActivity, false opens
     * HospitalDepartmentChoiceActivity; defaults to true when the intent has no EXTRA_ISOTO.
     */
    boolean isOto = true;
    public static String EXTRA_ISOTO = "extra_isoto";

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_hospital_search;
    }

    private UltimateRecyclerView ultimateRecyclerView;

    @Override
    protected void init() {
        setIvLeftOpt(R.drawable.my_black_backoff);
        setLeftOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        isOto = getIntent().getBooleanExtra(EXTRA_ISOTO, true);

        edtSearch = findView(R.id.edtSearch);
        edtSearch.setQueryHint("请输入医院名称");
        edtSearch.setIconifiedByDefault(false);
        setTvOpt("搜索");

        setOptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank query is never added, and a keyword the list already contains (as
                // SearchHistoryBean's equals judges it) is not added twice; a new one goes to
                // index 0 so the newest shows first.
                SearchHistoryBean searchHistoryBean = new SearchHistoryBean(edtSearch.getQuery().toString());
                if (!searchHistoryBeans.contains(searchHistoryBean) && edtSearch.getQuery().toString().trim().length() > 0) {
                    searchHistoryBeans.add(0, searchHistoryBean);
                }
                historyBeanCommonRcvAdapter.updateData(searchHistoryBeans);
                saveP("hospitalsearchhistory", gson.toJson(searchHistoryBeans));

                // Submitting the same text again makes SearchView call onQueryTextSubmit, which
                // sends a fresh request.
                edtSearch.setQuery(edtSearch.getQuery().toString(), true);

                // The request sent just above answers asynchronously, so this counts the results
                // of the last reply already received.
                if (searchResultBeans.size() == 0) {
                    toast("没有找到您需要的医院");
                }
            }
        });

        edtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SearchHospital(query);
                // Returning false leaves SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke with non-blank text sends a request; clearing the field brings
                // the history back instead.
                if (newText.trim().length() == 0) {
                    loadSearchHistory();
                } else {
                    SearchHospital(newText);
                }
                return false;
            }
        });

        aq.id(R.id.bt_faster).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fixed entry with id "1" and routes it exactly as a tapped result would
                // be.
                SearchResultBean fast = new SearchResultBean();
                fast.setId("1");
                fast.setName("示例看护站");
                if (!isOto) {
                    Bundle bundle = new Bundle();
                    bundle.putString("searchResultBeans", gson.toJson(fast));
                    overlay(HospitalDepartmentChoiceActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("searchResultBeans", gson.toJson(fast));
                    overlay(OneToOneActivity.class, bundle);
                }
            }
        });
        ultimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.recyclerView);
        ultimateRecyclerView.setHasFixedSize(false);
        // Both adapters share the one recycler view; setAdapter swaps them as the screen moves
        // between history and results.
        historyBeanCommonRcvAdapter = new CommonRcvAdapter<SearchHistoryBean>(searchHistoryBeans) {
            @Override
            protected AdapterItem<SearchHistoryBean> initItemView(Object type) {
                return new SearchHistoryListItem();
            }
        };

        resultBeanCommonRcvAdapter = new CommonRcvAdapter<SearchResultBean>(searchResultBeans) {
            @Override
            protected AdapterItem<SearchResultBean> initItemView(Object type) {

                return new SearchResultListItem();
            }
        };

        linearLayoutManager = new LinearLayoutManager(mContext);

        ultimateRecyclerView.setLayoutManager(linearLayoutManager);
        ultimateRecyclerView.setAdapter(historyBeanCommonRcvAdapter);
        ultimateRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ultimateRecyclerView.addItemDecoration(new DividerItemDecoration(mContext));
        // Any scroll of the list hides the soft keyboard.
        ultimateRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(ultimateRecyclerView.getWindowToken(), 0);
                }
            }
        });
        // History is shown first; if no location is stored, the activity finishes and the city
        // picker opens, leaving mycity null.
        loadSearchHistory();
        if (loadP("location") == null) {
            toast("请先选择城市");
            finish();
            overlay(CitySelectActivity.class);
        } else {
            mycity = Util.fromJson(loadP("location"), CityBean.class);
        }
    }

    private void SearchHospital(final String keyword) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        // Concatenating with "" turns the city id into a string whatever its type.
        params.put("city", "" + mycity.getId());
        // Only the first page is asked for, capped at 100 matches.
        params.put("page", "1");
        params.put("length", "100");

        AsyncHttp.post(mContext, HttpAPI.SearchHospital, params, new PostJsonHandle(mContext, false) {
            @Override
            public void onDo(int status, String info, String data) {
                super.onDo(status, info, data);
                // A reply for text the field no longer holds is stale: the request of the current
                // text answers for it.
                if (!keyword.equals(edtSearch.getQuery().toString())) {
                    return;
                }
                searchResultBeans = Util.fromJsonArray(data, SearchResultBean.class);
                // A fresh reply always switches the list back to results, even if history was
                // showing.
                ultimateRecyclerView.setAdapter(resultBeanCommonRcvAdapter);
                resultBeanCommonRcvAdapter.updateData(searchResultBeans);
                resultBeanCommonRcvAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Object object) {
                        if (!isOto) {
                            Bundle bundle = new Bundle();
                            // The tapped row's bean is passed on as JSON under
                            // "searchResultBeans", the same key the shortcut button uses.
                            bundle.putString("searchResultBeans", gson.toJson(searchResultBeans.get(position)));
                            overlay(HospitalDepartmentChoiceActivity.class, bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("searchResultBeans", gson.toJson(searchResultBeans.get(position)));
                            overlay(OneToOneActivity.class, bundle);
                        }
                    }
                });
                // Results are now showing, so the empty-history image is hidden.
                aq.id(R.id.img_empty_history).gone();
            }

            @Override
            public void onFail(int status, String info, String data) {
                super.onFail(status, info, data);
                // On failure the result list is emptied and shown; if the field is blank by now,
                // history replaces it.
                searchResultBeans.clear();
                ultimateRecyclerView.setAdapter(resultBeanCommonRcvAdapter);
                resultBeanCommonRcvAdapter.updateData(searchResultBeans);

                if (edtSearch.getQuery().toString().trim().length() == 0) {
                    loadSearchHistory();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The height is set to 56dp per row so the list fits its items exactly, for
                // example 3 results give 168dp. Zero results collapse it to height 0. A JSON reply
                // reaches onDo only after onFinish, so the results are counted after the short
                // delay, when onDo has replaced them.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        ViewGroup.LayoutParams lp = ultimateRecyclerView.getLayoutParams();
                        if (searchResultBeans.size() != 0) {
                            ultimateRecyclerView.setVisibility(View.VISIBLE);
                            lp.height = LPhone.dp2px(mContext, 56) * resultBeanCommonRcvAdapter.getItemCount();
                        } else {
                            // Visibility is left unchanged here; the zero height alone hides the
                            // empty result list.
                            lp.height = 0;
                        }
                        ultimateRecyclerView.setLayoutParams(lp);
                    }
                }, 60);

            }
        });
    }

    private void loadSearchHistory() {
        // Switching the adapter first keeps the history shown even if parsing the stored value
        // throws below.
        ultimateRecyclerView.setAdapter(historyBeanCommonRcvAdapter);
        try {
            // If the stored value cannot be parsed, the exception is printed and the previous
            // in-memory list is kept, with the empty-history image left as it was.
            searchHistoryBeans = Util.fromJsonArray(loadP("hospitalsearchhistory"), SearchHistoryBean.class);
            if (searchHistoryBeans.size() == 0) {
                aq.id(R.id.img_empty_history).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.img_empty_history).visibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        historyBeanCommonRcvAdapter.updateData(searchHistoryBeans);
        // The history header is set on every call, whether or not there are keywords.
        ultimateRecyclerView.setParallaxHeader(getLayoutInflater().inflate(R.layout.header_search_history, ultimateRecyclerView.mRecyclerView, false));
        if (searchHistoryBeans.size() > 0) {
            ultimateRecyclerView.setVisibility(View.VISIBLE);
            // The footer row clears history after confirmation. It empties the stored value and
            // the in-memory list, and hides the list.
            historyBeanCommonRcvAdapter.setCustomLoadMoreView(getLayoutInflater().inflate(R.layout.footer_search_history, ultimateRecyclerView.mRecyclerView, false));
            historyBeanCommonRcvAdapter.getCustomLoadMoreView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.showAlertDialog(mContext, "确定清除历史记录?", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            ultimateRecyclerView.setVisibility(View.GONE);
                            saveP("hospitalsearchhistory", "");
                            searchHistoryBeans.clear();
                            aq.id(R.id.img_empty_history).visibility(View.VISIBLE);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });

            historyBeanCommonRcvAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object object) {
                    // Puts the tapped keyword into the field and submits it, which runs
                    // SearchHospital through onQueryTextSubmit.
                    edtSearch.setQuery(searchHistoryBeans.get(position).getKeyword(), true);
                }
            });
        } else {
            // With no history there is no footer, so nothing offers to clear an empty list.
            historyBeanCommonRcvAdapter.setCustomLoadMoreView(null);
        }

        // Height again follows 56dp per row, for example 4 rows give 224dp; with no history the
        // list collapses to height 0. The change is posted with a 30ms delay, in the same way as
        // the result list.
        if (searchHistoryBeans.size() != 0) {
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    ViewGroup.LayoutParams lp = ultimateRecyclerView.getLayoutParams();
                    lp.height = LPhone.dp2px(mContext, 56) * historyBeanCommonRcvAdapter.getItemCount();
                    ultimateRecyclerView.setLayoutParams(lp);
                }
            }, 30);
        } else {
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    ViewGroup.LayoutParams lp = ultimateRecyclerView.getLayoutParams();
                    lp.height = 0;
                    ultimateRecyclerView.setLayoutParams(lp);
                }
            }, 30);
        }
    }

}
