/*
 * Runs the launch screen inside MainActivity: it loads a splash ad while leading the user through
 * phone-state and then storage permission, and asks MainActivity to dismiss the splash once the ad
 * is finished and storage is granted. Any phone-state result leads to onPhonePermissionReady,
 * which loads config and then requests storage; a storage denial loops through a rationale dialog
 * or the system settings page until granted. adFinished is set by the loader's skip, time-over and
 * error callbacks, by the KsAdSDK callbacks in loadKsSplashAd, or on resume after a stop.
 * tryDismissSplash runs after each of these and after the game_home_loaded event.
 */
package com.bridatec.pintu.start.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.securityhttp.net.a.a;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.bridatec.base.R;
import com.bridatec.base.ad.listener.SplashAdListener;
import com.bridatec.base.ad.loader.SplashAdLoader;
import com.bridatec.base.base.BaseFragment;
import com.bridatec.base.common.config.HttpConfig;
import com.bridatec.base.common.dialog.CommonDialog;
import com.bridatec.base.manager.AdStatManager;
import com.bridatec.base.manager.AppManager;
import com.bridatec.base.manager.OaidHelper;
import com.bridatec.base.permissions.PermissionHelper;
import com.bridatec.base.utils.DeviceUtil;
import com.bridatec.base.utils.LogUtil;
import com.bridatec.base.utils.ToastUtil;
import com.bridatec.pintu.LsApplication;
import com.bridatec.pintu.start.presenter.SplashPresenter;
import com.bridatec.pintu.user.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import rx.functions.Action1;

/**
 * <p>
 * 描述：启动页
 */
public class SplashFragment extends BaseFragment {
    @Override
    protected void initViews() {
    }

    private SplashPresenter splashPresenter;
    private RelativeLayout adsContainer;
    private boolean adClicked = false;//广告是否已点击
    private boolean adFinished = false;//广告是否已结束
    private boolean adLoadFailed;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Set in onActivityCreated by casting the host, so the fragment must live in MainActivity;
     * every use checks for null first.
     */
    private MainActivity mainActivity;
    /**
     * Set only when storage permission is granted; the phone-state permission has no part in
     * dismissal.
     */
    private boolean permissionGranted = false;

    @Subscriber(tag = "game_home_loaded")
    private void gameHomeLoaded(boolean flag) {
        // Retries dismissal; it still needs both adFinished and permissionGranted.
        tryDismissSplash();
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstance) {
        super.onViewCreated(view, saveInstance);
        // Registered here and unregistered in both onRelease and onDestroy.
        EventBus.getDefault().register(this);
        // The container is looked up before loadDefaultAd passes it to the loader.
        adsContainer = (RelativeLayout) findViewById(R.id.ads_Ly);
        requestPhonePermission();
        loadDefaultAd();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated runs before this, so permission or ad callbacks arriving earlier see
        // mainActivity as null and skip the dialogs and the dismissal.
        mainActivity = (MainActivity) getActivity();
        AppManager.getInstance().init();
    }

    private void loadDefaultAd() {
        loadAd("your_splash_ad_id");
    }

    /**
     * Result 1 means granted, 2 means show rationale, and anything else means do not ask again.
     * Every non-granted result goes straight to onPhonePermissionReady. The granted path first
     * waits for the OAID lookup, whether it finds an id or fails.
     */
    private void requestPhonePermission() {
        PermissionHelper.with(getContext()).request(new String[]{"android.permission.READ_PHONE_STATE"})
                .a(PermissionHelper.with(getContext()).checkResult())
                .a(new Action1() {
                    @Override
                    public void call(Object o) {
                        onPermissionResult((Integer) o);
                    }

                    // 1：允许授权， 2：这里载入rational 3：显示不再提醒对话框
                    public void onPermissionResult(Integer result) {
                        if (result == 1) { //用户允许授权
                            // On this path the host activity finishes after one second, and
                            // neither onPhonePermissionReady nor the storage request runs.
                            String simSerialNumber = DeviceUtil.getSimSerialNumber(LsApplication.getInstance().getApplicationContext());
                            //Android 9以下未插入SIM卡时，提示后关闭页面
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && TextUtils.equals(simSerialNumber, "0")) {
                                ToastUtil.show("请插入SIM卡后再登录");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mainActivity != null) {
                                            mainActivity.finish();
                                        }
                                    }
                                }, 1000);
                                return;
                            }

