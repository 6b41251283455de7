/*
 * Builds the button and tooltip strips around a grouped sign pad. Some strips run across the top
 * and bottom of the viewer, and others are placed by absolute position just above and below the
 * group's rectangle. Two position codes from the parent decide the layout: one for the
 * init/confirm icons and one for the prev/next buttons (1 viewer top, 2 viewer bottom, 3 sign top,
 * 4 sign bottom, 5 to 8 the same places with prev/next on the left). addOtherLayout creates the
 * strips first, then calls the set*ButtonLayout methods, which fill them through the parent's
 * linearLayout setting calls. Those methods share prevLayout, confirmLayout and nextLayout, so
 * call order matters: a later method can add its button to a container an earlier one created.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import oz.client.shape.ui.view.OZSignPadEraseGroupVIew;
import oz.main.OZStorage;
import oz.util.OZButton;

public class OZSignPadGroupWnd extends OZSignPadWndBase {

	private TextView _tooltipTextView_top;
	/**
	 * Containers kept across the set*ButtonLayout calls. setPrevButtonLayout always creates
	 * prevLayout, and setInitButtonLayout or setConfirmButtonLayout creates confirmLayout
	 * depending on the mode, so a following call can add to them instead of making a new strip.
	 */
	private LinearLayout prevLayout;
	private LinearLayout initLayout;
	private LinearLayout confirmLayout ;
	private LinearLayout nextLayout ;
	public OZSignPadGroupWnd(
			Context context, ICSignPadWnd delegate, float ratioX, float ratioY, float w, float h, float extraX, float extraY, boolean initDataFlag) {
		super(context, delegate, ratioX, ratioY, w, h, initDataFlag);
		
		// Moves the sign layout to the end of its parent's child order so it draws above its
		// siblings.
		getSignLayout().bringToFront();	
	}

	@Override
	protected void addOtherLayout( FrameLayout baseLayout ) {

		// Viewer strips: icon code 1 or prev/next code 1 or 5 gives a full-width strip pinned to
		// the top of the base layout, and code 2 or 2/6 gives one pinned to the bottom. Each strip
		// is stored on the parent so the button methods can fill it.
		boolean hasTopLayout = hasTopLayout();
		{
			if( hasTopLayout )
			{
				getICParent().linearLayoutViewerTop = new LinearLayout(getContext());
				getICParent().linearLayoutViewerTop.setOrientation(LinearLayout.HORIZONTAL);
				getICParent().linearLayoutViewerTop.setLayoutParams(
						new FrameLayout.LayoutParams(
								android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
								android.widget.FrameLayout.LayoutParams.WRAP_CONTENT));

				getICParent().linearLayoutViewerTop.setPadding(
						OZStorage.padding_10,OZStorage.padding_10,OZStorage.padding_10,OZStorage.padding_10);

				baseLayout.addView(getICParent().linearLayoutViewerTop,
						new FrameLayout.LayoutParams(
								android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
								android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
			}

			if( hasBottomLayout() )
			{
				getICParent().linearLayoutViewerBottom = new LinearLayout(getContext());
				getICParent().linearLayoutViewerBottom.setOrientation(LinearLayout.HORIZONTAL);
				getICParent().linearLayoutViewerBottom.setLayoutParams(
						new FrameLayout.LayoutParams(
								android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
								android.widget.FrameLayout.LayoutParams.WRAP_CONTENT));

				getICParent().linearLayoutViewerBottom.setPadding(
						OZStorage.padding_10,OZStorage.padding_10,OZStorage.padding_10,OZStorage.padding_10);

				baseLayout.addView(getICParent().linearLayoutViewerBottom,
						new FrameLayout.LayoutParams(
								android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
								android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			}
		}

		{
			// hasSignTopLayout is also true when only a tooltip exists, so linearLayoutSignTop is
			// created whenever the tooltip branches further down add to it.
			if( hasSignTopLayout() )
			{
				getICParent().linearLayoutSignTop = new LinearLayout(getContext());
				getICParent().linearLayoutSignTop.setOrientation(LinearLayout.HORIZONTAL);

				int iconTopHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
				// When neither code puts buttons above the sign (icons not 3, prev/next not 3 or
				// 7), the strip can only hold the tooltip, so it takes the tooltip height;
				// otherwise it wraps its buttons.
				if( getICParent().getSignPadIconPos() != 3 &&
						getICParent().getSignPadPrevNextIconPos() != 3 &&
						getICParent().getSignPadPrevNextIconPos() != 7 )
				{
					iconTopHeight = getICParent().getTooltipHeight();
				}
			
				getICParent().linearLayoutSignTop.setLayoutParams(
						new FrameLayout.LayoutParams( android.widget.FrameLayout.LayoutParams.MATCH_PARENT, iconTopHeight ));	
				getICParent().linearLayoutSignTop.setGravity( Gravity.BOTTOM );
				
				
				// Fetches the tooltip layouts from the parent; the top one wraps
				// _tooltipTextView_top, whose text size setPrevButtonLayout sets later.
				getICParent().OZTooltipTextLayout = getICParent().getTooltipLayout();
				_tooltipTextView_top = getICParent().getTooltipTextView();
				getICParent().OZTooltipTextLayout_Top = getICParent().getTooltipTopLayout( _tooltipTextView_top );

				AbsoluteLayout absolu = new AbsoluteLayout(getContext());

				Point margin = OZStorage.m_SignPadiconMargin;
				int signTopWidth = margin.x;
				int signTopHeight = margin.y;

				// When prev/next share the sign-top strip with the icons, the box widens by the
				// prev/next margin and takes the taller of the two margins. Example: margins
				// (120,40) and (80,50) give a box 200 wide and 50 high.
				if( getICParent().isShowPrevNextBtn() )
				{
					if( getICParent().getSignPadIconPos() == 3 && getICParent().getSignPadPrevNextIconPos() == 3 )
					{
						signTopWidth += OZStorage.m_SignPadPrevNexticonMargin.x;
						signTopHeight = margin.y < OZStorage.m_SignPadPrevNexticonMargin.y ? OZStorage.m_SignPadPrevNexticonMargin.y : signTopHeight;
					}
					else if( getICParent().getSignPadIconPos() == 3 && getICParent().getSignPadPrevNextIconPos() == 7 )
					{
						signTopWidth += OZStorage.m_SignPadPrevNexticonMargin.x;
						signTopHeight = margin.y < OZStorage.m_SignPadPrevNexticonMargin.y ? OZStorage.m_SignPadPrevNexticonMargin.y : signTopHeight;
					}
				}
			
				// The box is never narrower than the group, and the chosen width is passed to the
				// parent through setButtonLayerWidth.
				float signViewWidth = signTopWidth > getICParent().getGroupRect().width() ? signTopWidth : getICParent().getGroupRect().width();
				getICParent().setButtonLayerWidth(signViewWidth);
				
				// group layout을 들고있는 layout (view 의 toolTip 위에 표시함)
				RelativeLayout signTopLayout = new RelativeLayout(getContext());
				// Box centred on the group, with its bottom edge on the group's top edge. Example:
				// centre (200,300), group 150x100, width 200, signTopHeight 40, tooltip 30 gives height
				// 70, x 100, y 300-50-70 = 180, so the bottom is at 250.
				signTopLayout.setLayoutParams(
						new AbsoluteLayout.LayoutParams((int)signViewWidth, signTopHeight + getICParent().getTooltipHeight(),
								(int)(getICParent().getGroupRect().centerX() - signViewWidth/2.0f),
								(int)(getICParent().getGroupRect().centerY() - getICParent().getGroupRect().height()/2.0f - (signTopHeight + getICParent().getTooltipHeight())) ));
				
				// 아래 group 정보를 보여주는 layout
				LinearLayout linearL = new LinearLayout(getContext());
				linearL.setOrientation( LinearLayout.VERTICAL );
				
				// margin view
				TextView imageView = new TextView(getContext()); 
				linearL.addView(imageView,new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, OZStorage.padding_5 ));

				// group toolTip layout 
				linearL.addView(getICParent().OZTooltipTextLayout_Top, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, getICParent().getTooltipHeight()));
				
				// group button layout 을 담은 layout
				linearL.addView(getICParent().linearLayoutSignTop);
				
				// A white background goes behind the button strip only when a tooltip is shown;
				// the gap below is 5 raw pixels, not padding_5.
				if( getICParent().hasTooltip() )
				{
					getICParent().linearLayoutSignTop.setBackgroundColor(Color.WHITE);
					// padding margin view
					TextView viewGap = new TextView(getContext());
					linearL.addView(viewGap,new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 5 ));
				}
				
				absolu.addView(signTopLayout);
				signTopLayout.addView( linearL, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT) );

				// Anchors the stack to the bottom centre of the box, so spare height stays above
				// and the buttons remain against the group's top edge.
				signTopLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				
				baseLayout.addView(absolu);
			}

			// Read once here and passed to setInitButtonLayout, which puts the erase group in the
			// same container as the init button.
			boolean hasSignBottomLayout = hasSignBottomLayout();
			boolean showEraseButton = getICParent().isShowEraseButton();
	        if( hasSignBottomLayout )
	        {
	        	getICParent().linearLayoutSignBottom = new LinearLayout(getContext());
	        	getICParent().linearLayoutSignBottom.setOrientation(LinearLayout.HORIZONTAL);
	        	getICParent().linearLayoutSignBottom.setLayoutParams(new FrameLayout.LayoutParams( 
	        			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	        	AbsoluteLayout absolu = new AbsoluteLayout(getContext());

				Point margin = OZStorage.m_SignPadiconMargin;
				int signBottomWidth = margin.x;
				int signBottomHeight = margin.y;

				// Only the width grows here; unlike the top box, the height stays at the icon
				// margin's y.
				if( getICParent().isShowPrevNextBtn() )
				{
					if( 
						(getICParent().getSignPadIconPos() == 4 && getICParent().getSignPadPrevNextIconPos() == 4)
						||
						(getICParent().getSignPadIconPos() == 4 && getICParent().getSignPadPrevNextIconPos() == 8)
					)
					{
						signBottomWidth += OZStorage.m_SignPadPrevNexticonMargin.x;
					}
				}
	        	
				float signViewWidth = signBottomWidth > getICParent().getGroupRect().width() ? signBottomWidth : getICParent().getGroupRect().width();
				
				RelativeLayout signBottomLayout = new RelativeLayout(getContext()); 
				// Box centred on the group with its top edge on the group's bottom edge. Example:
				// centre (200,300), group 150x100, width 200 gives x 100 and y 300+50 = 350.
				signBottomLayout.setLayoutParams(
						new AbsoluteLayout.LayoutParams( (int)signViewWidth, signBottomHeight,
								(int)(getICParent().getGroupRect().centerX() - signViewWidth/2.0f),
								(int)(getICParent().getGroupRect().centerY() + getICParent().getGroupRect().height()/2.0f) ));
				
				absolu.addView(signBottomLayout);
				
				// bottom button layout
				signBottomLayout.addView(getICParent().linearLayoutSignBottom);

				signBottomLayout.setGravity(Gravity.TOP);

				baseLayout.addView(absolu);
	        }
		
	        // Left mode (prev/next enabled and code 5 to 8). Prev and next both go into
	        // prevLayout, so prev must run first. Then init creates confirmLayout, which confirm
	        // may join.
	        if( getICParent().isEnablePrevNext() && prevNextBtnLeftPos() )
	        {
	        	this.setPrevButtonLayout();
	        	this.setNextButtonLayout();
	        	
	            // tooltip layout 추가
		        if( ( getICParent().getSignPadIconPos() != 3 ||
		        		( getICParent().getSignPadIconPos() == 3 && getICParent().getSignPadPrevNextIconPos() == 7 ) ) &&
		        		getICParent().hasTooltip() )
		        {
		        	// prev/next 버튼이 보이지 않으면 tooltip 높이를 사용
		        	int toolTipTextLayoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;
		        	if( !getICParent().isShowPrevNextBtn() )
		        	{
		    			toolTipTextLayoutHeight = getICParent().getTooltipHeight();
		        	}
					getICParent().linearLayoutSignTop.addView(getICParent().OZTooltipTextLayout, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, toolTipTextLayoutHeight, Gravity.CENTER ));	        		        	
				}
		        setInitButtonLayout(showEraseButton);
		        setConfirmButtonLayout();
	        }
	        else
	        {
	        	// Default mode order is prev, tooltip, init, confirm, next. Confirm must run
	        	// before next because, when both groups share a viewer strip (codes 1/1 or 2/2),
	        	// next joins the confirmLayout that confirm created; in that case init reuses
	        	// prevLayout.
	        	setPrevButtonLayout();
	        	
	        	if ( getICParent().getSignPadIconPos() != 3 && getICParent().hasTooltip() )
	        	{
	            	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, getICParent().isShowPrevNextBtn() ? ViewGroup.LayoutParams.MATCH_PARENT : getICParent().getTooltipHeight(), Gravity.CENTER );
	                
	            	getICParent().linearLayoutSignTop.addView( getICParent().OZTooltipTextLayout, layoutParams );
	        	}
	        	
	        	setInitButtonLayout(showEraseButton);
	        	setConfirmButtonLayout();
	            setNextButtonLayout();
	        }
		}
        // Once the strips exist, the parent fills the tooltip. Without a tooltip, the top tooltip
        // layout, if one was built, is hidden so it takes no room.
        if (getICParent().hasTooltip() )
        {
            getICParent().setTooltipTextLayout();
        }
		else if( getICParent().OZTooltipTextLayout_Top != null )
		{
			getICParent().OZTooltipTextLayout_Top.setVisibility(View.GONE);
		}
	}


	@Override
	protected void initBaseLayout( FrameLayout baseLayout) {
		// Width fills the parent and height wraps the strips added later.
		baseLayout.setLayoutParams(new FrameLayout.LayoutParams( 
    			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT) );
	}

	// 위치 값: 1 viewer top, 2 viewer bottom, 3 sign top, 4 sign bottom, 5~8 은 각각 prev/next 버튼 왼쪽 배치
	public boolean hasTopLayout() {
		return ( getICParent().getSignPadIconPos() == 1 ||
				 getICParent().getSignPadPrevNextIconPos() == 1 ||
				 getICParent().getSignPadPrevNextIconPos() == 5 );
	}

	public boolean hasBottomLayout() {
		return ( getICParent().getSignPadIconPos() == 2 ||
				 getICParent().getSignPadPrevNextIconPos() == 2 ||
				 getICParent().getSignPadPrevNextIconPos() == 6 );
	}

	public boolean hasSignTopLayout() {
		// Also true with a tooltip but no buttons above the sign, because the tooltip lives in the
		// sign-top stack.
		return ( getICParent().getSignPadIconPos() == 3 ||
				 getICParent().getSignPadPrevNextIconPos() == 3 ||
				 getICParent().getSignPadPrevNextIconPos() == 7 ||
				 getICParent().hasTooltip() );
	}

	public boolean hasSignBottomLayout() {
		return ( getICParent().getSignPadIconPos() == 4 ||
				 getICParent().getSignPadPrevNextIconPos() == 4 ||
				 getICParent().getSignPadPrevNextIconPos() == 8 );
	}

	public boolean prevNextBtnLeftPos() {
        // 버튼이 좌측에 위치해 있으면
        return (getICParent().getSignPadPrevNextIconPos() == 5) ||
        		(getICParent().getSignPadPrevNextIconPos() == 6) ||
        		(getICParent().getSignPadPrevNextIconPos() == 7) ||
        		(getICParent().getSignPadPrevNextIconPos() == 8);
	}
	
	/**
	 * Places the next button. In left mode it joins prevLayout beside prev; when the icons share a
	 * viewer strip with prev/next it joins confirmLayout; otherwise it gets its own nextLayout. A
	 * hidden next button is still added, only with GONE visibility.
	 */
	void setNextButtonLayout()
	{
		getICParent().OZSignPadNextButton = getICParent().getNextButton();
		if( !getICParent().isShowPrevNextBtn() )
		{
			getICParent().OZSignPadNextButton.setVisibility(View.GONE);
		}

		LinearLayout tempLayout ;
		
		boolean createLayout = false;
		if (getICParent().isEnablePrevNext() && prevNextBtnLeftPos() )
		{
			tempLayout = this.prevLayout ;
		}
		else
		{
			if( isSignViewerTopOrBottomAndPrevNext() || isSignViewerTopOrBottomAndPrevNextLeft() )
				tempLayout = confirmLayout;
			else 
			{		
				tempLayout = new LinearLayout(getContext());
				nextLayout = tempLayout;
				createLayout = true;
			}
		}
		addButtonAndMargin( tempLayout, getICParent().OZSignPadNextButton );
		
		// Only a newly made container needs gravity, weight and registration with the parent; a
		// shared one was set up by the method that created it. Codes outside 1 to 4 leave the
		// default gravity.
		if( createLayout )
		{
			switch(getICParent().getSignPadPrevNextIconPos())
			{
			case 1:
			{
				tempLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
			}
			break;
			case 2:
			case 3:
			{
				tempLayout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			}
			break;
			case 4:
			{
				tempLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
			}
			break;
			}
			
			// Each strip made here has weight 0.5, so strips that wrap their content split the
			// row's leftover width between them.
			tempLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
			getICParent().linearLayoutPreNextSetting(tempLayout);
		}
	}

	/**
	 * Places the confirm button and, when it gets a new container, positions that container by the
	 * icon code, or in left mode by the prev/next code.
	 */
	void setConfirmButtonLayout()
	{
		getICParent().OZSignPadConfirmButton = getICParent().getCompleteButton_signpadZoom();
		boolean isPreNext = getICParent().isEnablePrevNext() && prevNextBtnLeftPos();
		LinearLayout tempLayout ;
		boolean createLayout = false;
		boolean signTopOrBottomLeft = false;
		int directionPos = 0;
		
		// Outside left mode, confirm always gets a fresh confirmLayout, which setNextButtonLayout
		// may join afterwards.
		if (!isPreNext)
		{
			this.confirmLayout = new LinearLayout(getContext());
			tempLayout = this.confirmLayout ;
			directionPos = 1 ;
			createLayout = true;
		}
		else 
		{
			// Left mode with icons and prev/next in the same viewer strip (5 with 1, 6 with 2):
			// confirm joins the confirmLayout that setInitButtonLayout made, and directionPos 0
			// skips positioning because that layout is already positioned.
			if( isSignViewerTopOrBottomAndPrevNextLeft() )
			{
				tempLayout = this.confirmLayout ;
				directionPos = 0 ;
			}
			else 
			{
				// Other left-mode cases give confirm its own strip, stored as nextLayout; for the
				// sign-top/bottom pairs (7 with 3, 8 with 4) the strip gets no weight.
				nextLayout = new LinearLayout(getContext());
				tempLayout = nextLayout ;
				createLayout = true;
				signTopOrBottomLeft = isSignSignTopOrBottomAndPrevNextLeft();
				directionPos= 1 ;
			}
		}
		addButtonAndMargin( tempLayout, getICParent().OZSignPadConfirmButton );
		// 새로 만든 layout 의 위치 설정
		if(directionPos != 0)
		{
			int gravity = Gravity.LEFT | Gravity.TOP;
			if (!isPreNext)
			{
				// Gravity by icon code: 1 right-top, 2 right-bottom, 3 left-bottom, 4 keeps
				// left-top, and any other code 0 (no gravity).
				switch(getICParent().getSignPadIconPos())
				{
				case 1:
				{
					gravity = Gravity.RIGHT | Gravity.TOP;
				}
				break;
				case 2:
				{
					gravity = Gravity.RIGHT | Gravity.BOTTOM;
				}
				break;
				case 3:
				{
					gravity = Gravity.LEFT | Gravity.BOTTOM;
				}
				break;
				case 4:
				break;
				default:
				{
					gravity = 0;
				}
				break;
				}
			}
			else
			{
				// Gravity by prev/next code: 5 right-top unless icons are at 3 or 4, and 7
				// right-bottom unless icons are at 4 (then left-bottom). Code 8 is right-top
				// unless icons are at 3, and other codes are right-bottom unless icons are at 3 or
				// 4 (then left-bottom). The cases that set nothing keep left-top.
				switch(getICParent().getSignPadPrevNextIconPos())
				{
				case 5:
				{
					if( getICParent().getSignPadIconPos() != 3 && getICParent().getSignPadIconPos() != 4 )
					{
						gravity = Gravity.RIGHT | Gravity.TOP;
					}
				}
				break;
				case 7:
				{
					if( getICParent().getSignPadIconPos() != 4 )
					{
						if( isSignViewerTopOrBottomAndPrevNextLeft() )
						{
							this.confirmLayout.addView(tempLayout);
						}
						gravity = Gravity.RIGHT | Gravity.BOTTOM;
					}
					else
					{
						gravity = Gravity.LEFT | Gravity.BOTTOM;
					}
				}
				break;
				case 8:
				{
					if( getICParent().getSignPadIconPos() != 3 )
					{
						if( isSignViewerTopOrBottomAndPrevNextLeft() )
						{
							this.confirmLayout.addView(tempLayout);
						}
						gravity = Gravity.RIGHT | Gravity.TOP;
					}
				}
				break;
				default:
				{
					if( getICParent().getSignPadIconPos() != 3 && getICParent().getSignPadIconPos() != 4 )
					{
						gravity = Gravity.RIGHT | Gravity.BOTTOM;
					}
					else
					{
						gravity = Gravity.LEFT | Gravity.BOTTOM;
					}
				}
				break;
				}
			}
			tempLayout.setGravity(gravity);
			
			if( createLayout )
			{
				tempLayout.setLayoutParams(signTopOrBottomLeft
						? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
						: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
				getICParent().linearLayoutSetting(tempLayout);
			}
		}
	}
	
	/**
	 * Always creates a new prevLayout, so each call replaces the container that
	 * setNextButtonLayout and setInitButtonLayout may reuse. Gravity is always left, at the top
	 * for codes 1, 4, 5 and 8 and at the bottom for every other code.
	 */
	void setPrevButtonLayout()
	{
		getICParent().OZSignPadPrevButton = getICParent().getPrevButton();
		if( !getICParent().isShowPrevNextBtn() )
		{
			getICParent().OZSignPadPrevButton.setVisibility(View.GONE);
		}
		LinearLayout tempLayout = new LinearLayout(getContext());
		this.prevLayout = tempLayout;
		switch(getICParent().getSignPadPrevNextIconPos())
		{
		case 1:
		case 4:
		case 5:
		case 8:
		{
			tempLayout.setGravity(Gravity.LEFT | Gravity.TOP);
		}
		break;
		default:
		{
			tempLayout.setGravity(Gravity.LEFT | Gravity.BOTTOM);			
		}
		break;
		}

		// _tooltipTextView_top is set only when the sign-top strip was built earlier in
		// addOtherLayout; otherwise this step is skipped.
		if( _tooltipTextView_top != null )
		{
			// tooltip 글자 크기
			_tooltipTextView_top.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getICParent().getOZInputComponentTitleTextSize());
		}

		tempLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		this.addButtonAndMargin( tempLayout, getICParent().OZSignPadPrevButton );

		
		getICParent().linearLayoutPreNextSetting(tempLayout);
	}
	
	/**
	 * Frames each button with two padding_5-wide margin views, one on each side.
	 */
	private void addButtonAndMargin( LinearLayout parentLayout, OZButton button )
	{
		parentLayout.addView(this.getMarginView());
		getICParent().addViewbutton( parentLayout, button );
		parentLayout.addView(this.getMarginView());		
	}

	/**
	 * Places the init button. In left mode init opens a new confirmLayout, which
	 * setConfirmButtonLayout joins in the shared viewer case. If the icons share a viewer strip
	 * with prev/next, init joins prevLayout without positioning. Otherwise it gets its own
	 * initLayout.
	 */
	void setInitButtonLayout(boolean showEraseButton)
	{
		getICParent().OZSignPadInitButton = getICParent().getInitButton_signpadZoom();
		boolean isPreNext = getICParent().isEnablePrevNext() && prevNextBtnLeftPos();
		LinearLayout tempLayout ;
		boolean createLayout = false;
		int directionPos = 0;
		if (isPreNext)
		{
			this.confirmLayout = new LinearLayout(getContext());
			tempLayout = this.confirmLayout ;
			directionPos = 1;
		
			createLayout = true;
		}
		else 
		{
			if( this.isSignViewerTopOrBottomAndPrevNext() || this.isSignViewerTopOrBottomAndPrevNextLeft() )
			{
				tempLayout = this.prevLayout ;
				directionPos = 0;
			}
			else 
			{
				initLayout = new LinearLayout(getContext());
				tempLayout = initLayout ;
				directionPos = 1;
				createLayout = true;
			}
		}
		this.addButtonAndMargin( tempLayout, getICParent().OZSignPadInitButton );

		// The erase group goes into the same container, right after the init button and its
		// margins.
		if( showEraseButton )
		{
			this.setEraseGroupLayout(tempLayout);
		}	
		
		if(directionPos != 0)
		{
			// Gravity by icon code: 1 and 2 sit on the left of their strip, or on the right when
			// prev/next are on the left of the same viewer strip. Code 3 is right-bottom and 4 is
			// right-top; other codes keep the default gravity.
			switch(getICParent().getSignPadIconPos())
			{
			case 1:
			{
				if ( isPreNext && this.isSignViewerTopOrBottomAndPrevNextLeft() )
				{
					tempLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
				}
				else
				{
					tempLayout.setGravity(Gravity.LEFT | Gravity.TOP);
				}
			}
			break;
			case 2:
			{
				if ( isPreNext && this.isSignViewerTopOrBottomAndPrevNextLeft() )
				{
					tempLayout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
				}
				else
				{
					tempLayout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
				}
			}
			break;
			case 3:
			{
				tempLayout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			}
			break;
			case 4:
			{
				tempLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
			}
			break;
			}
	
			if( createLayout )
			{
				tempLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
				getICParent().linearLayoutSetting(tempLayout);
			}
		}
	}

	/**
	 * Gives the erase group a margin view as its dummy at index 1, adds the group to the
	 * container, then calls forceUpdate once it is attached.
	 */
	void setEraseGroupLayout(ViewGroup containerLayout)
	{
		OZSignPadEraseGroupVIew eraseGroupView = getICParent().getEraseGroup();
		eraseGroupView.setDummyView(1, this.getMarginView());
		
		containerLayout.addView(eraseGroupView);
		eraseGroupView.forceUpdate();
	}

	/**
	 * Returns a new view on each call, because one view can have only one parent and every button
	 * uses two margins.
	 */
	private TextView getMarginView()
	{
		TextView view = new TextView(getContext());
		view.setLayoutParams( new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
    	return view;
	}
	
	/**
	 * True for the sign-top/bottom left pairs: prev/next 7 with icons 3, or prev/next 8 with icons
	 * 4.
	 */
	public boolean isSignSignTopOrBottomAndPrevNextLeft()
	{
		return ( (getICParent().getSignPadPrevNextIconPos() == 7)&&(getICParent().getSignPadIconPos() == 3) ) 
                 || ((getICParent().getSignPadPrevNextIconPos() == 8)&&(getICParent().getSignPadIconPos() == 4));		
	}
	
	/**
	 * True when icons and prev/next share a viewer strip: both codes 1 or both codes 2.
	 */
	public boolean isSignViewerTopOrBottomAndPrevNext()
	{
		return ( (getICParent().getSignPadPrevNextIconPos() == 1)&&(getICParent().getSignPadIconPos() == 1) )
				|| ((getICParent().getSignPadPrevNextIconPos() == 2)&&(getICParent().getSignPadIconPos() == 2)) ;		
	}

	/**
	 * The left-placed form of the viewer pairing: prev/next 5 with icons 1, or prev/next 6 with
	 * icons 2.
	 */
	public boolean isSignViewerTopOrBottomAndPrevNextLeft()
	{
		return ( (getICParent().getSignPadPrevNextIconPos() == 5)&&(getICParent().getSignPadIconPos() == 1) ) 
               || ((getICParent().getSignPadPrevNextIconPos() == 6)&&(getICParent().getSignPadIconPos() == 2)) ;		
	}
}
