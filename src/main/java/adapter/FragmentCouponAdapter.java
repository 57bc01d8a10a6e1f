/*
 * Pager adapter for the coupon tabs. Fragments come from the caller's list, and titles come from a
 * fixed three-entry array matched by position.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 优惠券三个标签页：未使用、已使用、已失效。
 */
public class FragmentCouponAdapter extends FragmentPagerAdapter {

    private List<Fragment> list;
    /**
     * Titles are matched to pages by index, so the list passed in must hold its fragments in this
     * order; a list longer than three makes getPageTitle throw for the extra pages.
     */
    private String[] titles = {"未使用", "已使用", "已失效"};

    public FragmentCouponAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
