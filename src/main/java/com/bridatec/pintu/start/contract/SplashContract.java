/*
 * Navigation the splash presenter asks its view for: home or login.
 */
package com.bridatec.pintu.start.contract;

public interface SplashContract {
    interface View {
        void navToHome();

        void navToLogin();
    }
}
