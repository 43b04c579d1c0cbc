/*
 * Shows the list of cancellation reasons for one order and submits the chosen one. onCreate builds
 * CancelPresenter first, then adds a header and a footer whose submit button the presenter binds,
 * and only then sets the adapter. loadData fetches reasons through getAppService() and parses them
 * with Gson into CancelItemAdapter. A submit tap passes orderKey and the adapter's selected reason
 * to the presenter.
 */
package main.com.jiutong.order_lib.activity.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.quadavik.R;
import com.google.gson.Gson;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback.RequestInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import main.com.jiutong.order_lib.adapter.CancelItemAdapter;
import main.com.jiutong.order_lib.adapter.bean.CancelEntity;
import main.com.jiutong.order_lib.presenter.CancelPresenter;
import main.com.jiutong.order_lib.view.callback.CancelCallbacks;

public class CancelOrderActivity extends AbstractListActivity implements View.OnClickListener, CancelCallbacks.ResultListener {
    private View headerView;
    private View footerView;

    /**
     * Filled by ViewUtils.inject on the footer view, so it stays null until createFooterView has
     * run.
     */
    @ViewInject(R.id.order_btn_up)
    Button submitButton;

    CancelItemAdapter reasonAdapter;

    private CancelPresenter cancelPresenter;

    private String orderKey;// 订单id

    public View createHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.cancel_order_header, null);
        ViewUtils.inject(this, headerView);
        return headerView;
    }

    @Override
    public void onCancelResult(ImResponse imResponse, boolean success) {

    }

    /**
     * Needs cancelPresenter to exist already, which is why onCreate creates it before adding the
     * footer.
     */
    public View createFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.cancel_order_footer, null);
        ViewUtils.inject(this, footerView);
        // 提交取消订单
        cancelPresenter.bindButton(submitButton);
        return footerView;
    }

    @Override
    public void onReasonsLoaded(ImResponse imResponse, boolean success) {
        // Uses the same parsing as loadData for reason lists delivered through the presenter: the
        // response data becomes a CancelEntity and its entries are appended.
        if (imResponse.isSuccess()) {
            CancelEntity cancelDatas = new Gson().fromJson(imResponse.data.toString(), CancelEntity.class);
            reasonAdapter.addItems(cancelDatas.getData());
        } else {
            getActivityHelper().showError(imResponse, "获取取消原因失败");
        }
    }

    @Override
    protected boolean isNeedRefreshHeaderView() {
        return false;
    }

    @Override
    public void loadData(final boolean refresh) {
        // Reasons are appended to the adapter. The list's loading state is marked complete even
        // when the server reports failure; only an exception marks the load as failed.
        prepareForLaunchData(refresh);
        getAppService().getCancelReasons(new ApiCallback() {

            public void onSuccess(ImResponse response, RequestInfo requestInfo) throws Exception {
                if (response.isSuccess()) {
                    CancelEntity cancelDatas = new Gson().fromJson(response.data.toString(), CancelEntity.class);
                    reasonAdapter.addItems(cancelDatas.getData());
                } else {
                    getActivityHelper().showError(response, "获取取消原因失败");
                }
                notifyLaunchDataCompleted(refresh, true);
            }

            @Override
            public void onError(Exception exception) {
                notifyLaunchDataFail(exception);
            }

            // Delegates to onSuccess, so a finished request is handled exactly like a success
            // callback.
            @Override
            public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
                onSuccess((ImResponse) result, requestInfo);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_btn_up:// 提交取消
                // Submitting is skipped while no reasons are loaded. Otherwise the item at
                // selectedPosition is sent, so that index must lie within the list.
                if (reasonAdapter.getItems().size() > 0)
                    cancelPresenter.cancelOrder(orderKey, reasonAdapter.getItems().get(reasonAdapter.selectedPosition));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.cancel_order_act);
        super.onCreate(savedInstanceState);

        getNavigationBarHelper().titleText.setText(R.string.order_cancel_order_title);
        getNavigationBarHelper().setupWithBack();
        getNavigationBarHelper().rightView.setVisibility(View.INVISIBLE);

        // 获取订单id
        orderKey = getIntent().getStringExtra("order_key");
        // Presenter and adapter are created before the header and footer, since the footer binds
        // the presenter to its button. Header and footer are added before setListAdapter, which
        // ListView required on older Android releases.
        cancelPresenter = new CancelPresenter(this, this);
        reasonAdapter = new CancelItemAdapter(this, getListView());

        getListView().addHeaderView(createHeaderView());
        getListView().addFooterView(createFooterView());

        setListAdapter(reasonAdapter);
    }

}
