/*
 * Shows the user's orders as swipeable category tabs, with one page per order state. The tab set
 * depends on mIsManage and on whether Constants.SC_ZDJ matches the app key. The presenter loads
 * category statistics once at start and then every two minutes, and each result is reposted on
 * EventBus. EventRefreshOrderTab events then update the per-tab counts and the home-tab total. In
 * the non-management build with the matching key, the toolbar opens a shop picker. The chosen shop
 * is written to Params.shopId, and every page is refreshed.
 */
package cn.galdetix.amain.yicommunity.main.myorder.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galdetix.abase.mvp.view.base.BaseFragment;
import cn.galdetix.adialog.ADialogListener;
import cn.galdetix.adialog.dialog.SelectorDialog;
import cn.galdetix.adialog.dialogfragment.BaseDialogFragment;
import cn.galdetix.adialog.dialogfragment.SelectorDialogFragment;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.common.Constants;
import cn.galdetix.amain.yicommunity.common.Params;
import cn.galdetix.amain.yicommunity.event.EventMoveOrderUi;
import cn.galdetix.amain.yicommunity.event.EventRefreshHomeTab;
import cn.galdetix.amain.yicommunity.event.EventRefreshOrderTab;
import cn.galdetix.amain.yicommunity.main.myorder.bean.CategoryBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.CategoryStatisticBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderOperateBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.ShopInfoBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.ShopListBean;
import cn.galdetix.amain.yicommunity.main.myorder.contract.MyOrderContract;
import cn.galdetix.amain.yicommunity.main.myorder.presenter.MyOrderPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives presenter results through start and error, and EventBus events through the two onEvent
 * methods.
 */
public class MyOrderFragment extends BaseFragment<MyOrderContract.Presenter> implements MyOrderContract.View {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * This is the shared Params singleton, so the shoptype written before the shop-list request
     * stays set for any later user of Params.
     */
    private Params mParams = Params.getInstance();
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MyOrderVPAdapter mCategoryAdapter;
    /** The order-count refresh now waiting on the decor view; removed with this fragment's view. */
    private Runnable orderNumTask;

    //是否展示管理状态
    public boolean mIsManage = false;
    private LinearLayout ll_shop_select;
    private ImageView iv_shop_bounced;

    public static MyOrderFragment newInstance() {
        return new MyOrderFragment();
    }

    /**
     * Sets mIsManage on the new instance; the no-argument factory leaves it false, which selects
     * the non-management tabs and toolbar.
     */
    public static MyOrderFragment newInstance(boolean isManage) {
        MyOrderFragment myOrderFragment = new MyOrderFragment();
        myOrderFragment.mIsManage = isManage;
        return myOrderFragment;
    }

    @NonNull
    @Override
    protected MyOrderContract.Presenter createPresenter() {
        return new MyOrderPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_order, container, false);
        toolbarTitle=view. findViewById(R.id.toolbar_title);
        toolbar= view.findViewById(R.id.toolbar);
        ll_shop_select= view.findViewById(R.id.ll_shop_select);
        iv_shop_bounced= view.findViewById(R.id.iv_shop_bounced);
        mTabLayout= view.findViewById(R.id.tabLayout);
        mViewPager= view.findViewById(R.id.viewPager);
        return attachToSwipeBack(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes before initData, so this fragment is already subscribed when the
        // first statistics result and the tab events it triggers are posted.
        EventBus.getDefault().register(this);
        initToolbar();
        initListener();
        initData();
    }

    private void initToolbar() {
        // Management mode gets a back arrow with the "pop" behaviour; the other mode gets no icon
        // and the "activity" behaviour.
        if (mIsManage) {
            initStateBar(toolbar, R.drawable.ic_arrow_left_base_24dp, "pop");
            toolbarTitle.setText("订单管理");
        } else {
            initStateBar(toolbar, 0, "activity");
            // The shop picker is only wired up when Constants.SC_ZDJ equals this key; the arrow is
            // made visible only in that case.
            if (TextUtils.equals("AglhzCxshApp", Constants.SC_ZDJ)) {
                toolbarTitle.setText("宅店家");
                iv_shop_bounced.setVisibility(View.VISIBLE);
                ll_shop_select.setOnClickListener(view -> {
                    // The loading indicator shown here is dismissed in start or error when the
                    // shop list request ends.
                    showLoading();
                    mParams.shoptype = "ignore";
                    mPresenter.requestShopList(mParams);
                });
            } else {
                toolbarTitle.setText("宅宜送");
            }
        }
    }

