/*
 * Runs the launch screen: it loads a splash ad while asking for phone permissions, looking up a
 * device id and starting a presenter's startup check, then opens the home web page once both sides
 * are done. Two flags gate the hand-off. adFinished is set by an ad skip, time-over or error, by
 * the timeout message, or on return after the page was stopped. homeReady is set when the
 * presenter calls navToHome. tryNavigateToHome runs after each of these and after the
 * game_home_loaded event, but acts only when both flags are true: it starts X5WebActivity with the
 * configured home URL and finishes. The presenter is created only after permissions are granted
 * and the id lookup returns, so a denial keeps the user in the permission dialog.
 */
package com.bridatec.pintu.start.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.securityhttp.net.a.a;
import com.bridatec.base.R;
import com.bridatec.base.ad.listener.SplashAdListener;
import com.bridatec.base.ad.loader.SplashAdLoader;
import com.bridatec.base.common.config.HttpConfig;
import com.bridatec.base.common.dialog.CommonDialog;
import com.bridatec.base.common.dialog.QuireDialog;
import com.bridatec.base.common.interfaces.RequestCallback;
import com.bridatec.base.common.model.ReportModel;
import com.bridatec.base.manager.AdStatManager;
import com.bridatec.base.manager.AppManager;
import com.bridatec.base.manager.ConfigManager;
import com.bridatec.base.manager.OaidHelper;
import com.bridatec.base.permissions.PermissionHelper;
import com.bridatec.base.utils.DeviceUtil;
import com.bridatec.base.utils.LogUtil;
import com.bridatec.base.utils.SpUtil;
import com.bridatec.base.utils.ToastUtil;
import com.bridatec.pintu.LsApplication;
import com.bridatec.pintu.start.contract.SplashContract;
import com.bridatec.pintu.start.manager.StartManager;
import com.bridatec.pintu.start.presenter.SplashPresenter;
import com.bridatec.pintu.update.model.UpdateModel;
import com.bridatec.pintu.user.manager.UserManager;
import com.bridatec.pintu.webview.ui.X5WebActivity;
import com.umeng.analytics.MobclickAgent;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import rx.functions.Action1;

/**
 * 启动页
 */
public class SplashActivity extends AppCompatActivity implements SplashContract.View {
    private SplashPresenter splashPresenter;
    private RelativeLayout adsContainer;
    private boolean adClicked = false;//广告是否已点击
    private boolean homeReady = false;//主页面是否已就绪
    private boolean adFinished = false;//广告是否已结束
    private boolean gameHomeLoadedFlag = false;//游戏主页面是否已加载完毕
    /**
     * Set only by the ad error callback; once true, the pending timeout message no longer marks
     * the ad finished, because onError has already done that and tried navigation.
     */
    private boolean adLoadFailed;

    //广告超时后跳转主页面
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is posted by loadSplashAd with a SplashAdLoader.TIMEOUT delay, so a loader
            // that never calls back still releases the ad side after that time.
            if (msg.what == 1 && !adLoadFailed) {
                LogUtil.d("SplashActivity", "Bytedance 广告已超时，跳到主页面");
                adFinished = true;
                tryNavigateToHome();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Registered before anything else so game_home_loaded events reach gameHomeLoaded; it is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Runs on every creation of the page, before the ad and permission flows start.
        checkFirstStartAndVersion();
        // The container must be looked up before loadSplashAd, which hands it to the loader to
        // render the ad into.
        adsContainer = findViewById(R.id.ads_Ly);

        requestPermissions();
        loadSplashAd();
    }

