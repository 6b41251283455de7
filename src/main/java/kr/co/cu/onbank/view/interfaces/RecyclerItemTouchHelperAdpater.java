package kr.co.cu.onbank.view.interfaces;

/**
 * A list adapter whose rows can be dragged to another place or swiped away.
 */
public interface RecyclerItemTouchHelperAdpater {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
