/*
 * Draws a title bar with a left button or logo, a centre title and up to two right buttons,
 * inflated from top_title_view. The full setTitle overload applies the colour scheme first and
 * then the left, centre and right parts, because the icon and font colours depend on the current
 * TITLE_TYPE. Each button's click behaviour comes from listener fields that default to finishing
 * or navigating the hosting activity, which must be a BaseActivity for the home and login-menu
 * actions. The set...ClickEvent methods replace those fields, but a button keeps whichever
 * listener it was given when the title was last set.
 */
package kr.co.cu.onbank.view.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.utils.StringUtil;

public class TopTitleView extends RelativeLayout {
    private static final String TAG = TopTitleView.class.getSimpleName();

    Context mContext;
    View mRootView;

    ImageButton mBtnLeft;
    ImageView mImgLeft;
    ImageButton mBtnRight;
    ImageButton mBtnBig;

    TextView mTitle;

    /**
     * Decides background, font and icon colours; read by setTitleText and the button setters, so
     * it must be set before they run.
     */
    TITLE_TYPE mTitleType = TITLE_TYPE.DEFAULT;

    /**
     * DEFAULT uses a white background with dark text and dark icons; BLUE uses COLOR_BLUE with
     * white text and the _w icons.
     */
    static int COLOR_DEFAULT = Color.WHITE;
    static int COLOR_BLUE = 0xFF507AFF;

    static int COLOR_FONT_DEFAULT = 0xFF222222;
    static int COLOR_FONT_BLUE = Color.WHITE;

    public TopTitleView(Context context) {
        super(context);
        init(context, null);
    }

    public TopTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TopTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        mContext = context;

