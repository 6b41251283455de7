/*
 * Builds a fixed number of transfer tab pages, each inflated from the same layout with one
 * sub-layout made visible according to its position. Each page is tagged with a TRANSFER_TYPE
 * value. getView uses that tag to find the page among the views currently attached to the
 * container.
 */
package kr.co.cu.onbank.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.transfer.TransferActivity;

public class TransferTabPagerAdapter extends PagerAdapter {
    private static final String TAG = TransferTabPagerAdapter.class.getSimpleName();

    private int                          mPagerCount;
    private ViewGroup mContainer;

    public TransferTabPagerAdapter(int pagerCount) {
        mPagerCount = pagerCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.transfer_tab_layout, container, false);

        // Position 1 shows the contact-number layout and position 2 shows kakaoLayout; every other
        // position, including 0, shows the bank-account layout.
        switch (position) {
            default:
                view.findViewById(R.id.bankLayout).setVisibility(View.VISIBLE);
                view.setTag(TransferActivity.TRANSFER_TYPE.ACCOUNT);
                break;

            case 1:
                view.findViewById(R.id.contactNoLayout).setVisibility(View.VISIBLE);
                view.setTag(TransferActivity.TRANSFER_TYPE.CONTACT);
                break;

            case 2:
                view.findViewById(R.id.kakaoLayout).setVisibility(View.VISIBLE);
                view.setTag(TransferActivity.TRANSFER_TYPE.KAKAO);
                break;

        }
        container.addView(view);
        mContainer = container;
        return view;
    }

    @Override
    public int getCount() {
        return mPagerCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Scans only the children currently attached to the last container and compares tags by
     * identity, which holds for enum constants. It returns null when no attached page carries the
     * tag, and it needs instantiateItem to have run first so that mContainer is set.
     */
    public ViewGroup getView(TransferActivity.TRANSFER_TYPE transferType) {
        View child;

        for (int i=0; i<mContainer.getChildCount(); i++) {
            child = mContainer.getChildAt(i);
            if (child.getTag() == transferType) {
                return (ViewGroup) child;
            }
        }

        return null;
    }
}
