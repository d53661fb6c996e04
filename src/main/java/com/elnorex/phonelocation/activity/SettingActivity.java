/*
 * Hosts the settings screen: a back button and title, with SettingFragment placed into the
 * fragment container.
 */
package com.elnorex.phonelocation.activity;

import android.view.View;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.fragment.SettingFragment;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
  @Override
  protected void initContent() {
    showBackButton();
    setTitle("设置");
    // commitAllowingStateLoss lets the commit proceed even after the activity's state has been
    // saved, instead of throwing.
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingFragment())
        .commitAllowingStateLoss();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_setting;
  }
}