    /**
     * The tab count follows the branches below: management with a matching key gives 5 tabs,
     * management otherwise 4, non-management with a matching key 3, and otherwise 2.
     */
    private void initData() {
        List<CategoryBean> categoryList = new ArrayList<>();
        if (mIsManage) {
            categoryList.add(new CategoryBean("ALL", "全部"));
            if (TextUtils.equals("AglhzCxshApp", Constants.SC_ZDJ)) {
                categoryList.add(new CategoryBean("WAIT_PAY", "待付款"));
                categoryList.add(new CategoryBean("WAIT_DELIVER", "待发货"));
                categoryList.add(new CategoryBean("WAIT_RECEIVE", "待收货"));
                categoryList.add(new CategoryBean("DONE", "订单成功"));
            } else {
                categoryList.add(new CategoryBean("WAIT_DELIVER", "待发货"));
                categoryList.add(new CategoryBean("WAIT_RECEIVE", "待收货"));
                categoryList.add(new CategoryBean("DONE", "订单成功"));
            }
        } else {
            if (TextUtils.equals("AglhzCxshApp", Constants.SC_ZDJ)) {
                categoryList.add(new CategoryBean("WAIT_CONFIRM", "待确认"));
            }
            categoryList.add(new CategoryBean("WAIT_PICKED", "待抢单"));
            categoryList.add(new CategoryBean("PICKED", "已抢单"));
        }
        mCategoryAdapter = new MyOrderVPAdapter(getChildFragmentManager(), categoryList, mIsManage);
        mViewPager.setAdapter(mCategoryAdapter);
        // The limit equals the tab count, so every page stays created. Each page can then report
        // its count, and MyOrderVPAdapter.refresh reaches all of them.
        mViewPager.setOffscreenPageLimit(categoryList.size());
        // Tabs take their text from the adapter's page titles; onEvent(EventRefreshOrderTab) later
        // replaces a tab's text with the title plus a count.
        mTabLayout.setupWithViewPager(mViewPager);

        Params params = Params.getInstance();
        // This is the first statistics request; refreshOrderNum only schedules the repeats two
        // minutes apart.
        mPresenter.requestCategoryStatistic(params);

        refreshOrderNum();
    }

    //每2分钟刷新订单状态。
    private void refreshOrderNum() {
        // It reschedules itself before requesting, so the 120000 ms (2 min) cycle keeps running
        // even when a request is skipped. It is posted on the activity's decor view, not this
        // fragment's view, and onDestroyView removes it.
        _mActivity.getWindow().getDecorView().postDelayed(orderNumTask = () -> {
                    refreshOrderNum();
                    Params params = Params.getInstance();
                    // The tick still runs but requests nothing when the presenter is gone or
                    // Params.token is empty.
                    if (mPresenter != null && !TextUtils.isEmpty(Params.token)) {
                        mPresenter.requestCategoryStatistic(params);
                    }
                }
                , 120000);
    }

    private void initListener() {
    }

    /**
     * The current page is refreshed at most once per 10 seconds. Because currentTimeMillis starts
     * at 0, the first call always passes. For example, a call 5 s later is ignored, and one 11 s
     * later refreshes the page again.
     */
    public void refresh() {
        if (System.currentTimeMillis() - currentTimeMillis > 10 * 1000) {
            currentTimeMillis = System.currentTimeMillis();
            if (mCategoryAdapter != null)
                mCategoryAdapter.getFragment().refresh();
        }
    }

    /**
     * Unlike refresh, this has no time throttle and pull-refreshes only the currently shown page.
     */
    public void go2TopAndRefresh() {
        if (mCategoryAdapter != null)
            mCategoryAdapter.getFragment().ptrRefresh();
    }

