/*
 * Stand-in for RxPermissions, which no registry here serves, under the name the code uses: asks the system for
 * runtime permissions through a headless fragment and emits one PermissionResult for them all, as RxPermissions'
 * requestEachCombined does: granted when all are, shouldShowRationale when any is.
 */
package app.permission.request;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class PermissionRequester {
    private static final String TAG = "PermissionRequester";
    private final FragmentActivity activity;

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<PermissionResult> requestPermissions(String... permissions) {
        return Observable.create(emitter -> {
            List<String> asked = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    asked.add(permission);
                }
            }
            if (asked.isEmpty()) {
                emitter.onNext(new PermissionResult(String.join(", ", permissions), true));
                emitter.onComplete();
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.emitter = emitter;
            activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
            fragment.requestPermissions(asked.toArray(new String[0]), 42);
        });
    }

    public static class RequestFragment extends Fragment {
        ObservableEmitter<PermissionResult> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = true;
            boolean rationale = false;
            for (int i = 0; i < permissions.length; i++) {
                granted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
                rationale |= shouldShowRequestPermissionRationale(permissions[i]);
            }
            PermissionResult result = new PermissionResult(String.join(", ", permissions), granted);
            result.shouldShowRationale = rationale;
            emitter.onNext(result);
            emitter.onComplete();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
