/*
 * Shows a list of records fetched from the server, each with a title, order number, event and
 * date. bindViews attaches a RecyclerView with a PointAdapter before loadPointRecord runs. The
 * load then fills the shared points list, which the adapter reads directly. Each response item
 * becomes a PointRecord, and the adapter is told to redraw when the callback ends, whether or not
 * the call succeeded. PointViewHolder caches each row's four TextViews, so binding a row only sets
 * text.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.worker.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PonitListFragment extends FragmentRoot {

    private View rootView;
    private PointAdapter adapter;
    /**
     * Shared with PointAdapter, which reads it by position; only the load callback adds to it.
     */
    private List<PointRecord> points = new ArrayList<>();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ponit_list, container, false);
        // bindViews must run before loadPointRecord so that adapter exists when the response is
        // handled.
        initTitleBar();
        bindViews();
        loadPointRecord();
        return rootView;
    }

    private void loadPointRecord() {
        // Because the list is cleared before the request is sent, a reload that fails ends with an
        // empty list once the adapter is notified, not the old rows.
        points.clear();
        String url = ApiRequest.SERVER_URL + "/money/get_traffic_ticket";
        ApiRequest req = new ApiRequest(url, 1);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object passThroughParam, String text, JSONObject result, boolean bSuccessAPI) {
                if (bSuccessAPI) {
                    try {
                        // get throws JSONException when "items" is missing; the catch below
                        // absorbs it and the list stays empty.
                        JSONArray itemsArr = (JSONArray) result.get("items");
                        // An empty array adds nothing.
                        if (itemsArr != null && itemsArr.length() > 0) {
                            for (int i = 0; i < itemsArr.length(); i++) {
                                JSONObject itemObj = itemsArr.getJSONObject(i);
                                PointRecord p = new PointRecord();
                                p.title = JsonUtil.optString(itemObj, "title");
                                p.orderNo = JsonUtil.optString(itemObj, "orderno");
                                p.event = JsonUtil.optString(itemObj, "event");
                                p.opDate = JsonUtil.optString(itemObj, "op_date");
                                // If a later element fails to parse, the records added before it
                                // stay in the list.
                                points.add(p);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter is notified on both success and failure, so the list shows the
                // current contents of points after every call.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean checkOwner() {
                return isAttached();
            }
        });
    }

    private void bindViews() {
        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.mRVPoints);
        // Rows are laid out vertically from top to bottom, not reversed.
        listView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Turning off focus and nested scrolling stops the list from taking focus or joining
        // nested scroll gestures with a scrolling parent.
        listView.setFocusable(false);
        listView.setNestedScrollingEnabled(false);

        adapter = new PointAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.show();
    }

    /**
     * Fields start as empty strings, so a record always has some text to show.
     */
    class PointRecord {
        private String title = "";
        private String orderNo = "";
        private String event = "";
        private String opDate = "";
    }

    /**
     * Looks up the four views once for each created row, so rebinding only sets text.
     */
    class PointViewHolder extends RecyclerView.ViewHolder{
        private final TextView tvTitle;
        private final TextView tvOrder;
        private final TextView tvReason;
        private final TextView tvTime;

        public PointViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvOrder = (TextView) itemView.findViewById(R.id.tv_order);
            tvReason = (TextView) itemView.findViewById(R.id.tv_reason);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    class PointAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates PointViewHolder
            // instances.
            bindItem((PointViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // Reports 0 rows when the list is null.
            return points == null ? 0: points.size();
        }

        public PointViewHolder inflateItem(ViewGroup parent, int viewType) {
            // The row uses the parent for its layout params but is not attached to it, because
            // RecyclerView attaches rows itself.
            View normalItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_deal_polist, parent, false);
            return new PointViewHolder(normalItemView);
        }

        public void bindItem(final PointViewHolder holder, int position) {
            // position comes from RecyclerView and is below getItemCount, which is points.size().
            PointRecord record = points.get(position);
            holder.tvTitle.setText(record.title);
            holder.tvOrder.setText(record.orderNo);
            holder.tvReason.setText(record.event);
            holder.tvTime.setText(record.opDate);
        }
    }
}