    long currentTimeMillis = 0;
    /**
     * Order counts per tab, indexed by the event's fragmentPos. There are three slots, which
     * matches the most tabs the non-management mode builds.
     */
    int tabNums[] = {0, 0, 0};

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRefreshOrderTab event) {
        // Only the non-management mode keeps counts; management tabs keep their plain titles.
        if (!mIsManage) {
            // isAdd adds a delta, and otherwise the value replaces the count. For example, with
            // {2,1,0}, an add of 3 at position 1 gives {2,4,0}. The total posted is then 6, and
            // tab 1 shows its title followed by "(4)".
            if (event.isAdd) {
                tabNums[event.fragmentPos] += event.tabNum;
            } else {
                tabNums[event.fragmentPos] = event.tabNum;
            }
            int homeTabNum = 0;
            for (int i : tabNums) {
                homeTabNum += i;
            }
            EventBus.getDefault().post(new EventRefreshHomeTab(homeTabNum, 0));
            mTabLayout.getTabAt(event.fragmentPos).setText(mCategoryAdapter.getPageTitle(event.fragmentPos) + "(" + tabNums[event.fragmentPos] + ")");
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMoveOrderUi event) {
        // The tab switches only when the event's isManage matches this fragment's mode, so a
        // management and a non-management instance each react only to their own events.
        if ((!mIsManage&&!event.isManage)||(mIsManage&&event.isManage)) {
            mViewPager.setCurrentItem(event.fragmentPos);
        }
    }

    @Override
    public void error(String errorMessage) {
        // This clears the indicator from the shop-list request before the base class handles the
        // message.
        dismissLoading();
        super.error(errorMessage);
    }

    @Override
    public void start(Object response) {
        dismissLoading();
        if (response instanceof ShopListBean) {
            ShopListBean bean = (ShopListBean) response;
            List<ShopInfoBean> data = bean.getData();
            ShopInfoBean shopInfoBean = new ShopInfoBean();
            shopInfoBean.setName("宅店家(所有店铺)");
            shopInfoBean.setFid(null);
            // A synthetic entry with a null fid is placed at index 0 of the returned list; picking
            // it clears Params.shopId and shows the default title.
            data.add(0, shopInfoBean);
            showSelectShopDialog2(data);
        } else if (response instanceof CategoryStatisticBean) {
            CategoryStatisticBean bean = (CategoryStatisticBean) response;
            if (bean != null) {
                // Only the bean's data payload is posted, not the bean itself, so subscribers must
                // expect that payload type.
                EventBus.getDefault().post(bean.getData());
            }
        }
    }

    @Override
    public void responseOrderOperate(OrderOperateBean bean, Params params) {
    }

    /**
     * Gives the same selection result as showSelectShopDialog2, using the library selector dialog
     * with a custom item layout.
     */
    private void showSelectShopDialog(List<ShopInfoBean> data) {
        new SelectorDialogFragment()
                .setTitle("")
                .setItemLayoutId(R.layout.item_rv_myorder_shop_selector)
                .setData(data)
                .setOnItemConvertListener((holder, position, dialog) -> holder
                        .setText(R.id.tv_item_rv_simple_selector, ((ShopInfoBean) ((SelectorDialog) dialog).getData().get(position)).getName()))
                .setOnItemClickListener((view, baseViewHolder, position, dialog) -> {
                    dialog.dismiss();
                    ShopInfoBean shopInfoBean = (ShopInfoBean) ((SelectorDialog) dialog).getData().get(position);
                    // Position 0 is the prepended all-shops entry, so it restores the default
                    // title instead of showing its long name.
                    toolbarTitle.setText(position == 0 ? "宅店家" : shopInfoBean.getName());
                    Params.shopId = shopInfoBean.getFid();
                    mCategoryAdapter.refresh();
                })
                .setAnimStyle(R.style.SlideAnimation)
                .setGravity(Gravity.BOTTOM)
                .show(getFragmentManager());
    }

    /**
     * Builds a bottom sheet from a custom layout. The convert callback binds the cancel button and
     * fills the list with the shop data.
     */
    private void showSelectShopDialog2(List<ShopInfoBean> data) {

        BaseDialogFragment dialogFragment = new MyBaseDialogFragment()
                .setLayoutId(R.layout.dialog_select_shop)
                .setConvertListener(new ADialogListener.OnDialogFragmentConvertListener() {
                    @Override
                    public void convert(cn.galdetix.adialog.BaseViewHolder holder, DialogFragment dialog) {

                        holder.setOnClickListener(R.id.cancel, v -> dialog.dismiss());
                        RecyclerView recyclerView = holder.getView(R.id.recyclerView);
                        SelectShopVPAdapter selectShopVPAdapter = new SelectShopVPAdapter(data);
                        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
                        recyclerView.setAdapter(selectShopVPAdapter);
                        selectShopVPAdapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
                            dialog.dismiss();
                            ShopInfoBean shopInfoBean = (ShopInfoBean) baseQuickAdapter.getData().get(position);
                            toolbarTitle.setText(position == 0 ? "宅店家" : shopInfoBean.getName());
                            Params.shopId = shopInfoBean.getFid();
                            // Refreshes every page the adapter has created, so each list reloads
                            // with the new Params.shopId.
                            mCategoryAdapter.refresh();
                        });

                    }
                })
                .setDimAmount(0.3f)
                .setAnimStyle(R.style.SlideAnimation)
                .setGravity(Gravity.BOTTOM);
        dialogFragment.show(getFragmentManager());
    }

    /**
     * A public static nested class can be recreated by the fragment manager without an enclosing
     * fragment instance.
     */
    @SuppressLint("ValidFragment")
    public static class MyBaseDialogFragment extends BaseDialogFragment {
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Setting the style in onCreate applies the BaseDialog theme before the dialog window
            // is built.
            setStyle(DialogFragment.STYLE_NORMAL, cn.galdetix.acommon.R.style.BaseDialog);
        }
    }

    @Override
    public void onDestroyView() {
        // The timer task lives on the activity's decor view, so it must be removed here, or it
        // would keep firing after this view is gone.
        _mActivity.getWindow().getDecorView().removeCallbacks(orderNumTask);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onViewCreated.
        EventBus.getDefault().unregister(this);
    }
}
