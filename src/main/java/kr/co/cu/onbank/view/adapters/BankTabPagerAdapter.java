/*
 * Supplies ViewPager pages from a JSONArray whose element at each page index is itself an array of
 * banks. instantiateItem creates a RecyclerView for each page with its own BankListAdapter. That
 * adapter gets the page's inner array, the page index as its tab, and the shared view type and
 * listener. The RecyclerView itself is returned as the page key, so it is added to and removed
 * from the container directly.
 */
package kr.co.cu.onbank.view.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import org.json.JSONArray;

/**
 * 은행 리스트 탭 어댑터
 */
public class BankTabPagerAdapter extends PagerAdapter {
    private static final String TAG = BankTabPagerAdapter.class.getSimpleName();

    // 은행 선택 리스너
    private BankListAdapter.OnClickListener mOnClickListener;
    // 리스트 아이템 타입
    public static final int VIEW_TYPE_TRANSFER = 0;
    public static final int VIEW_TYPE_BIG_TRANSFER = 1;
    // 어댑터 데이터
    private JSONArray mDataSet;
    // 뷰홀더 타입(layout)
    private int mViewType;

    public BankTabPagerAdapter(JSONArray dataSet, int type, BankListAdapter.OnClickListener listener) {
        mDataSet = dataSet;
        mViewType = type;
        mOnClickListener = listener;
    }

    /**
     * 탭 갯수
     */
    @Override
    public int getCount() {
        // A null data set gives zero pages instead of failing.
        return mDataSet == null ? 0 : mDataSet.length();
    }

    /**
     * 페이지 객체를 생성하고 구성한 후 ViewGroup에 붙인다.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RecyclerView recyclerView = new RecyclerView(container.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        recyclerView.setAdapter(new BankListAdapter(mDataSet.optJSONArray(position), position, mViewType, mOnClickListener));
        container.addView(recyclerView);
        return recyclerView;
    }

    /**
     * 페이지 객체를 ViewGroup에서 제거한다.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }
}
