/*
 * Shows a worker's penalty records. It requests the list from get_log_dd_level, turns each entry
 * of the response's items array into a PenaltyRecord, and displays them in a RecyclerView through
 * RecordAdapter. The record list is shared state: loadRecords fills it in the request callback and
 * the adapter reads it by position. onCreateContentView builds the RecyclerView and adapter before
 * starting the load, so the callback finds an adapter to notify.
 */
package com.telralor.game.ui.main.help;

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

public class PointPenaltyRecordFragment extends FragmentRoot {

    private View rootView;

    /**
     * Backing list for the adapter; loadRecords clears and refills it, and bindHolder and
     * getItemCount read it.
     */
    private List<PenaltyRecord> penaltyRecords = new ArrayList<PenaltyRecord>();
    private RecordAdapter adapter;
    /**
     * One entry of the response. The fields hold empty strings until parsing assigns them, and
     * type is parsed but shown by no view.
     */
    class PenaltyRecord {
        private String type = "";
        private String title = "";
        private String game = "";
        private String orderNo = "";
        private String credit = "";
        private String reason = "";
        private String createTime = "";
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_point_penalty_record, container, false);

        setupToolbar();
        initRecyclerView();
        loadRecords();
        return rootView;
    }

    void setupToolbar(){
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.showBackButton();
    }

    private void loadRecords(){
        // Clearing first means a failed or empty response leaves the list empty instead of showing
        // older rows.
        penaltyRecords.clear();

        String strURL = ApiRequest.SERVER_URL + "/worker/get_log_dd_level";
        ApiRequest api = new ApiRequest(strURL, 1);
        api.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object clientData, String text, JSONObject responseJson, boolean success) {
                if (success) {
                    try {
                        // get throws JSONException when items is absent, which the catch below
                        // handles; records added before an exception stay in the list.
                        JSONArray itemsArr = (JSONArray) responseJson.get("items");
                        // An empty items array adds nothing, so the list stays empty.
                        if (itemsArr != null && itemsArr.length() > 0){
                            for (int i = 0; i < itemsArr.length(); i++){
                                JSONObject item = itemsArr.getJSONObject(i);
                                PenaltyRecord penaltyRecord = new PenaltyRecord();
                                penaltyRecord.type = JsonUtil.getString(item, "type");
                                penaltyRecord.title = JsonUtil.getString(item, "title");
                                penaltyRecord.game = JsonUtil.getString(item, "game");
                                // Response keys differ from the field names here: orderno fills
                                // orderNo and create_time fills createTime.
                                penaltyRecord.orderNo = JsonUtil.getString(item, "orderno");
                                penaltyRecord.credit = JsonUtil.getString(item, "credit");
                                penaltyRecord.reason = JsonUtil.getString(item, "reason");
                                penaltyRecord.createTime = JsonUtil.getString(item, "create_time");
                                penaltyRecords.add(penaltyRecord);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Notifies on every result, success or failure, so the view matches the list after
                // it was cleared.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean isCanceled() {
                return PointPenaltyRecordFragment.this.isCanceled();
            }
        });
    }
    private void initRecyclerView() {
        RecyclerView mRVPoints = (RecyclerView) rootView.findViewById(R.id.mRVPoints);
        mRVPoints.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        // Vertical list with a divider line between rows.
        mRVPoints.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        // The list takes no focus and does not run nested scrolling.
        mRVPoints.setFocusable(false);
        mRVPoints.setNestedScrollingEnabled(false);

        adapter = new RecordAdapter();
        mRVPoints.setAdapter(adapter);
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    /**
     * Holds the six text views of one list_item_points_history row, looked up once when the holder
     * is created.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView gameView;
        private final TextView orderView;
        private final TextView pointsView;
        private final TextView reasonView;
        private final TextView timeView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            gameView = (TextView) itemView.findViewById(R.id.tv_game);
            orderView = (TextView) itemView.findViewById(R.id.tv_order);
            pointsView = (TextView) itemView.findViewById(R.id.tv_points);
            reasonView = (TextView) itemView.findViewById(R.id.tv_reason);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * The adapter is raw-typed; the cast in onBindViewHolder holds because createHolder only makes
     * RecordViewHolder instances.
     */
    class RecordAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((RecordViewHolder) holder, position);
        }

        public RecordViewHolder createHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_points_history, parent, false);

            return new RecordViewHolder(convertView);
        }

        public void bindHolder(RecordViewHolder holder, int position) {
            // The position stays below getItemCount, so it indexes penaltyRecords directly; for
            // example, three parsed items give rows 0 to 2.
            PenaltyRecord penaltyRecord = penaltyRecords.get(position);
            holder.titleView.setText(penaltyRecord.title);
            holder.gameView.setText(penaltyRecord.game);
            holder.orderView.setText(penaltyRecord.orderNo);
            // The credit value is shown unchanged in the points view.
            holder.pointsView.setText(penaltyRecord.credit);
            holder.reasonView.setText(penaltyRecord.reason);
            holder.timeView.setText(penaltyRecord.createTime);
        }

        @Override
        public int getItemCount() {
            // Reports 0 rows when the list is null.
            return penaltyRecords == null ? 0 : penaltyRecords.size();
        }
    }
}
