// Stand-in for the RxPermissions SDK (not served by any registry): only the members this app calls.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Asks Android for runtime permissions. Permissions not yet granted are requested through a
 * headless fragment added to the activity (which must then be a FragmentActivity).
 */
public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits once: true when every permission is granted, false when any is denied. */
    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                emitter.onNext(true);
                emitter.onComplete();
            } else if (!(activity instanceof FragmentActivity)) {
                emitter.onError(new IllegalStateException("asking for permissions needs a FragmentActivity"));
            } else {
                // Fragment transactions belong on the main thread, whatever thread subscribed.
                new Handler(Looper.getMainLooper()).post(() ->
                        RequestFragment.request((FragmentActivity) activity, missing.toArray(new String[0]), emitter));
            }
        });
    }

    /** Headless fragment that makes one request and hands the answer to the emitter. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private ObservableEmitter<Boolean> emitter;

        static void request(FragmentActivity activity, String[] permissions, ObservableEmitter<Boolean> emitter) {
            if (emitter.isDisposed()) {
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                emitter.onError(new IllegalStateException("activity is gone"));
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.emitter = emitter;
            activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
            fragment.requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (emitter != null) {
                emitter.onNext(granted);
                emitter.onComplete();
                emitter = null;
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
