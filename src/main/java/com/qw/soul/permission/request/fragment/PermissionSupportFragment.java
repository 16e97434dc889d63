package com.qw.soul.permission.request.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import vendor.permission.runtime.core.callback.Feel;
import vendor.permission.runtime.core.callback.Callback;
import vendor.permission.runtime.core.callback.ImageChoice;
import vendor.permission.runtime.core.ActivityUtils;
import com.qw.soul.permission.request.fragment.PermissionItem;
import vendor.permission.runtime.core.model.PermissionResult;
import vendor.permission.runtime.core.action.Action;
import vendor.permission.runtime.core.checker.CharKeyUtils;

public class PermissionSupportFragment extends Fragment implements Action {

  public PermissionItem permissionItem;

  public Feel resultListener;

  public Callback pendingCallback;

  public ImageChoice intentHandler;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    FragmentActivity activity = getActivity();
    if (!ActivityUtils.isActivityUsable(activity)) {
      return;
    }
    if (requestCode == 2048 && permissionItem != null && resultListener != null) {
      CharKeyUtils keyUtils = new CharKeyUtils(activity, permissionItem);
      if (keyUtils.isGranted()) {
        resultListener.onGranted(permissionItem);
      } else {
        resultListener.onDenied(permissionItem);
      }
    } else if (requestCode == 4096) {
      if (intentHandler != null) {
        intentHandler.handleResult(data);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    PermissionResult[] permissionResults = new PermissionResult[permissions.length];
    if (grantResults == null) {
      return;
    }
    if (requestCode == 1024) {
      for (int i = 0; i < permissions.length; i++) {
        PermissionResult permissionResult = new PermissionResult(permissions[i], grantResults[i], shouldShowRequestPermissionRationale(permissions[i]));
        permissionResults[i] = permissionResult;
      }
    }
    if (pendingCallback != null && ActivityUtils.isActivityUsable(getActivity())) {
      pendingCallback.onResult(permissionResults);
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void requestPermissions(String[] permissions, Callback callback) {
    requestPermissions(permissions, 1024);
    this.pendingCallback = callback;
  }
}