        mRootView = View.inflate(context, R.layout.top_title_view, null);
        addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBtnLeft = mRootView.findViewById(R.id.btnLeft);
        mImgLeft = mRootView.findViewById(R.id.imgLeft);
        mBtnRight = mRootView.findViewById(R.id.btnRight);
        mBtnBig = mRootView.findViewById(R.id.btnBig);
        mTitle = mRootView.findViewById(R.id.textTopTitle);

    }

    public void setTitle(TopTitleView.LEFT_TYPE leftType, CENTER_TYPE centerType, RIGHT_TYPE rightType) {
        setTitle(TITLE_TYPE.DEFAULT, leftType, centerType, rightType, null);
    }

    public void setTitle(TopTitleView.LEFT_TYPE leftType, CENTER_TYPE centerType, RIGHT_TYPE rightType, String titleStr) {
        setTitle(TITLE_TYPE.DEFAULT, leftType, centerType, rightType, titleStr);
    }


    public void setTitle(TITLE_TYPE type, LEFT_TYPE leftType, CENTER_TYPE centerType, RIGHT_TYPE rightType) {
        setTitle(type, leftType, centerType, rightType, null);
    }

    /**
     * setType must run first so that the back and home icons chosen in setBtnLeft and setBtnRight
     * match the colour scheme.
     */
    public void setTitle(TITLE_TYPE type, LEFT_TYPE leftType, CENTER_TYPE centerType, RIGHT_TYPE rightType, String titleStr) {

        setType(type);
        setBtnLeft(leftType);
        setTitle(centerType);
        setBtnRight(rightType);

        // Text is applied only for a non-empty string with CENTER_TYPE.TEXT; otherwise any
        // previous title text stays in place.
        if (!StringUtil.isEmpty(titleStr) && centerType == CENTER_TYPE.TEXT) {
            setTitleText(titleStr);
        }
    }

    public void setType(TITLE_TYPE type) {
        mTitleType = type;
        if (mTitleType == TITLE_TYPE.DEFAULT) {
            setBackgroundColor(COLOR_DEFAULT);
        } else {
            setBackgroundColor(COLOR_BLUE);
        }
    }

    /**
     * Shows the title and picks the font colour from mTitleType, so calling it after setType keeps
     * text and background matched.
     */
    public void setTitleText(String title) {
        if (mTitle != null) {
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(title);
            if (mTitleType == TITLE_TYPE.DEFAULT) {
                mTitle.setTextColor(COLOR_FONT_DEFAULT);
            } else {
                mTitle.setTextColor(COLOR_FONT_BLUE);
            }

        }
    }

    /**
     * NONE hides the left button. HOME shows the logo on the button. HOMEIMG hides the button
     * again and shows the logo in the separate image view. BACK picks the dark or white arrow and
     * attaches the back listener.
     */
    void setBtnLeft(LEFT_TYPE type) {

        if (mBtnLeft != null) {
            if (type == LEFT_TYPE.NONE) {
                mBtnLeft.setVisibility(GONE);
            } else {
                mBtnLeft.setVisibility(VISIBLE);

                if (type == LEFT_TYPE.HOME) {
                    mBtnLeft.setImageResource(R.drawable.logo);
                } else if (type == LEFT_TYPE.HOMEIMG) {
                    mBtnLeft.setVisibility(GONE);
                    mImgLeft.setVisibility(VISIBLE);
                    mImgLeft.setImageResource(R.drawable.logo);
                } else if (type == LEFT_TYPE.BACK) {
                    if (mTitleType == TITLE_TYPE.DEFAULT) {
                        mBtnLeft.setImageResource(R.drawable.back);
                    } else {
                        mBtnLeft.setImageResource(R.drawable.back_w);
                    }
                    // The listener's current value is attached here, so setBackClickEvent must be
                    // called before this runs to take effect.
                    mBtnLeft.setOnClickListener(mBackBtnClickListener);
                }
            }
        }

    }

    /**
     * NONE hides both right buttons; every other type shows the right button and, for the two
     * BIG_SIZE types, also shows the font-size button beside it. Listeners are attached from the
     * fields as they are at this call.
     */
    void setBtnRight(RIGHT_TYPE type) {
        if (mBtnRight != null) {
            if (type == RIGHT_TYPE.NONE) {
                mBtnRight.setVisibility(GONE);
                mBtnBig.setVisibility(GONE);
            } else {
                mBtnRight.setVisibility(VISIBLE);
                if (type == RIGHT_TYPE.MENU) {
                    mBtnRight.setImageResource(R.drawable.login_menu);
                    mBtnRight.setAdjustViewBounds(true);
                    mBtnRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Pixel limits that take effect because adjustViewBounds is on, keeping the
                    // menu icon within 70 x 65 while FIT_CENTER preserves its aspect ratio.
                    mBtnRight.setMaxHeight(65);
                    mBtnRight.setMaxWidth(70);
                    mBtnRight.setOnClickListener(mLoginMenuBtnClickListener);
                } else if (type == RIGHT_TYPE.HOME) {
                    if (mTitleType == TITLE_TYPE.DEFAULT) {
                        mBtnRight.setImageResource(R.drawable.home);
                    } else {
                        mBtnRight.setImageResource(R.drawable.home_w);
                    }
                    mBtnRight.setOnClickListener(mHomeBtnClickListener);
                } else if (type == RIGHT_TYPE.CLOSE) {
                    mBtnRight.setImageResource(R.drawable.close);
                    mBtnRight.setOnClickListener(mCloseBtnClickListener);
                } else if (type == RIGHT_TYPE.BIG_SIZE_AND_HOME) {
                    mBtnBig.setVisibility(VISIBLE);
                    mBtnBig.setImageResource(R.drawable.fontsize);
                    mBtnBig.setOnClickListener(mBigBtnClickListener);

                    if (mTitleType == TITLE_TYPE.DEFAULT) {
                        mBtnRight.setImageResource(R.drawable.home);
                    } else {
                        mBtnRight.setImageResource(R.drawable.home_w);
                    }
                    mBtnRight.setOnClickListener(mHomeBtnClickListener);
                } else if (type == RIGHT_TYPE.BIG_SIZE_AND_CLOSE) {
                    mBtnBig.setVisibility(VISIBLE);
                    mBtnBig.setImageResource(R.drawable.fontsize);
                    mBtnBig.setOnClickListener(mBigBtnClickListener);
                    mBtnRight.setImageResource(R.drawable.close);
                    mBtnRight.setOnClickListener(mCloseBtnClickListener);
                }
            }
        }
    }

    void setTitle(CENTER_TYPE type) {
        if (mTitle != null) {
            if (type == CENTER_TYPE.NONE) {
                mTitle.setVisibility(GONE);
            } else {
                mTitle.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Opens the main screen through BaseActivity.goMain and then finishes the current activity;
     * the cast fails unless the view's context is a BaseActivity.
     */
    OnClickListener mHomeBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mContext != null) {
                ((BaseActivity)mContext).goMain();
                ((Activity)mContext).finish();
            }
        }
    };

    /**
     * Sets RESULT_OK and finishes the activity, then opens the not-logged-in menu page in a web
     * view.
     */
    OnClickListener mLoginMenuBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mContext != null) {
                ((BaseActivity)mContext).setResult(Activity.RESULT_OK);
                ((BaseActivity)mContext).finish();
                ((BaseActivity)mContext).goWebView(DefineType.MovePage.NOT_LOGIN_MENU.getPage());
            }
        }
    };

    OnClickListener mBackBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mContext != null) {
                ((Activity)mContext).finish();
            }
        }
    };

    OnClickListener mMenuBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mContext != null) {
                Toast.makeText(mContext,"Menu Click", Toast.LENGTH_SHORT).show();
            }
        }
    };

    OnClickListener mCloseBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mContext != null) {
                ((Activity)mContext).finish();
            }
        }
    };

    private OnClickListener mBigBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mContext != null) {
                Toast.makeText(mContext,"Big Click", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * These setters only replace the fields; buttons already configured by setTitle keep their old
     * listener until setTitle runs again.
     */
    public void setHomeClickEvent(View.OnClickListener event) {
        mHomeBtnClickListener = event;
    }
    public void setBackClickEvent(View.OnClickListener event) {
        mBackBtnClickListener = event;
    }
    public void setMenuClickEvent(View.OnClickListener event) {
        // The same listener replaces both menu fields; the login-menu field is the one attached to
        // the MENU right button.
        mMenuBtnClickListener = event;
        mLoginMenuBtnClickListener = event;
    }
    public void setCloseClickEvent(View.OnClickListener event) {
        mCloseBtnClickListener = event;
    }
    public void setBigClickEvent(View.OnClickListener event) {
        mBigBtnClickListener = event;
    }



    /**
     * LEFT_TYPE and RIGHT_TYPE choose which buttons appear and what they do, CENTER_TYPE toggles
     * the title text, and TITLE_TYPE selects the colour scheme.
     */
    public enum LEFT_TYPE {HOMEIMG, HOME, BACK, NONE};
    public enum CENTER_TYPE {TEXT,NONE};
    public enum RIGHT_TYPE {HOME, CLOSE, BIG_SIZE_AND_HOME, BIG_SIZE_AND_CLOSE,MENU, NONE};

    public enum TITLE_TYPE {DEFAULT, BLUE}
}
