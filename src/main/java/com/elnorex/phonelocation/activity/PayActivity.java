/*
 * Lets the user pick a product and a payment channel, enter a contact phone number, start a
 * payment, and then wait for the server to confirm it. Products arrive asynchronously: loadData
 * asks PayHelper to fetch them, and the list comes back as an EventBus event handled on the main
 * thread. A PayEvent with an order number starts a background loop that polls the order status
 * every three seconds while it is pending. Once paid, the loop refreshes the cached user features
 * and posts a PayResultEvent, which ends in a dialog that closes the screen with RESULT_OK. The
 * activity registers on EventBus before loading and unregisters in onDestroy.
 */
package com.elnorex.phonelocation.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.api.PayHelper;
import com.elnorex.phonelocation.adapter.ProductAdapter;
import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.bean.eventbus.PayResultEvent;
import com.elnorex.phonelocation.help.ChargeHelper;
import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.OrderStatusDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;
import com.elnorex.phonelocation.util.ConfigKeys;
import com.elnorex.phonelocation.util.NetworkUtil2;
import com.elnorex.phonelocation.util.PhoneNumberUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.ThreadMode;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
  private RecyclerView recycler;
  private ProductAdapter adapter;
  private Button payButton;
  private AppCompatCheckBox aliCheckBox, wechatCheckBox;
  /**
   * Shared between the main thread, which sets it when polling starts, and the network thread,
   * which clears it on any final order status. It is atomic so each thread sees the other's
   * writes.
   */
  private AtomicBoolean polling = new AtomicBoolean(false);
  private AppCompatEditText phoneEdit;
  private RelativeLayout wechatContainer, aliyContainer;
  private TextView nameText, descText, priceText;

  @Override
  protected void initContent() {
    // Registered before loadData runs, so the product list event posted afterwards reaches this
    // activity.
    EventBus.getDefault().register(this);
    showBackButton();
    setTitle("开通会员");
    recycler = findViewById(R.id.recycler);
    payButton = findViewById(R.id.pay_btn);
    aliCheckBox = findViewById(R.id.cbAliy);
    phoneEdit = findViewById(R.id.etPhone);
    wechatCheckBox = findViewById(R.id.cbWechat);
    wechatContainer = findViewById(R.id.wechatPayContainer);
    aliyContainer = findViewById(R.id.aliyPayContainer);

    nameText = findViewById(R.id.tvName);
    descText = findViewById(R.id.tvDes);
    priceText = findViewById(R.id.tvPrice);

    payButton.setOnClickListener(this);
    aliCheckBox.setOnClickListener(this);
    wechatCheckBox.setOnClickListener(this);

    findViewById(R.id.tvTips).setVisibility(ChargeHelper.shouldShowAddFriendTip() ? View.VISIBLE : View.GONE);

    initToolbar();
    initRecycler();
    // WeChat Pay is offered only when the cached login config holds a non-empty value under the
    // WeChat key; the checkbox defaults follow from that.
    String weChat = CacheUtils.getLoginData().getConfig(ConfigKeys.WECHAT_PAY, "");
    boolean wechatReady = !TextUtils.isEmpty(weChat);
    wechatContainer.setVisibility(wechatReady ? View.VISIBLE : View.GONE);
    aliCheckBox.setChecked(!wechatReady);
    wechatCheckBox.setChecked(wechatReady);

    // Applied after the WeChat defaults, so these two setChecked calls decide the starting
    // selection: Alipay is checked unless it is hidden, in which case WeChat is checked.
    boolean alipay = CacheUtils.getLoginData().getConfigBoolean(ConfigKeys.HIDE_ALIPAY, false);
    aliyContainer.setVisibility(alipay ? View.GONE : View.VISIBLE);
    aliCheckBox.setChecked(!alipay);
    wechatCheckBox.setChecked(alipay);
    loadData();
  }

  private void initRecycler() {
    adapter = new ProductAdapter(this);
    recycler.setAdapter(adapter);
    recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
  }

  private void initToolbar() {
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_pay2;
  }

  private void loadData() {
    showLoading();
    PayHelper.loadProducts();
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void productListEvent(List<ProductVO> products) {
    if (products != null && products.size() > 0) {
      adapter.setSelected(products.get(0));
      adapter.getSelected().setChecked(true);
      setProducts(products);
    } else {
      showInitErrorDialog();
    }
    dismissLoading();
  }

  private void setProducts(List<ProductVO> productList) {
    if (adapter != null) {
      adapter.setData(productList);
    }
  }

  private void showInitErrorDialog() {
    // Paying is blocked while there is no product list; the dialog's retry button calls loadData
    // again.
    payButton.setClickable(false);
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle("提示")
        .setMessage("初始化数据失败，请重试！")
        .setCancelable(true)
        .setPositiveButton("重试", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            loadData();
          }
        })
        .create();
    // Outside touches are ignored, but the back key can still cancel the dialog because
    // setCancelable is true.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (android.R.id.home == item.getItemId()) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.pay_btn:
        submitPay();
        break;
      // The two checkboxes act as a radio pair: tapping either one checks it and unchecks the
      // other, so tapping an already checked box leaves it checked.
      case R.id.cbAliy:
        aliCheckBox.setChecked(true);
        wechatCheckBox.setChecked(false);
        break;
      case R.id.cbWechat:
        wechatCheckBox.setChecked(true);
        aliCheckBox.setChecked(false);
        break;
    }
  }

  /**
   * Checks run in order: network, a valid contact phone (the field turns red when invalid and gets
   * its normal background back otherwise), a chosen payment channel, then a selected product. Only
   * then is the payment handed to PayHelper with the trimmed phone number.
   */
  private void submitPay() {
    if (!NetworkUtil2.isNetworkAvailable(this)) {
      Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
      return;
    }
    if (!PhoneNumberUtils.isPhoneNumber(phoneEdit.getText().toString().trim())) {
      ToastUtils.showToast(this, "请输入联系手机");
      phoneEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_bg));
      return;
    } else {
      phoneEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_bg));
    }

    if (!aliCheckBox.isChecked() && !wechatCheckBox.isChecked()) {
      Toast.makeText(activity, "请选择支付方式", Toast.LENGTH_SHORT).show();
      return;
    }

    // Alipay wins when its box is checked; otherwise the WeChat app channel is used.
    PayTypeEnum payType = aliCheckBox.isChecked() ? PayTypeEnum.ALIPAY_APP : PayTypeEnum.WXPAY_APP;
    if (adapter != null && adapter.getSelected() != null) {
      PayHelper.pay(this, adapter.getSelected(), payType, phoneEdit.getText().toString().trim());
    } else {
      Toast.makeText(activity, "请选择商品", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onReq(BaseReq baseReq) {

  }

  @Override
  public void onResp(BaseResp baseResp) {
  }

  @Override
  public void onDestroy() {
    // Clears the activity reference held by PayDao before teardown, so it no longer points at this
    // destroyed screen.
    PayDao.getInstance().setActivity(null);
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * The dialog cannot be dismissed without pressing its button, which returns RESULT_OK to the
   * caller and closes the screen whatever the payment outcome was.
   */
  private void showDialog(String title, String message) {
    new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            PayActivity.this.setResult(RESULT_OK);
            finish();
          }
        }).show();
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void payEvent(PayEvent event) {
    if (event.isSucceed()) {
      pollOrderStatus(event.getOrderNo());
    } else {
      Toast.makeText(activity, event.getMsg(), Toast.LENGTH_SHORT).show();
    }
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void payResultEvent(PayResultEvent event) {
    dismissLoading();
    if (event != null) {
      if (event.isSuccess()) {
        showDialog("提示", "开通成功！\n如仍需支付，请退出软件重新进入。");
      } else {
        showDialog("提示", event.getResult());
      }
    } else {
      showDialog("提示", "数据同步失败，请重新登录或联系客服");
    }
  }

  /**
   * Shows a progress dialog, then loops on a network thread calling the order status API. PENDING
   * sleeps three seconds and asks again. PAID, CLOSED and REFUNDED clear the polling flag and post
   * a PayResultEvent, so the loop ends after the current pass. For example, two pending replies
   * followed by a paid one mean about six seconds of waiting before the user features are fetched.
   */
  private void pollOrderStatus(final String orderNo) {
    showProgressDialog("温馨提示", "正在同步支付数据,请稍后...", false);
    polling.set(true);
    AppExecutors.runNetworkIO(() -> {
      final CommonApiService commonApiService = HttpUtils.getInstance().getService(CommonApiService.class);
      while (polling.get()) {
        DataResponse<OrderVO> response = commonApiService.orderStatus(new OrderStatusDto(orderNo));
        // An unsuccessful response changes nothing, and the loop asks again.
        if (response.success()) {
          switch (response.getData().getPayStatus()) {
            case PENDING:
              try {
                Thread.sleep(3000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              break;
            case PAID:
              polling.set(false);
              // The order is paid, so the user's features are reloaded and written back into the
              // cached login data, where later code reads the new membership. If this call fails,
              // the result is reported as a failure with a restart hint.
              DataResponse<List<UserFeatureVO>> featureResponse = commonApiService
                  .userFeatures(new BaseDto());
              if (featureResponse.success()) {
                LoginVO vo = CacheUtils.getLoginData();
                vo.setUserFeatures(featureResponse.getData());
                CacheUtils.setLoginData(vo);

                EventBus.getDefault().post(new PayResultEvent().setSuccess(true));
              } else {
                EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("支付成功,获取信息出错,请重启软件"));
              }
              break;
            case CLOSED:
              polling.set(false);
              EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("交易已关闭"));
              break;
            case REFUNDED:
              polling.set(false);
              EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("已退款"));
              break;
          }
        }
      }
    });
  }
}
