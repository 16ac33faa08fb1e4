package com.lormeno.mobileapp.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * The base of every view component: a FrameLayout placed by a view at its config's position.
 */
public abstract class Component extends FrameLayout implements ComponentInterface
{
    public enum TextAlignment
    {
        left, center, right
    }

    protected Context mContext;
    protected int mHorizontalPadding;
    protected int mVerticalPadding;
    // True when the component keeps the size it was given instead of growing with its content.
    protected boolean mFixedSize;
    protected boolean mTextBold;
    protected boolean mTextItalic;
    protected TextAlignment mTextAlignment = TextAlignment.left;
    protected String mTextColorHex;
    protected double mThemePositionY;
    protected double mThemeHeight;
    // Config sizes are scaled by this factor to pixels.
    protected double mScale = 1;
    protected ConfigJsonBaseData mConfigData;

    public Component(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup(context);
    }

    public Component(Context context, int themePosX, int themePosY, int themeWidth, int themeHeight)
    {
        super(context);
        mThemePositionY = themePosY;
        mThemeHeight = themeHeight;
        setup(context);
    }

    public Component(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setup(context);
    }

    public Component(Context context, String dataType)
    {
        super(context);
        setup(context);
    }

    public Component(Context context, String dataType, String mboid, int width, int height)
    {
        super(context);
        mFixedSize = true;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        setup(context);
    }

    private void setup(Context context)
    {
        mContext = context;
        init();
    }

    /**
     * Takes the look of the component from its config and builds its views; a component that
     * shows no content field shows its display text.
     *
     * @param scale The factor from config sizes to pixels.
     */
    public void setConfigData(ConfigJsonBaseData data, double scale)
    {
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "setConfigData()", data, scale, "---");

        mConfigData = data;
        mScale = scale;
        mTextColorHex = data.mTextColor;
        mTextBold = data.mBold;
        mTextItalic = data.mItalic;
        for(TextAlignment alignment : TextAlignment.values())
        {
            if(alignment.name().equalsIgnoreCase(data.mAlignment))
                mTextAlignment = alignment;
        }
        initializeComponent();

        if(!AppUtility.isValidString(data.mField))
            updateComponentData(getDisplayTextFromData(data));
    }

    /**
     * Shows the value of the component's content field; null clears it.
     */
    public void setContentValue(String value)
    {
        if(value == null)
            clear();
        else
            updateComponentData(value);
    }

    /**
     * A child that fills the component also fills its minimum height: FrameLayout stretches a
     * single filling child only to the child's own height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for(int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if(child.getLayoutParams().height == LayoutParams.MATCH_PARENT && child.getMeasuredHeight() < height)
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public ConfigJsonBaseData getConfigData()
    {
        return mConfigData;
    }

    @Override
    public double getThemePositionY()
    {
        return mThemePositionY;
    }

    protected abstract void initializeComponent();

    protected abstract void updateComponentData(Object value);

    /**
     * Called once by every constructor.
     */
    protected void init()
    {
    }

    public void clear()
    {
    }

    public String getText()
    {
        return null;
    }

    public String getData()
    {
        return null;
    }

    public void setWebViewListener(WebViewListener webViewListener)
    {
    }

    public void setComponentWidth(int width)
    {
        ViewGroup.LayoutParams params = getLayoutParams();
        if(params != null)
        {
            params.width = width;
            setLayoutParams(params);
        }
    }

    public void setComponentHeight(int height)
    {
        ViewGroup.LayoutParams params = getLayoutParams();
        if(params != null)
        {
            params.height = height;
            setLayoutParams(params);
        }
    }

    public void setButtonSelected(boolean selected)
    {
        setSelected(selected);
    }

    protected void setStretchImage(boolean stretch)
    {
    }

    protected void setTextGravity()
    {
    }

    /**
     * @return the display text of the config, else its placeholder text.
     */
    protected String getDisplayTextFromData(ConfigJsonBaseData data)
    {
        return AppUtility.isValidString(data.mDisplayText) ? data.mDisplayText : data.mPlaceholderText;
    }
}
