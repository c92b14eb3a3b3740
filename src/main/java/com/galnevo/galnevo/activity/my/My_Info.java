/*
 * Shows the signed-in user's profile page and lets them change nickname, password and avatar, or
 * log out. onCreate reads the profile fields from the launching intent's extras and the login
 * record from the "loginsp" preferences, then wires the clicks and fills the views. An avatar
 * change runs as a chain of activity results: the gallery result (request 6) or camera result
 * (request 5) starts a crop into savedImagePath, and the crop result compresses the file, checks
 * its size and hands it to uploadAvatar. A successful upload writes the returned icon path into
 * the image view, the local database row and the stored login JSON.
 */
package com.galnevo.galnevo.activity.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.BaseActivity;
import com.galnevo.galnevo.activity.Revamp_Password;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.bean.LOGIN;
import com.galnevo.galnevo.bean.MyInfo;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.ApiClient;
import com.galnevo.galnevo.util.BankCardUtils;
import com.galnevo.galnevo.util.DialogUtils;
import com.galnevo.galnevo.util.FileUtils;
import com.galnevo.galnevo.util.ImageCropper;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.NetworkUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.galnevo.galnevo.util.UserSession;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

/**
 * 我的资料
 *
 */
public class My_Info extends BaseActivity {

    @ViewInject(R.id.tv_title)
    TextView titleText;
    @ViewInject(R.id.tv_nickname)
    TextView nicknameText;
    @ViewInject(R.id.tv_name)
    TextView nameText;
    @ViewInject(R.id.tv_idcard)
    TextView idCardText;
    @ViewInject(R.id.tv_mobile)
    TextView mobileText;
    @ViewInject(R.id.iv_icon)
    ImageView iconView;
    @ViewInject(R.id.invest_back)
    TextView backButton;
    @ViewInject(R.id.rl_revamp_pass)
    RelativeLayout passwordLayout;
    @ViewInject(R.id.rl_head_portrait)
    RelativeLayout avatarLayout;
    @ViewInject(R.id.nickname_down_gray)
    TextView nicknameArrowView;
    @ViewInject(R.id.rl_quit)
    RelativeLayout logoutLayout;

    /**
     * Profile values copied from the launching intent's extras in onCreate and shown by
     * showUserInfo; nickName is also replaced by the nickname screen's result and sent to that
     * screen as the old nickname.
     */
    private String idCard;
    private String mobile;
    private String userName;
    private String nickName;
    private String icon;

