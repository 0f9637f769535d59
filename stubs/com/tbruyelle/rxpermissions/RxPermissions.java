// Stand-in for com.tbruyelle.rxpermissions.RxPermissions (RxJava 1), not the real library: request()
// emits true at once when every permission is already granted, otherwise asks the user for them
// (ActivityCompat.requestPermissions through the activity's result registry) and emits whether all
// were granted.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.subjects.AsyncSubject;

/**
 * Checks each permission and, when any is missing, registers a one-off launcher in the activity's
 * result registry whose callback emits whether all were granted.
 */
public class RxPermissions {
    private static final AtomicInteger requests = new AtomicInteger();
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * With no permissions given this stub emits true, unlike RxPermissions, which throws
     * IllegalArgumentException.
     */
    public Observable<Boolean> request(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return ask(permissions);
            }
        }
        return Observable.just(true);
    }

    private Observable<Boolean> ask(String[] permissions) {
        AsyncSubject<Boolean> result = AsyncSubject.create();
        AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
        launcher.set(((ComponentActivity) activity).getActivityResultRegistry().register(
                "rxpermissions#" + requests.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                granted -> {
                    launcher.get().unregister();
                    result.onNext(!granted.isEmpty() && !granted.containsValue(false));
                    result.onCompleted();
                }));
        launcher.get().launch(permissions);
        return result;
    }
}
