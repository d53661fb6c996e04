/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the isPrivacy
 * extra, with a matching title and caption. The pages run JavaScript and can call JsInterface,
 * exposed under the name DuanZiObject, to read the app name, company name and support QQ from app
 * config.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.util.AppUtils;

public class ProtocolActivity extends BaseActivity {
  private boolean isPrivacy = false;
  private boolean showBottom = false;

  /**
   * Sets only isPrivacy and leaves isShowBottom unset, so screens opened this way hide the bottom
   * button bar.
   */
  public static void start(Context context, boolean isPrivacy) {
    Intent intent = new Intent(context, ProtocolActivity.class);
    intent.putExtra("isPrivacy", isPrivacy);
    context.startActivity(intent);
  }

  @Override
  protected void initContent() {
    showBackButton();
    if (getIntent() != null) {
      isPrivacy = getIntent().getBooleanExtra("isPrivacy", false);
      // Both extras default to false when absent.
      showBottom = getIntent().getBooleanExtra("isShowBottom", false);
    }
    TextView tvProtocol = findViewById(R.id.tvProtocol);
    findViewById(R.id.llBottomContainer).setVisibility(showBottom ? View.VISIBLE : View.GONE);
    if (isPrivacy) {
      setTitle("隐私政策");
      tvProtocol.setText("《隐私政策协议》已阅读");
    } else {
      setTitle("用户协议");
      tvProtocol.setText("《用户使用协议》已阅读");
    }
    // Both bottom buttons only close the screen; neither records anything.
    findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    final WebView webView = findViewById(R.id.webView);
    WebSettings settings = webView.getSettings();
    // Added before any page loads so the page's scripts can find the object.
    webView.addJavascriptInterface(new JsInterface(this, AppUtils.getAppName(),
        AppUtils.getConfigValue("COMPANY_NAME")), "DuanZiObject");
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    settings.setLoadWithOverviewMode(true);
    settings.setDatabaseEnabled(true);
    settings.setGeolocationEnabled(true);
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    if (isPrivacy) {
      // The privacy page receives the app name, company name and support QQ as query parameters;
      // the agreement page gets none.
      webView.loadUrl("https://docs.example/privacy.html?n=" + AppUtils.getAppName() + "&gs="
          + AppUtils.getConfigValue("COMPANY_NAME") + "&qq=" + AppUtils.getConfigValue("KEFU_QQ"));
    } else {
      webView.loadUrl("https://docs.example/protocol.html");
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_protocol;
  }

  public static class JsInterface {
    private Context context;
    private String appName, companyName;

    public JsInterface(Context context, String appName, String companyName) {
      this.context = context;
      this.appName = appName;
      this.companyName = companyName;
    }

    @JavascriptInterface
    public String getAppName() {
      return appName;
    }

    @JavascriptInterface
    public String getCompanyName() {
      return companyName;
    }

    /**
     * Read from config on each call, while the other two values are fixed at construction.
     */
    @JavascriptInterface
    public String getKefuQQ() {
      return AppUtils.getConfigValue("KEFU_QQ");
    }
  }
}
