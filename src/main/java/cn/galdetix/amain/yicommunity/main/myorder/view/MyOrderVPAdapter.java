/*
 * Supplies one OrderListFragment per category to the order ViewPager and uses each category name
 * as the tab title. It tracks every page it creates or restores in fragmentList, which lets
 * refresh reach all pages. It also keeps the current primary page so the host can refresh just
 * that page.
 */
package cn.galdetix.amain.yicommunity.main.myorder.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.galdetix.amain.yicommunity.main.myorder.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

public class MyOrderVPAdapter extends FragmentPagerAdapter {

    private List<CategoryBean> categoryList;
    private OrderListFragment fragment;
    private boolean isManage;

    public MyOrderVPAdapter(FragmentManager fragmentManager, List<CategoryBean> categoryList, boolean isManage) {
        super(fragmentManager);
        this.categoryList = categoryList;
        this.isManage = isManage;
        fragmentList = new ArrayList<>();
    }

    private List<OrderListFragment> fragmentList;

    @Override
    public Fragment getItem(int position) {
        // The fragment manager calls this only when no fragment exists yet for the position; new
        // pages are recorded here.
        OrderListFragment fragment = OrderListFragment.newInstance(categoryList.get(position).getCategory(), position, isManage);
        fragmentList.add(fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Also records the pages the fragment manager restores without calling getItem.
        OrderListFragment fragment = (OrderListFragment) super.instantiateItem(container, position);
        // The contains check prevents duplicates: a page just added by getItem passes through here
        // too, and so does a page on every later reattach.
        if (!fragmentList.contains(fragment)) {
            fragmentList.add(fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categoryList.get(position).getCategoryName();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The primary page is null until the pager first sets one, so getFragment can return null
        // before then.
        fragment = (OrderListFragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public OrderListFragment getFragment() {
        return fragment;
    }

    /**
     * Pull-refreshes every page created or restored so far.
     */
    public void refresh() {
        for (OrderListFragment fragment : fragmentList) {
            fragment.ptrRefresh();
        }
    }
}
