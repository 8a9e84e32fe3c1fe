/*
 * A screen with two purchase buttons that share one click handler and one billing helper. A click
 * maps the button to a product id and starts the purchase flow, with this activity as the listener
 * that receives the outcome. A failure shows the result's message as a toast. A success stores the
 * pro flag, confirms it with a toast and closes the screen.
 */
package com.garvilio.audiotodo.ui.activities.pro;

import android.view.View;

import com.garvilio.audiotodo.BuildConfig;
import com.garvilio.audiotodo.Consts;
import com.garvilio.audiotodo.R;
import com.garvilio.audiotodo.ui.activities.base.BaseActivity;
import com.garvilio.audiotodo.utils.DialogUtils;
import com.garvilio.audiotodo.utils.billing.IabHelper;
import com.garvilio.audiotodo.utils.billing.IabResult;
import com.garvilio.audiotodo.utils.helpers.PrefsHelper;

/**
 * Buys pro forever or monthly; only a successful purchase sets "at_get_pro".
 */
public class ProActivity extends BaseActivity implements View.OnClickListener,
        IabHelper.OnIabPurchaseFinishedListener {
    /**
     * Request code handed to launchPurchaseFlow for both products.
     */
    private static final int RC_REQUEST = 10001;

    private IabHelper mHelper;

    @Override
    protected View getContentView() {
        return View.inflate(this, R.layout.activity_pro, null);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initPresenter() {
        // Must exist before any button is clicked, since onClick uses mHelper without a null
        // check.
        mHelper = new IabHelper(this, BuildConfig.base64EncodedPublicKey);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_pro_forever).setOnClickListener(this);
        findViewById(R.id.btn_pro_monthly).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the forever button's maps to the monthly product.
        String sku = v.getId() == R.id.btn_pro_forever ? Consts.GeneralConstant.SKU_GET_PRO_FOREVER
                : Consts.GeneralConstant.SKU_GET_PRO_MONTHLY;
        mHelper.launchPurchaseFlow(this, sku, RC_REQUEST, this, Consts.GeneralConstant.payload);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, String sku) {
        if (!result.isSuccess()) {
            DialogUtils.show(this, result.getMessage());
            return;
        }
        // Saved with apply, so the flag is visible in memory at once and is written to disk in the
        // background.
        PrefsHelper.getPrefsHelper().savePref("at_get_pro", true);
        DialogUtils.show(this, getString(R.string.pro_bought));
        finish();
    }
}
