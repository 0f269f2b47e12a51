/*
 * Builds a permission request in steps: with sets the context, request the permissions, the first
 * a sets the check that turns the still-denied list into an answer, and the second a starts the
 * request and passes that answer to the action. With nothing denied the answer is posted to the
 * main thread without a prompt; otherwise a headless RequestFragment asks the system. Both paths
 * compute the denied list afresh at answer time.
 */
package com.bridatec.base.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 权限请求: with(context).request(permissions).a(check).a(action); check turns the denied ones into the answer.
 */
public class PermissionHelper {
    /**
     * Must be a FragmentActivity when a prompt is needed, and an Activity for checkResult.
     */
    private final Context context;
    private String[] permissions;
    private Func1<List<String>, Object> check;

    private PermissionHelper(Context context) {
        this.context = context;
    }

    public static PermissionHelper with(Context context) {
        return new PermissionHelper(context);
    }

    public PermissionHelper request(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Boolean: true when all are granted.
     */
    public Func1<List<String>, Object> checkGranted(Activity activity, boolean finishWhenDenied) {
        // Only whether the denied list is empty matters; an empty permissions array gives true.
        return denied -> denied.isEmpty();
    }

    /**
     * Integer: 1 granted, 2 denied and may be asked again, 3 denied for good.
     */
    public Func1<List<String>, Object> checkResult() {
        // Example: denied [A, B] where only B may be explained again gives 2; denied [A] with no
        // rationale gives 3; nothing denied gives 1.
        return denied -> {
            for (String permission : denied) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    return 2;
                }
            }
            return denied.isEmpty() ? 1 : 3;
        };
    }

    public PermissionHelper a(Func1<List<String>, Object> check) {
        this.check = check;
        return this;
    }

    // Asks for those not granted yet; when all are, it answers at once, without a prompt.
    public void a(final Action1 action) {
        if (denied().isEmpty()) {
            // Posted rather than called, so the action runs after a() returns, as it does on the
            // prompt path.
            new Handler(Looper.getMainLooper()).post(() -> answer(action));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // The fragment carries this helper and the action, since the answer comes back through its
        // callbacks.
        fragment.helper = this;
        fragment.action = action;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    private List<String> denied() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    @SuppressWarnings("unchecked")
    private void answer(Action1 action) {
        action.call(check.call(denied()));
    }

    // Headless: receives the answer of the system's prompt.
    public static class RequestFragment extends Fragment {
        PermissionHelper helper;
        Action1 action;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Request code 1 is fixed; the result handler reads neither it nor the grant results.
            requestPermissions(helper.permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Removes itself, then answers from a fresh check of each permission.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            helper.answer(action);
        }
    }
}
