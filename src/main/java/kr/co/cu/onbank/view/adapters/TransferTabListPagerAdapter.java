/*
 * Turns a JSON array of arrays into ViewPager pages, one per inner array. A page whose array holds
 * items becomes a vertical RecyclerView backed by TransferTabInsideListAdapter, which receives the
 * selection, bookmark and recent-delete listeners. A page whose array is missing or empty shows an
 * empty-list layout. When there is more than one page, scrolling the first page to its bottom
 * calls OnScrollEndListener.end() to request more items. The caller then uses addItem to tell that
 * list about the inserted rows. getItemPosition returns POSITION_NONE, so every
 * notifyDataSetChanged rebuilds all pages from mDataSet.
 */
package kr.co.cu.onbank.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;

import org.json.JSONArray;

public class TransferTabListPagerAdapter extends PagerAdapter {
    /**
     * Handed unchanged to every inner list adapter as its view type; this pager does not branch on
     * it.
     */
    public static final int VIEW_TYPE_TRANSFER = 0x00;
    public static final int VIEW_TYPE_BIG_TRANSFER = 0x01;

    private static final String TAG = TransferTabListPagerAdapter.class.getSimpleName();

    private JSONArray   mDataSet;
    private int         mViewType;
    private TransferTabInsideListAdapter.OnAccountSelectListener mOnSelectListener;
    private TransferTabInsideListAdapter.OnBookmarkChangeListener mOnBookmarkChangeListener;
    private TransferTabInsideListAdapter.OnRecentDeleteListener mOnRecentDeleteListener;

    private OnScrollEndListener mOnScrollEndListener;

    /**
     * Gates the scroll-end callback: it is cleared when end() fires and set again only when a drag
     * starts, so one drag gives at most one load request. It starts true, so the first time the
     * end condition holds, end() fires without any drag.
     */
    private boolean userScrolled = true;
    private int visibleItemCount;
    private int pastVisibleItems;
    private int totalItemCount;

    /**
     * Container passed to the latest instantiateItem; addItem reads it, so addItem must not be
     * called before any page has been created.
     */
    private ViewGroup mContainer;

    public TransferTabListPagerAdapter(JSONArray dataSet, int viewType,
                                       TransferTabInsideListAdapter.OnAccountSelectListener onSelectListener,
                                       TransferTabInsideListAdapter.OnBookmarkChangeListener onBookmarkChangeListener,
                                       OnScrollEndListener onScrollEndListener,
                                       TransferTabInsideListAdapter.OnRecentDeleteListener onRecentDeleteListener) {
        mDataSet = dataSet;
        mViewType = viewType;
        mOnSelectListener = onSelectListener;
        mOnBookmarkChangeListener = onBookmarkChangeListener;
        mOnScrollEndListener = onScrollEndListener;
        mOnRecentDeleteListener = onRecentDeleteListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int listType = position;
        // With exactly one page, the inner adapter gets list type 3 instead of the page position,
        // and no scroll-end listener is added.
        boolean single = mDataSet.length() == 1;
        JSONArray jsonArray = mDataSet.optJSONArray(position);

        if ((jsonArray != null && jsonArray.length() != 0)) {
            RecyclerView recyclerView = new RecyclerView(container.getContext());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(container.getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(single ? new TransferTabInsideListAdapter(mDataSet.optJSONArray(position), 3, mViewType, mOnSelectListener, mOnBookmarkChangeListener, mOnRecentDeleteListener)
                    : new TransferTabInsideListAdapter(mDataSet.optJSONArray(position), listType, mViewType, mOnSelectListener, mOnBookmarkChangeListener, mOnRecentDeleteListener));
            // only the first page of a multi-page set loads more items on scroll end
            if (single == false && listType == 0) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                        // The bottom is reached when the first visible index plus the visible row
                        // count equals the total. Example: first visible 12 + 8 visible = 20
                        // items, so end() fires.
                        if (userScrolled
                                && (visibleItemCount + pastVisibleItems) == totalItemCount) {
                            userScrolled = false;
                            if (mOnScrollEndListener != null) {
                                LogUtil.i(TAG, "Additional Loading!!");
                                mOnScrollEndListener.end();
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            userScrolled = true;
                        }
                    }
                });
            }
            container.addView(recyclerView);
            mContainer = container;
            return recyclerView;
        } else {
            // Used when optJSONArray returns null or an empty array, either because the entry is
            // not an array or because the position is out of range.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.empty_list_layout, container, false);

            container.addView(view);
            mContainer = container;
            return view;
        }
    }

    @Override
    public int getCount() {
        return mDataSet.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void addItem(int positionStart, int itemCount) {
        // Only the container's first child is checked; if it is a RecyclerView, its adapter is
        // told that itemCount rows were inserted starting at positionStart, for example (20, 10)
        // for ten rows appended after row 19.
        if (mContainer.getChildAt(0) != null
                && mContainer.getChildAt(0) instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) mContainer.getChildAt(0);
            recyclerView.getAdapter().notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so each page gets a fresh inner adapter built from mDataSet.
        return POSITION_NONE;
    }

    /**
     * Callback raised once per drag when the first page of a multi-page set is scrolled to its
     * last item.
     */
    public interface OnScrollEndListener {
        void end();
    }
}
