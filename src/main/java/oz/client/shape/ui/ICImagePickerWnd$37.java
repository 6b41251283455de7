package oz.client.shape.ui;

import android.view.View;
import android.widget.LinearLayout;

import oz.main.OZStorage;
import oz.util.OZButton;

class ICImagePickerWnd$37 implements Runnable {

	final ICImagePickerWnd outer;

	ICImagePickerWnd$37(ICImagePickerWnd imagePickerWnd) {
		this.outer = imagePickerWnd;
	}

	public void run() {

		int iconPrevNextWidthMargin = this.outer.getIconPrevNextWidthMargin();
		// Starts from the button layer width and subtracts what shares the row.
		this.outer._tooltipWidth = (int)this.outer.m_buttonLayerWidth;

		// Prev/next at position 3 or 7 with the icon position other than 3: subtract the prev/next
		// margin, if shown, plus 20dp.
		if ((this.outer.m_prevNextIconPosition == 3 && this.outer.m_ImagePickerIconPos != 3)
				|| (this.outer.m_prevNextIconPosition == 7 && this.outer.m_ImagePickerIconPos != 3)) {
			this.outer._tooltipWidth -= ((!this.outer.isShowPrevNextBtn()) ? 0 : iconPrevNextWidthMargin) + OZStorage.DpToPx(this.outer.getContext(), 20, true);

		} else if (this.outer.m_prevNextIconPosition == 7 && this.outer.m_ImagePickerIconPos == 3) {

			int[] buttonPositionOtherThanLeft = { this.outer.OZButton1.getAction(), this.outer.OZButton2.getAction(), this.outer.OZButton3.getAction(), this.outer.OZButton4.getAction() };
			OZButton[] OZButtonList = { this.outer.OZButton1, this.outer.OZButton2, this.outer.OZButton3, this.outer.OZButton4 };

			// Subtract the widths of the buttons matching the action conditions
			for (int i = 0; i < buttonPositionOtherThanLeft.length; i++) {
				int temp = buttonPositionOtherThanLeft[i];
				// Actions 0 and 1 always count. Action 2 counts only when choose is hidden, and
				// action 3 only when choose and save are both hidden.
				if (temp == 0 || temp == 1
						|| (temp == 2 || temp == 3 && !this.outer.m_isShowSaveButton) && !this.outer.m_isShowChooseButton) {
					this.outer._tooltipWidth -= OZButtonList[i].getBackground().getIntrinsicWidth();
				}
			}

			// Spacing in dp: 20 with choose, else 10, plus 10 for save and 20 for prev/next.
			// Choose, save and prev/next together give 50dp.
			int buttonCount = 0;
			if (this.outer.m_isShowChooseButton) {
				buttonCount += 20;
			} else {
				buttonCount += 10;
			}

			if (this.outer.m_isShowSaveButton) {
				buttonCount += 10;
			}

			if (this.outer.isShowPrevNextBtn()) {
				this.outer._tooltipWidth -= iconPrevNextWidthMargin;
				buttonCount += 20;
			}
			this.outer._tooltipWidth -= OZStorage.DpToPx(this.outer.getContext(), buttonCount, true);

		} else if (this.outer.m_ImagePickerIconPos == 3) {
			// Icon position 3 in any other layout leaves no tooltip width. All remaining layouts
			// keep the full layer width.
			this.outer._tooltipWidth = 0;
		}

		// The width is applied before the multi-line check, which uses the same width.
		this.outer._tooltipTextView.setLayoutParams(new LinearLayout.LayoutParams(this.outer._tooltipWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

		if (this.outer.hasTooltip()) {

			this.outer._tooltipTextView.setText(this.outer.getTooltip_2());
			this.outer.OZTooltipTextLayout.setVisibility(View.VISIBLE);

			if (this.outer.isCheckMultiLine(this.outer._tooltipTextView, this.outer.getTooltip_2(), this.outer._tooltipWidth)) {

				// Multi-line text moves to the top layout. The lower one stays INVISIBLE, so it
				// keeps its space.
				this.outer.OZTooltipTextLayout_Top.setVisibility(View.VISIBLE);
				this.outer.OZTooltipTextLayout.setVisibility(View.INVISIBLE);

				if (!(this.outer.m_ImagePickerIconPos == 3 || (this.outer.m_prevNextIconPosition == 3)
						|| ((this.outer.m_prevNextIconPosition == 7)))) {
					this.outer.linearLayoutSignTop.setVisibility(View.GONE);
				}
			} else {
				this.outer.OZTooltipTextLayout_Top.setVisibility(View.GONE);
			}
		}
	}
}
