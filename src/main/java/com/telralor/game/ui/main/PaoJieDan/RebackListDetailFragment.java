/*
 * Screen listing deposit returns. On view creation it posts to get_reback_list and turns each item
 * into a line of amount, date and state in a simple ListView. rebacks is the adapter's backing
 * list, so the answer appends to it and notifyDataSetChanged redraws the list. The title is set
 * each time the screen is shown, and the request's callback is dropped once the view is gone.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.worker.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
秒接单押金退回明细
*/
public class RebackListDetailFragment extends FragmentRoot {

    /**
     * Shared with the adapter by reference; changes made here show after notifyDataSetChanged.
     */
    private ArrayList<String> rebacks = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reback_list_detail, container, false);
        // The adapter is made before loadRebackList, so the callback always finds one.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rebacks);
        ((ListView) rootView.findViewById(R.id.lv_reback)).setAdapter(adapter);
        // A request starts with every view creation; the answer comes later on the main thread.
        loadRebackList();
        return rootView;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("退回明细");
        titleBar.show();
    }

    private void loadRebackList() {
        String url = ApiRequest.SERVER_URL + "/paojiedan/get_reback_list";
        ApiRequest req = new ApiRequest(url, 1);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object passThroughParam, String text, JSONObject result, boolean bSuccessAPI) {
                // A failure, or an answer without items, gives null, so the loop adds nothing and
                // the list stays as it was.
                JSONArray itemsArr = bSuccessAPI ? result.optJSONArray("items") : null;
                for (int i = 0; itemsArr != null && i < itemsArr.length(); i++) {
                    JSONObject itemObj = itemsArr.optJSONObject(i);
                    // Each row is the amount followed by 元, then the date and the state, separated
                    // by two spaces.
                    rebacks.add(JsonUtil.optString(itemObj, "amount") + "元  " + JsonUtil.optString(itemObj, "op_date")
                            + "  " + JsonUtil.optString(itemObj, "state"));
                }
                // Called even when nothing was added.
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean checkOwner() {
                // Cancels delivery after the view is destroyed, so the list and adapter are not
                // touched then.
                return isAttached();
            }
        });
    }
}