    /**
     * 请求权限
     */
    private void requestPermissions() {
        // The Boolean delivered to call picks the path: true checks the SIM and starts the id
        // lookup, false shows showPermissionDialog, whose button calls this method again.
        PermissionHelper.with(this).request(new String[]{"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION"})
                .a(PermissionHelper.with(this).checkGranted(this, false))
                .a(new Action1() {
                    @Override
                    public void call(Object o) {
                        onPermissionResult((Boolean) o);
                    }
                    public void onPermissionResult(Boolean success) {
                        if (success) {
                            String simSerialNumber = DeviceUtil.getSimSerialNumber(LsApplication.getInstance().getApplicationContext());
                            //Android 9以下未插入SIM卡时，提示后关闭页面
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && TextUtils.equals(simSerialNumber, "0")) {
                                ToastUtil.show("请插入SIM卡后再登录");
                                // The page closes one second after the toast; on this path the
                                // presenter is never started, so navigation cannot happen.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                                return;
                            }

                            //获取oaid
                            final OaidHelper oaidHelper = new OaidHelper();
                            // The presenter starts once the lookup ends. The id is saved only when
                            // it is non-empty; a failed lookup goes on as an empty id.
                            oaidHelper.getOaid(getApplicationContext(), new OaidHelper.Callback() {
                                @Override
                                public void onDeviceId(final String oaid) {
                                    LogUtil.d("SplashActivity", "onDeviceId-->oaid:" + oaid);
                                    // Saving the id, loading config and starting the presenter are
                                    // posted to the UI thread, so presenter startup and its view
                                    // callbacks begin on the main thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!TextUtils.isEmpty(oaid)) {
                                                //保存oaid
                                                UserManager.getInstance().saveOaid(oaid);
                                            }
                                            a.d(HttpConfig.getParams());
                                            AppManager.getInstance().loadConfig();
                                            startPresenter();
                                        }
                                    });
                                }

                                @Override
                                public void onFailed() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onDeviceId("");
                                        }
                                    });
                                }
                            });
                        } else {
                            showPermissionDialog();
                        }
                    }
                });
    }

    /**
     * Skipped when the activity is finishing; the dialog ignores back and outside touches, so its
     * button, which re-requests permissions and dismisses, is the only way forward.
     */
    private void showPermissionDialog() {
        if (!isFinishing()) {
            final CommonDialog commonDialog = CommonDialog.create(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_permission_apply, null);
            TextView textView = contentView.findViewById(R.id.tv_content);
            textView.setText("因账号创建及提现需要，请您提供以下权限：设备信息、存储信息、位置信息。");
            TextView textViewSubmit = contentView.findViewById(R.id.btn_submit);
            textViewSubmit.setText("去授权");
            textViewSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPermissions();
                    commonDialog.dismiss();
                }
            });
            commonDialog.setContentLayout(contentView);
            commonDialog.setCancelable(false);
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.show();
        }
    }

    /**
     * 第一次启动 调用激活，升级提示等
     */
    private void checkFirstStartAndVersion() {
        // A value of 0 means activation has not yet been reported successfully; 100 is stored only
        // in onSuccess, so a failed report is sent again on the next launch.
        int start = SpUtil.getInstance().getInt("sp_first_start", 0);
        if (start == 0) {
            ReportModel.report(10009, null, "activation", new RequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    SpUtil.getInstance().putInt("sp_first_start", 100);
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }

        //版本控制
        int preVerCode = SpUtil.getInstance().getInt("pre_ver_code", 0);
        // A stored 0 means no earlier version was recorded, so only a real increase reports an
        // upgrade: stored 5 and current 6 reports, stored 0 does not.
        if (preVerCode > 0 && preVerCode < DeviceUtil.getVersionCode()) {
            //版本升级
            UpdateModel.reportUpgrade("4");
        }
        // The current version is stored every time, so each version change reports the upgrade
        // once.
        SpUtil.getInstance().putInt("pre_ver_code", DeviceUtil.getVersionCode());
    }

    /*
     * 启动检查
     * */
    private void startPresenter() {
        // Paired with onLaunchFinish in navToHome; the presenter answers through navToHome on
        // success or navToLogin on failure.
        StartManager.getInstance().onLaunchStart();
        splashPresenter = new SplashPresenter();
        splashPresenter.attachView(this);
        splashPresenter.onCreate();
    }

    /**
     * Whichever of the ad side and the presenter side finishes last performs the start: if the ad
     * is skipped first, adFinished is true but homeReady false, so nothing happens until navToHome
     * sets homeReady and calls this again.
     */
    private void tryNavigateToHome() {
        if (adFinished && homeReady) {
            Intent intent = new Intent(LsApplication.getInstance(), X5WebActivity.class);
            intent.putExtra("url", ConfigManager.getInstance().getHomeUrl());
            intent.putExtra("not_title", "1");
            startActivity(intent);
            finish();
        }
    }

    private void loadSplashAd() {
        final String adPositionId = "your_splash_ad_id";
        // Posted before the load starts, so the timeout runs even if the loader fails
        // synchronously; onError then sets adLoadFailed to suppress it.
        mHandler.sendEmptyMessageDelayed(1, SplashAdLoader.TIMEOUT);
        SplashAdLoader.getInstance().load(adPositionId, adsContainer, new SplashAdListener() {
            @Override
            public void onAdShow() {
                //曝光ping
                AdStatManager.getInstance().report("1", "6", adPositionId, "7");
            }

            @Override
            public void onAdClicked() {
                // Only records the click; navigation waits for onResume when the user comes back
                // to this page.
                adClicked = true;
            }

            @Override
            public void onAdSkip() {
                adFinished = true;
                // The ad views are cleared before the navigation attempt, which may do nothing yet
                // if homeReady is still false.
                adsContainer.removeAllViews();
                tryNavigateToHome();
            }

            @Override
            public void onAdTimeOver() {
                adFinished = true;
                adsContainer.removeAllViews();
                tryNavigateToHome();
            }

            @Override
            public boolean isPageClosed() {
                // Lets the loader ask whether this page is finishing.
                return isFinishing();
            }

            @Override
            public void onError(int code, String errMsg) {
                // adLoadFailed is set first so the timeout message, if it fires later, does
                // nothing.
                adLoadFailed = true;
                adFinished = true;
                tryNavigateToHome();
            }
        });
    }

    //准许通过
    @Override
    public void navToHome() {
        // Success path of the presenter: posts true under "user_login_success" before marking the
        // home side ready and attempting navigation.
        StartManager.getInstance().onLaunchFinish();
        EventBus.getDefault().post(true, "user_login_success");
        homeReady = true;
        tryNavigateToHome();
    }

    //登录失败 弹框提示
    @Override
    public void navToLogin() {
        //登录失败，清空本地数据
        UserManager.getInstance().clearUserData();

        // Local user data is cleared before the dialog appears, so the retry through
        // splashPresenter.onCreate runs without it.
        showLoginFailedDialog();
    }

    private void showLoginFailedDialog() {
        final QuireDialog quireDialog = QuireDialog.create(this)
                .setContentText("登录失败，请重试")
                .setCancelVisibility(View.GONE)
                .setConfirmText("登录")
                .setOnConfirmListener(new QuireDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming reruns the startup check on the same presenter instance; the
                        // dialog hides cancel and ignores back and outside touches, so confirm is
                        // the only exit.
                        if (splashPresenter != null) {
                            splashPresenter.onCreate();
                        }
                    }
                });
        quireDialog.setBackCancelable(false);
        quireDialog.setCanceledOnTouchOutside(false);
        quireDialog.show();
    }

    /**
     * The event only triggers another navigation attempt; both adFinished and homeReady are still
     * required for it to do anything.
     */
    @Subscriber(tag = "game_home_loaded")
    private void gameHomeLoaded(boolean flag) {
        gameHomeLoadedFlag = true;
        tryNavigateToHome();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onStop also sets adClicked, so any return after the page was stopped, not only after an
        // ad click, removes the timeout message and marks the ad finished.
        if (adClicked) {
            //从广告 back进来
            mHandler.removeCallbacksAndMessages(null);
            adFinished = true;
            tryNavigateToHome();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the page as left, so the next onResume treats the ad as done.
        adClicked = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // The zoom transition applies to every finish, including the SIM path and the hand-off to
        // the home page.
        overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (splashPresenter != null) {
            splashPresenter.onDestroy();
        }

        // Removing messages stops the timeout from firing after destruction; the field is then
        // nulled.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        getWindow().setBackgroundDrawable(null);
    }
}