    private Context context;
    private String unusedText;
    /**
     * Opened on the "loginsp" preferences; it supplies the login JSON, is cleared on logout and
     * receives the new icon after an upload.
     */
    private SharedPrefs loginPrefs;
    private MyInfo myInfo;
    /**
     * login stays null and userId stays -1 unless the preferences report a login; the nickname
     * click and the upload read login.id and login.session directly.
     */
    private LOGIN login = null;
    long userId = -1;
    /**
     * Output file of the current crop, set just before each crop starts and read when the crop
     * result arrives, so the two ends of one crop must see the same value.
     */
    String savedImagePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_person_info);
        // getExtras() is used without a null check, so the page must be started with these profile
        // extras.
        Bundle bundle = getIntent().getExtras();
        this.nickName = bundle.getString("nickName");
        this.userName = bundle.getString("name");
        this.idCard = bundle.getString("idCard");
        this.mobile = bundle.getString("mobile");
        this.icon = bundle.getString("icon");
        // The crop's output path, kept by onSaveInstanceState if the page was recreated while the
        // camera or cropper was open.
        this.savedImagePath = savedInstanceState == null ? null : savedInstanceState.getString("savedImagePath");

        ViewUtils.inject(this);
        context = this;
        Gson gson =new Gson();
        this.loginPrefs = new SharedPrefs(this, "loginsp");
        // The stored login JSON is parsed into LOGIN only when logged in; userId then keys the
        // per-user image directory and the local profile row.
        if (loginPrefs.isLoggedIn()){
            this.login = gson.fromJson(loginPrefs.getLoginData(this), LOGIN.class);
            LogUtils.d(login.getMobile()+"");
            this.userId = login.getId();
        }

        // Both calls use the injected views, so they must come after ViewUtils.inject.
        initListeners();
        showUserInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("savedImagePath", savedImagePath);
    }

    @Override
    public void onBackPressed() {
        // Asks the shared UserSession to reload the user info before closing, since the nickname
        // and avatar can change on this page.
        UserSession.getInstance().loadUserInfo(this, true);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 12 is the nickname screen started from the arrow view; a null result, or a
        // missing or empty newNickName, leaves the shown nickname unchanged.
        if (requestCode==12){
            if (data== null){
                return;
            }
            if (data.getStringExtra("newNickName") != null && !"".equals(data.getStringExtra("newNickName"))){
            	UserSession.getInstance().loadUserInfo(this, true);    
                this.nickName = data.getStringExtra("newNickName");
                nicknameText.setText(this.nickName);
            }
        }
        // Only RESULT_OK counts, so a cancelled gallery pick is ignored. Request 6 is the
        // gallery picker started in showAvatarDialog.
        if (requestCode == 6 && resultCode == RESULT_OK) {
            try {
                getContentResolver();
                // 照片的原始资源地址
                Uri originalUri = data.getData();
                // The picked URI's encoded path is tried as a file path first; if no file is
                // there, the MediaStore DATA column for that URI gives the path, and the branch
                // gives up if that file is also missing.
                String uri = originalUri.getEncodedPath();
                File file = new File(uri);
                if (!file.exists()) {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                    //按我个人理解 这个是获得用户选择的图片的索引值
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    //最后根据索引值获取图片路径
                    uri = cursor.getString(column_index);
                    file = new File(uri);
                    if (!file.exists()) {
                        return;
                    }
                }

                // Each crop writes to a fresh file name in the user's image directory; the gallery
                // crop passes 300 and 300 to startCrop, the camera crop below passes 400 and 400.
                this.savedImagePath = FileUtils.getUserImageDir(userId) + "/" + FileUtils.createPhotoFileName();
                // 调用系统内置的图片裁剪方法
                ImageCropper.startCrop(Uri.fromFile(file), Uri.fromFile(new File(this.savedImagePath)), this, 300, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 5 && resultCode == RESULT_OK) {
            // The camera wrote its photo to FileUtils.getPhotoPath(), given as EXTRA_OUTPUT in
            // showAvatarDialog, so that file is the crop input here.
            this.savedImagePath = FileUtils.getUserImageDir(userId) + "/" + FileUtils.createPhotoFileName();
            // 调用系统内置的图片裁剪方法
            ImageCropper.startCrop(Uri.fromFile(new File(FileUtils.getPhotoPath())),
                    Uri.fromFile(new File(this.savedImagePath)), this, 400, 400);
        }

        // The cropped file is read from savedImagePath, which only the 5 or 6 branch sets (kept
        // across a recreation by onSaveInstanceState). A missing file ends the upload quietly.
        if (requestCode == ImageCropper.REQUEST_CROP && resultCode == RESULT_OK) {
            LogUtils.d("进入结果");
            if (data != null) {
                File tempFile = new File(this.savedImagePath);
                if (!tempFile.exists()) {
                    return;
                }

                // The crop is compressed into another new file, kept only if compressImage
                // returned a path and the copy is smaller; e.g. a 900000-byte crop compressed to
                // 500000 bytes uploads the 500000-byte file, while a larger copy is ignored.
                String compressedTempPath = FileUtils.getUserImageDir(userId) + "/" + FileUtils.createPhotoFileName();
                ImageCropper iCropper = new ImageCropper();
                String tempPath = iCropper.compressImage(tempFile.length(), this.savedImagePath, compressedTempPath);
                if (tempPath != null) {
                    File compressedTempFile = new File(compressedTempPath);
                    if (compressedTempFile.length() < tempFile.length()) {
                        tempFile = compressedTempFile;
                    }
                }

                // Files of 838860 bytes or more are refused with a too-large toast; smaller ones
                // are uploaded only when the network is available.
                if (tempFile.length() < 838860L) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        LogUtils.d("进入上传前");
                        uploadAvatar(tempFile.getAbsolutePath());
                    } else {
                        ToastUtils.showToastText(this, "网络连接中断", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtils.showToastText(this, "拍照图片过大", Toast.LENGTH_SHORT);
                }

            }
        }
    }

    /**
     * Wires every click listener on the page: back, avatar, nickname, password and logout.
     */
    private void initListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                   onBackPressed();
            }
        });

        this.avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAvatarDialog();
            }
        });
        this.nicknameArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the user id and session from login plus the current nickname; the answer
                // comes back as request 12 in onActivityResult.
                Intent intent = new Intent(My_Info.this,ChangeNickName.class);
                intent.putExtra("userid",login.id+"");
                intent.putExtra("session",login.session);
                intent.putExtra("oldNickName",nickName);
                startActivityForResult(intent,12);
            }
        });

        this.passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(My_Info.this,Revamp_Password.class);
                startActivity(intent);
            }
        });

        this.logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showAlert(context, "确定退出帐号?", new DialogUtils.DialogCallback() {
                    @Override
                    public void confirm() {
                        // On confirm the preferences are cleared, the session is logged out and
                        // this user's local profile row is deleted before the page closes; userId
                        // is cast to int for the database call.
                        loginPrefs.clear();//退出登录
                        LocalDbManager localDbManager = LocalDbManager.getInstance(My_Info.this);
                        UserSession.getInstance().logout(My_Info.this);
                        localDbManager.deleteMyInfo((int)userId);
                        finish();
                    }
                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    @Override
    public void onShareClick() {
        ShareUtils.shareAppPlatform(this);
        AnalyticsUtils.dismissPopup();
    }
    /**
     * Fills in the title and the user's details.
     */
    private void showUserInfo() {
        this.titleText.setText("我的资料");
        this.backButton.setText("返回");
        this.nicknameText.setText(nickName);
        // Name, ID number and mobile go through BankCardUtils formatters instead of being shown
        // raw; the avatar uses image options built around the mine_profile drawable.
        this.nameText.setText(BankCardUtils.formatName(userName));
        this.idCardText.setText(BankCardUtils.formatIdCard(idCard));
        this.mobileText.setText(BankCardUtils.formatMobile(mobile));
        ImageLoader.getInstance().displayImage(icon, this.iconView, AApplication.getInstance().getImageOptions(R.drawable.mine_profile));
    }

    /**
     * Offers three choices in a dialog: gallery pick (request 6), camera capture (request 5) or
     * cancel, and each choice dismisses the dialog.
     */
    private void showAvatarDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        // The custom layout is set on the dialog's window after show(), and the three options are
        // looked up in that layout.
        window.setContentView(R.layout.activity_mybasicinfo_edit_background_dialog);
        LinearLayout photo = (LinearLayout) window
                .findViewById(R.id.edit_choose_photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
                photoPickerIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(photoPickerIntent, 6);
                dialog.dismiss();
            }
        });

        LinearLayout takePhoto = (LinearLayout) window
                .findViewById(R.id.edit_take_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without mounted external storage no camera is started and the dialog just
                // closes.
                if (FileUtils.isExternalStorageMounted()) {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(new File(FileUtils.getPhotoPath())));
                    startActivityForResult(intent, 5);
                }
                dialog.dismiss();
            }
        });
        LinearLayout cancel = (LinearLayout) window
                .findViewById(R.id.edit_cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Re-checks that the file exists and the network is up, then posts it with login.id and
     * login.session through ApiClient; a missing file is only logged.
     */
    private void uploadAvatar(String avatarPath) {

        LogUtils.d(avatarPath+"");
        File avatar = new File(avatarPath);
        if (avatar.exists()) {
            LogUtils.d(NetworkUtils.isNetworkAvailable(context)+"");
            LogUtils.d(context+"");
            LogUtils.d(avatar.toString());
            if (NetworkUtils.isNetworkAvailable(context)) {
                LogUtils.d(avatar.toString());
                ApiClient.getInstance().uploadIcon(this, login.id, login.session, avatar,new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        LogUtils.e("onStart");
                        // The loading dialog opened here is closed in both onFailure and
                        // onSuccess.
                        LoadDialog.showLoading(My_Info.this.context, "正在上传...");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        if (isUploading) {
                            LogUtils.e("upload: " + current + "/" + total);
                        } else {
                            LogUtils.e("reply: " + current + "/" + total);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LoadDialog.dismissLoading();
                        LogUtils.e(msg+"");
                        ToastUtils.showToastText(My_Info.this.context, "上传失败,请重新提交...", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LoadDialog.dismissLoading();
                        LogUtils.e("upload: " + responseInfo.result);
                            if (responseInfo != null) {
                                try {
                                    String result = responseInfo.result;
                                    if (!TextUtils.isEmpty(result)) {
                                        JSONObject jsonObj = new JSONObject(result);
                                        // Only a status of "1" counts as success, with data
                                        // holding the new icon path; any other status shows the
                                        // server's message field as a toast.
                                        if (jsonObj.getString("status").equalsIgnoreCase("1")) {
                                            String iconPath = jsonObj.getString("data");
                                            UserSession.getInstance().loadUserInfo(My_Info.this, true);
                                            ToastUtils.showToastText(My_Info.this, "上传成功", Toast.LENGTH_SHORT);

                                            LogUtils.i("data="+iconPath);
                                            LogUtils.d(iconPath+"");
                                            ImageLoader.getInstance().displayImage(iconPath, iconView, AApplication.getInstance().getImageOptions(R.drawable.mine_profile));
                                            // The new icon path goes into the local profile row
                                            // and into the "jsonData" entry of the login
                                            // preferences, so the cached profile and the stored
                                            // login record both carry it.
                                            LocalDbManager localDbManager = LocalDbManager.getInstance(My_Info.this);
                                            MyInfo info = localDbManager.getMyInfo((int) login.id);
                                            info.setIcon(iconPath);
                                            localDbManager.saveMyInfo(info);
                                            JSONObject jsonObject = new JSONObject(loginPrefs.getLoginData(My_Info.this));
                                            jsonObject.put("icon",iconPath);
                                            loginPrefs.putEncryptedString("jsonData", jsonObject.toString());
                                        }else {//不存在或者出错了
                                            ToastUtils.showToastText(My_Info.this,jsonObj.getString("message")+"",Toast.LENGTH_SHORT);
                                        }
                                    }
                                } catch (Exception e) {
                                    // A parse error or missing key is only printed; the loading
                                    // dialog is already closed by then.
                                    e.printStackTrace();
                                }
                            }
                    }
                });


            } else {
                ToastUtils.showToastText(context, "网络连接中断", Toast.LENGTH_SHORT);
            }
        } else {
            LogUtils.i("not found");
        }
    }


}
