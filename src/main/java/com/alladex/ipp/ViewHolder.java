/*
 * Groups one grid cell's image views, button and an int id.
 */
package com.alladex.ipp;

import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * 그리드 셀 하나의 뷰들.
 */
class ViewHolder {
    ImageView imageview;
    ImageView imagetop;
    ImageButton imagebutton;
    int id;
}
