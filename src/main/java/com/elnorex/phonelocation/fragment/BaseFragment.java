/*
 * Base for the app's fragments: it keeps the host as a Context once the fragment is created, gives
 * every subclass one lazily built, reused progress dialog with show and hide calls, and hides that
 * dialog when the fragment is destroyed. It also acts as a click listener whose default does
 * nothing.
 */
package com.elnorex.phonelocation.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public Context activity;
    public long createTime = System.currentTimeMillis();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null until onCreate has run, so subclasses may rely on it only from then on.
        activity = getActivity();
    }

    private ProgressDialog progressDialog;

    public void showLoading() {
        showLoadingDialog(false);
    }

    @Override
    public void onClick(View view) {
    }

    public void showLoadingDialog(boolean cancelable) {

        if (getActivity() == null) {
            return;
        }

        // Built once and then reused, so the cancelable flag from the first call sticks; a later
        // call with another value does not change it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage("请稍候...");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still pending when the screen goes leaves its loading dialog showing.
        hideLoading();
    }

}
