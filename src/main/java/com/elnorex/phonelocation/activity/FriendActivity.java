/*
 * Screen listing the user's friends: it shows the back button, sets its title and places a
 * FriendFragment in the layout's fragment container.
 */
package com.elnorex.phonelocation.activity;

import android.view.View;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.fragment.FriendFragment;

public class FriendActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initContent() {
        showBackButton();
        setTitle("我的好友");
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                new FriendFragment()).commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutResId() {
        // This layout must contain R.id.fragment_container for the replace in initContent.
        return R.layout.activity_setting;
    }
}
