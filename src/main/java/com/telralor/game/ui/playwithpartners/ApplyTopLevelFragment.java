/*
 * Runs the first step of the top-level application. It collects a real name, an ID number and one
 * ID photo. The ID number is encoded with IdCardUtil, and only the encoded value is uploaded with
 * the photo to add_seller_real_info. On success it opens ApplyTopLevelTwoFragment and passes on
 * gameInfo, which this page only forwards and never reads. picturePath links the picker result to
 * the submit check, and the example link opens a sample ID card picture.
 */
package com.telralor.game.ui.playwithpartners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ImageLoader;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.master.MultipartRequest;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.IdCardUtil;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;
import com.telralor.game.worker.R;

/**
 * 顶级认证流程
 */
public class ApplyTopLevelFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Request code for the single-picture picker, matched in this fragment's onActivityResult.
     */
    public static final int REQUEST_CODE_PICK_PICTURE = 0x1001;

    private VerdictAuthGameFragment.AuthGameItem gameInfo;
    private ImageView pictureView;
    private ImageView showPictureView;
    /**
     * null until a picture is picked; holds the raw SelectPicKey string, which may contain
     * ";"-joined paths.
     */
    private String picturePath;
    private EditText realName;
    private EditText realID;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_apply_toplevel, null);
        initTitleBar();
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        TextView nextBtn = (TextView) root.findViewById(R.id.tv_applyNext);
        nextBtn.setOnClickListener(this);

        pictureView = (ImageView) root.findViewById(R.id.iv_upPicture);
        showPictureView = (ImageView) root.findViewById(R.id.iv_showPicture);
        pictureView.setOnClickListener(this);

        LinearLayout llLookExample = (LinearLayout) root.findViewById(R.id.ll_lookExample);
        llLookExample.setOnClickListener(this);

        realName = (EditText) root.findViewById(R.id.et_realName);
        realID = (EditText) root.findViewById(R.id.et_realID);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Rebuilds the title bar each time visibility changes, so the title settings are applied
        // again when this page is shown again.
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_applyNext:
                String name = realName.getText().toString().trim();
                String idString = realID.getText().toString().trim();

                // Encoding happens before the emptiness check, so an empty ID is encoded too but
                // is never sent.
                String encodedId = IdCardUtil.encode(idString);
                // Checks run in order: name and ID first, then the photo; the first failure shows
                // its toast and stops.
                if (name.isEmpty() || idString.isEmpty()) {
                    ToastUtil.show(getContext(), "姓名或身份证不能为空");
                    return;
                }

                if (picturePath == null || picturePath.length() <= 0) {
                    ToastUtil.show(getContext(), "请上传身份证照片");
                    return;
                }

                // Only the encoded ID is passed on; the raw ID text never leaves this method.
                submitRealInfo(name, encodedId);
                break;

            case R.id.iv_upPicture:
                Intent picIntent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                picIntent.putExtra("SelectPicLimitKey", 1);
                startActivityForResult(picIntent, REQUEST_CODE_PICK_PICTURE);
                break;

            case R.id.ll_lookExample:
                LookSamplePictureFragment fragment = new LookSamplePictureFragment();
                fragment.setSampleType(LookSamplePictureFragment.TYPE_ID_CARD);
                // This case has no break and falls into default, which only breaks, so nothing
                // else runs.
                FragmentNavigator.open(this, fragment, 0, false);
            default:
                break;
        }
    }

    /**
     * Shows the loading state, uploads the name, the encoded ID and the photo as a login-required
     * multipart request, and hides loading in the callback either way. On success it moves to step
     * two; on failure it shows the error message drawn from the response.
     */
    private void submitRealInfo(String name, String encodedId) {
        showLoading(true, false);
        MultipartRequest request = new MultipartRequest();
        request.setUrl(ApiRequest.SERVER_URL + "/Pwpl/add_seller_real_info");
        request.setNeedLogin(true);
        request.addParam("real_name", name);
        request.addParam("idcard", encodedId);


        // Per-file limit passed to the request: 800 * 1024 = 819200 bytes.
        request.setMaxFileSize(800 * 1024);
        request.setFiles(picturePath);
        request.upload(new MultipartRequest.UploadListener() {
            @Override
            public boolean isCanceled() {
                return ApplyTopLevelFragment.this.isCanceled();
            }

            @Override
            public void onResult(Object postData, boolean success, String jsonData) {
                ApplyTopLevelFragment.this.showLoading(false, false);
                if (success) {
                    ApplyTopLevelTwoFragment fragment = new ApplyTopLevelTwoFragment();
                    // gameInfo is forwarded unchanged from setGameInfo for the next step to use.
                    fragment.setGameInfo(gameInfo);
                    FragmentNavigator.open(ApplyTopLevelFragment.this, fragment, 0, false);
                    return;
                }

                String error = ApiRequest.getErrorMessage(null, jsonData, "");
                ToastUtil.show(getContext(), error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result without data leaves the current picture and picturePath unchanged.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_PICK_PICTURE && resultCode == Activity.RESULT_OK) {
            String selectedPaths = data.getStringExtra("SelectPicKey");
            String[] paths = selectedPaths.split(";");
            // The full string is stored even when it holds several paths; only a single path is
            // previewed in pictureView.
            setPicturePath(selectedPaths);
            if (paths != null && paths.length == 1) {
                ImageLoader.load(paths[0], pictureView, false);
            }
        }
    }

    private void setPicturePath(String path) {
        picturePath = path;
    }

    /**
     * Only forwarded to the next step on a successful upload, so it must be set before that upload
     * completes.
     */
    public void setGameInfo(VerdictAuthGameFragment.AuthGameItem gameInfo) {
        this.gameInfo = gameInfo;
    }

}
