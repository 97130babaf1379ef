/*
 * Lets a logged-in user see and replace their avatar. initView asks the server for the user's
 * avatar info with the stored token, downloads the image when a URL is present and shows the
 * review state as a label. Tapping the change button opens a single-image picker with the camera
 * and compression enabled. onActivityResult previews the chosen file at once, uploads it as
 * multipart form data and updates the label from the upload result.
 */
package com.melletec.newfirstreader.activities.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.activities.BaseToolbarActivity;
import com.melletec.newfirstreader.network.model.Result;
import com.melletec.newfirstreader.network.model.SimpleRxObserver;
import com.melletec.newfirstreader.network.model.User;
import com.melletec.newfirstreader.network.service.AppService;
import com.melletec.newfirstreader.utils.CommonUtil;
import com.melletec.newfirstreader.utils.PictureImageEngine;
import com.melletec.newfirstreader.utils.RetrofitUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * change avatar
 */
public class AvatarActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Label for the avatar review state, set by the info request and by every upload outcome.
     */
    private TextView txtAvatarState;
    private CircleImageView imgAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);
        super.initToolbar("修改头像");
        initView();
    }

    private void initView() {
        txtAvatarState = findViewById(R.id.txtAvatarState);
        imgAvatar = findViewById(R.id.imgAvatar);
        // The activity itself handles the change-button click, opening the picker in onClick.
        findViewById(R.id.btnChangeAvatar).setOnClickListener(this);
        RetrofitUtil.getInstance()
                .create(AppService.class)
                .avatarInfo(CommonUtil.getToken(AvatarActivity.this))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxObserver<Result<User>>(AvatarActivity.this) {

                    @Override
                    public void onNext(Result<User> res) {
                        // The image download is skipped for an empty avatar URL, leaving whatever
                        // the layout shows; the state label below is set either way.
                        if (! TextUtils.isEmpty(res.getResults().getAvatar())) {
                            // 得到图片
                            RetrofitUtil.getCusInstance(4).create(AppService.class)
                                    .downloadFromNet(res.getResults().getAvatar())
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new SimpleRxObserver<ResponseBody>() {

                                        @Override
                                        public void onNext(ResponseBody body) {
                                            // The response bytes are decoded straight into a
                                            // bitmap on the main thread, since observeOn moved
                                            // this callback there.
                                            Bitmap bmp = BitmapFactory.decodeStream(body.byteStream());
                                            imgAvatar.setImageBitmap(bmp);
                                        }
                                    });
                        }

                        // Maps the server's numeric state to a label: 0 default, 1 under review, 2
                        // normal, 3 rejected. Any other value leaves s empty, so the label shows
                        // just the prefix.
                        int state = res.getResults().getAvatar_state();
                        String s = "";
                        switch (state) {
                            case 0:
                                s = "默认";
                                break;
                            case 1:
                                s = "审核中";
                                break;
                            case 2:
                                s = "正常";
                                break;
                            case 3:
                                s = "拒绝";
                                break;
                            default:
                                break;
                        }
                        txtAvatarState.setText("头像状态：" + s);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Picker settings: images only, one item in single-selection mode, camera entry shown,
        // compression on and crop frame displayed. The result comes back through onActivityResult
        // with CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(new PictureImageEngine())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .compress(true)
                .showCropFrame(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, or a cancelled picker, are ignored here.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // The picker is opened for one image, so only the first entry is read.
            LocalMedia media = selectList.get(0);
            String path;
            // With compression enabled, the compressed copy is uploaded when the picker produced
            // one; otherwise the original file path is used.
            if (media.isCompressed()) {
                path = media.getCompressPath();
            }
            else {
                // 原图地址
                path = media.getPath();
            }

            File file = new File(path);
            // The local file is previewed before the upload finishes, so the image changes on
            // screen even if the server later rejects it.
            imgAvatar.setImageURI(Uri.fromFile(file));
            txtAvatarState.setText("头像状态：上传中");

            // The file is sent under the form field "userfile" with its path as the file name,
            // declared as image/jpeg whatever its real format.
            final MultipartBody.Part body =
                    MultipartBody.Part.createFormData("userfile", path,
                            RequestBody.create(MediaType.parse("image/jpeg"), file));
            RetrofitUtil.getInstance()
                    .create(AppService.class)
                    .upAvatar(CommonUtil.getToken(AvatarActivity.this), body)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleRxObserver<Result<Boolean>>() {

                        @Override
                        public void onNext(Result<Boolean> res) {
                            // Only code 200 counts as accepted and puts the avatar into review.
                            // Any other code, like a network error below, shows the failed state
                            // and a busy-server toast.
                            if (res.getCode() == 200) {
                                txtAvatarState.setText("头像状态：审核中");
                            } else {
                                txtAvatarState.setText("头像状态：上传失败");
                                Toast.makeText(AvatarActivity.this, "服务器正忙，请稍后再试", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            txtAvatarState.setText("头像状态：上传失败");
                            Toast.makeText(AvatarActivity.this, "服务器正忙，请稍后再试", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }
}
