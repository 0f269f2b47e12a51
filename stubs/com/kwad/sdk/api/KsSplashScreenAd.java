/*
 * Stand-in for the Kuaishou ad SDK's splash ad (see KsAdSDK): a plain solid placeholder with a 跳过
 * button. Show start when it is shown, click when it is tapped, skip on the button, show
 * end when its countdown ends.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class KsSplashScreenAd {
    public static final long COUNTDOWN = 3000;

    public interface SplashScreenAdInteractionListener {
        void onAdShowError(int code, String extra);

        void onAdClicked();

        void onAdShowStart();

        void onAdShowEnd();

        void onSkippedAd();
    }

    public View getView(Context context, final SplashScreenAdInteractionListener listener) {
        final FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(0xFF1565C0);
        Button skip = new Button(context);
        skip.setText("跳过");
        view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        final Runnable end = () -> {
            view.setVisibility(View.GONE);
            listener.onAdShowEnd();
        };
        skip.setOnClickListener(v -> {
            view.removeCallbacks(end);
            view.setVisibility(View.GONE);
            listener.onSkippedAd();
        });
        view.setOnClickListener(v -> listener.onAdClicked());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShowStart();
                view.postDelayed(end, COUNTDOWN);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                view.removeCallbacks(end);
            }
        });
        return view;
    }

    public Fragment getFragment(SplashScreenAdInteractionListener listener) {
        AdFragment fragment = new AdFragment();
        fragment.ad = this;
        fragment.listener = listener;
        return fragment;
    }

    public static class AdFragment extends Fragment {
        KsSplashScreenAd ad;
        SplashScreenAdInteractionListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return ad.getView(inflater.getContext(), listener);
        }
    }
}
