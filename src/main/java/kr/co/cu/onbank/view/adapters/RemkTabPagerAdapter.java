/*
 * Supplies ViewPager pages from a JSONArray whose elements are themselves arrays, one per tab.
 * Each non-empty inner array becomes a RecyclerView with a LinearLayoutManager. That list is
 * driven by a RemkListAdapter, which receives the page index as its tab position and shares the
 * click listener. A missing or empty inner array shows an empty-list layout instead.
 */
package kr.co.cu.onbank.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import kr.co.cu.onbank.R;

import org.json.JSONArray;

public class RemkTabPagerAdapter extends PagerAdapter {
    private final static String TAG = RemkTabPagerAdapter.class.getSimpleName();

    /**
     * Passed on as the viewType of each RemkListAdapter, where the value 1 enlarges the text.
     */
    public static final int VIEW_TYPE_TRANSFER = 0;
    public static final int VIEW_TYPE_BIG_TRANSFER = 1;

    private JSONArray mDataSet;
    private int mViewType;
    private String mTr_ty;
    private RemkListAdapter.OnClickListener mOnClickListener;
    private ViewGroup mContainer;

    public RemkTabPagerAdapter(JSONArray dataSet, int viewType, String tr_ty, RemkListAdapter.OnClickListener onClickListener) {
        this.mDataSet = dataSet;
        this.mViewType = viewType;
        this.mTr_ty = tr_ty;
        this.mOnClickListener = onClickListener;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        RecyclerView recyclerView = new RecyclerView(container.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        JSONArray array = mDataSet.optJSONArray(position);
        // optJSONArray returns null when the element is missing or is not an array, so both cases
        // get the empty layout.
        if (array == null || array.length() == 0) {
            View view =  LayoutInflater.from(container.getContext()).inflate(R.layout.empty_list_layout, container, false);
            container.addView(view);
            this.mContainer = container;

            return view;
        } else {
            recyclerView.setAdapter( new RemkListAdapter(mDataSet.optJSONArray(position), position, mViewType, mOnClickListener));
            container.addView(recyclerView);
        }




        return recyclerView;
    }

    @Override
    public int getCount() {
        if (mDataSet == null) return 0;
        return mDataSet.length();
    }

    @Override
    public void destroyItem(final ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem added, so removing it undoes that step.
        container.removeView((View) object);


    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the very view it added to the
        // container.
        return view == object;
    }

}
