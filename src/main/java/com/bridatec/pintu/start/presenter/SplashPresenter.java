/*
 * Posts a login for this device, then tells the attached view to go home on success or to the
 * login screen on any failure, saving the returned user first.
 */
package com.bridatec.pintu.start.presenter;

import com.bridatec.base.common.config.HttpConfig;
import com.bridatec.base.common.interfaces.RequestCallback;
import com.bridatec.pintu.start.contract.SplashContract;
import com.bridatec.pintu.user.manager.UserManager;

public class SplashPresenter {
    private SplashContract.View view;

    public void attachView(SplashContract.View view) {
        this.view = view;
    }

    /**
     * Logs this device in: allowed -> navToHome, refused or unreachable -> navToLogin.
     */
    public void onCreate() {
        HttpConfig.post("login", new RequestCallback() {
            @Override
            public void onSuccess(Object user) {
                UserManager.getInstance().saveUser(String.valueOf(user));
                // The view may have been detached by onDestroy before the answer arrives; the user
                // is still saved, but no navigation happens.
                if (view != null) {
                    view.navToHome();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (view != null) {
                    view.navToLogin();
                }
            }
        });
    }

    public void onDestroy() {
        view = null;
    }
}