                            //获取oaid
                            final OaidHelper oaidHelper = new OaidHelper();
                            // An empty id is not saved; success and failure both continue to
                            // onPhonePermissionReady.
                            oaidHelper.getOaid(getContext(), new OaidHelper.Callback() {
                                @Override
                                public void onDeviceId(final String oaid) {
                                    LogUtil.d("SplashFragment", "onDeviceId-->oaid:" + oaid);
                                    if (!TextUtils.isEmpty(oaid)) {
                                        //保存oaid
                                        UserManager.getInstance().saveOaid(oaid);
                                    }
                                    onPhonePermissionReady();
                                }

                                @Override
                                public void onFailed() {
                                    onPhonePermissionReady();
                                }
                            });
                        } else if (result == 2) {
                            onPhonePermissionReady();
                        } else {//不再提醒
                            onPhonePermissionReady();
                        }
                    }
                });
    }

    /**
     * Result 1 sets permissionGranted and tries dismissal; 2 shows the rationale dialog, whose
     * button calls this method again; anything else shows the settings dialog, and
     * onActivityResult calls this method again on return.
     */
    private void requestStoragePermission() {
        PermissionHelper.with(getContext()).request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .a(PermissionHelper.with(getContext()).checkResult())
                .a(new Action1() {
                    @Override
                    public void call(Object o) {
                        onPermissionResult((Integer) o);
                    }

                    // 1：允许授权， 2：这里载入rational 3：显示不再提醒对话框
                    public void onPermissionResult(Integer result) {
                        if (result == 1) { //用户允许授权
                            permissionGranted = true;
                            tryDismissSplash();
                        } else if (result == 2) {
                            showStorageRationaleDialog();
                        } else {//不再提醒
                            showStorageSettingsDialog();
                        }
                    }
                });
    }


    private void onPhonePermissionReady() {
        a.d(HttpConfig.getParams());

        // Config loading starts before storage is requested, so it is already under way when the
        // splash can first be dismissed.
        AppManager.getInstance().loadConfig();
        onStartComplete();

        // Storage is requested only after the phone step, so permissionGranted cannot become true
        // earlier.
        requestStoragePermission();
    }

    private void showStorageRationaleDialog() {
        // Needs a live host activity; otherwise no dialog appears and the storage flow stops here
        // with the splash still shown.
        if (mainActivity != null && !mainActivity.isFinishing()) {
            final CommonDialog commonDialog = CommonDialog.create(mainActivity);
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_permission_apply, null);
            TextView textView = contentView.findViewById(R.id.tv_content);
            textView.setText("因游戏数据存储需要，请您提供以下权限：存储信息。");
            TextView textViewSubmit = contentView.findViewById(R.id.btn_submit);
            textViewSubmit.setText("去授权");
            textViewSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestStoragePermission();
                    commonDialog.dismiss();
                }
            });
            commonDialog.setContentLayout(contentView);
            commonDialog.setCancelable(false);
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.show();
        }
    }

    private void showStorageSettingsDialog() {
        if (mainActivity != null && !mainActivity.isFinishing()) {
            final CommonDialog commonDialog = CommonDialog.create(mainActivity);
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_permission_apply, null);
            TextView textView = contentView.findViewById(R.id.tv_content);
            textView.setText("因游戏数据存储需要，请前往设置页面开启存储权限");
            TextView textViewSubmit = contentView.findViewById(R.id.btn_submit);
            textViewSubmit.setText("去设置");
            textViewSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1 opens this app's details page; onActivityResult ignores the
                    // code and result, so any return re-requests storage.
                    startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null)), 1);
                    commonDialog.dismiss();
                }
            });
            commonDialog.setContentLayout(contentView);
            commonDialog.setCancelable(false);
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the settings page: ask for storage again.
        requestStoragePermission();
    }

    private void onStartComplete() {
    }

    private void tryDismissSplash() {
        // If the ad ends first, adFinished is true but permissionGranted false, so nothing happens
        // until a storage grant sets the flag and calls this again.
        if (adFinished && permissionGranted) {//广告与权限均已响应
            LogUtil.i("splash_debug", "splashAdsFinish :" + adFinished + " permissionFinish : " + permissionGranted);
            if (mainActivity != null) {
                mainActivity.dismissSplash();
            }
        }
    }

    private void loadAd(final String adPositionId) {
        SplashAdLoader.getInstance().load(adPositionId, adsContainer, new SplashAdListener() {
            @Override public void onAdShow() {
                //曝光ping
                AdStatManager.getInstance().report("1", "6", adPositionId, "7");
            }

            @Override public void onAdClicked() {
                adClicked = true;
            }

            @Override public void onAdSkip() {
                adFinished = true;
                adsContainer.removeAllViews();
                tryDismissSplash();
            }

            @Override public void onAdTimeOver() {
                adFinished = true;
                adsContainer.removeAllViews();
                tryDismissSplash();
            }

            @Override public boolean isPageClosed() {
                // The loader treats the page as closed whenever the fragment is not user-visible
                // according to getUserVisibleHint.
                return !getUserVisibleHint();
            }

            @Override public void onError(int errorCode, String msg) {
                adLoadFailed = true;
                adFinished = true;
                tryDismissSplash();
            }
        });
    }

    public void loadKsSplashAd(long posId) {
        // Uses a separate container from adsContainer; it is hidden on load error and shown when
        // an ad arrives.
        final FrameLayout adContainer = (FrameLayout) findViewById(R.id.splash_ad_container);
        KsScene scene = new KsScene.Builder(posId)
                .build();
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                adContainer.setVisibility(View.GONE);
                LogUtil.i("ksAD", posId + " 开屏广告请求失败" + code + msg);
                adFinished = true;
                tryDismissSplash();
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                adContainer.setVisibility(View.VISIBLE);
                LogUtil.i("ksAD", posId + " 开始数据返回成功");
                // Show error, show end and skip each mark the ad finished and try dismissal; a
                // click only sets adClicked, which onResume then acts on.
                Fragment fragment = ad.getFragment(new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                    @Override
                    public void onAdShowError(int code, String extra) {
                        LogUtil.i("ksAD", posId + " 开屏广告显示错误 " + code + " extra " + extra);
                        adFinished = true;
                        tryDismissSplash();
                    }

                    @Override
                    public void onAdClicked() {
                        LogUtil.i("ksAD", "开屏广告点击");
                        adClicked = true;
                    }

                    @Override
                    public void onAdShowStart() {
                        LogUtil.i("ksAD", "开屏广告显示开始");
                    }

                    @Override
                    public void onAdShowEnd() {
                        LogUtil.i("ksAD", "开屏广告显示结束");
                        adFinished = true;
                        tryDismissSplash();
                    }

                    @Override
                    public void onSkippedAd() {
                        LogUtil.i("ksAD", "用户跳过开屏广告");
                        adFinished = true;
                        tryDismissSplash();
                    }
                });

                // The ad fragment is attached only while the host activity is alive;
                // commitAllowingStateLoss lets the commit go through even after the host has saved
                // its state.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.splash_ad_container, fragment)
                            .commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onRelease() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop sets adClicked, so any return after a stop marks the ad finished and retries
        // dismissal.
        if (adClicked) {//从广告 back进来
            adFinished = true;
            tryDismissSplash();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the fragment as left, so the next onResume treats the ad as done.
        adClicked = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the pause is reported to analytics from this fragment.
        MobclickAgent.onPause(getContext());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (splashPresenter != null) {
            splashPresenter.onDestroy();
        }
    }
}
