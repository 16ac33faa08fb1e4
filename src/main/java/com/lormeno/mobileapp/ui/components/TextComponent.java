/*
 * Shows a text over a background layer: a TextView stacked above an ImageView that paints a solid
 * colour. Component.setConfigData copies the style fields and then calls initializeComponent,
 * which creates both children on the first call and, on every call, applies padding, colours, text
 * size, typeface and gravity. Values arrive through updateComponentData or setText, which builds
 * the views with defaults if no config came first. The click listener is kept in a field, so taps
 * can be turned off and on again without losing it.
 */
package com.lormeno.mobileapp.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * A component that shows a text over its background.
 */
public class TextComponent extends Component
{
    protected TextView mTextView;
    // The background layer under the text.
    protected ImageView mImageView;
    /**
     * mBackgroundColor and mBackgroundColorSelected are parsed from the config; they stay 0, a
     * transparent colour, when no config is set.
     */
    protected int mBackgroundColor;
    protected int mBackgroundColorSelected;
    protected int mTextColor;
    protected int mTextSelectedColor;
    // The text last set as the component's value.
    protected String mContentValue;
    // True when the text fills the whole component instead of wrapping its height.
    protected boolean bForceHeightWidth;

    /**
     * Kept so that resetOnClickListener can attach it again after removeOnClickListener.
     */
    private OnClickListener mOnClickListener;

    public TextComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TextComponent(Context context, int themePosX, int themePosY, int themeWidth, int themeHeight)
    {
        super(context, themePosX, themePosY, themeWidth, themeHeight);
    }

    public TextComponent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TextComponent(Context context, String dataType)
    {
        super(context, dataType);
    }

    public TextComponent(Context context, String dataType, String mboid, int width, int height)
    {
        super(context, dataType, mboid, width, height);
    }

    @Override
    protected void initializeComponent()
    {
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "initializeComponent()", "---");

        // The children are added only once, so repeated calls restyle the same views instead of
        // stacking new ones.
        if(mTextView == null)
        {
            mImageView = new ImageView(mContext);
            // The image is added before the text, so FrameLayout draws it underneath.
            addView(mImageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mTextView = new TextView(mContext);
            // bForceHeightWidth takes effect only here, on the first build; changing it later does
            // not resize the text.
            addView(mTextView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    bForceHeightWidth ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
        }
        mTextView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);

        // Black is the default text colour, and the selected colour copies it unless the config
        // sets its own.
        mTextColor = AppUtility.isValidString(mTextColorHex) ? ColorUtils.parseMCDColor(mTextColorHex) : Color.BLACK;
        mTextSelectedColor = mTextColor;
        if(mConfigData != null)
        {
            mBackgroundColor = ColorUtils.parseMCDColor(mConfigData.mBgColor);
            mBackgroundColorSelected = ColorUtils.parseMCDColor(mConfigData.mBgColorSelected);
            if(AppUtility.isValidString(mConfigData.mTextSelectedColor))
                mTextSelectedColor = ColorUtils.parseMCDColor(mConfigData.mTextSelectedColor);
            // Sizes that are zero or negative keep the TextView's default size. Config sizes are
            // scaled to pixels: 14 at scale 2.0 gives 28 px.
            if(mConfigData.mTextSize > 0)
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(mConfigData.mTextSize * mScale));
        }
        mTextView.setTextColor(mTextColor);
        // The flags combine, so bold and italic together give BOLD|ITALIC, which is BOLD_ITALIC.
        mTextView.setTypeface(Typeface.defaultFromStyle((mTextBold ? Typeface.BOLD : 0) | (mTextItalic ? Typeface.ITALIC : 0)));
        // This must run after the TextView exists, because setTextGravity uses it.
        setTextGravity();
        setStretchImage(false);
        setupBackground(mBackgroundColor);
    }

    @Override
    protected void updateComponentData(Object value)
    {
        // Any value is shown as its string form, so an Integer 5 shows "5"; null clears the text.
        setText(value != null ? String.valueOf(value) : null);
    }

    public void setText(String text)
    {
        // Text set before any config builds the views with black text on a background colour of 0.
        if(mTextView == null)
            initializeComponent();

        // The raw value is kept for getData; after clear, getData gives null, while getText reads
        // the TextView.
        mContentValue = text;
        mTextView.setText(text);
    }

    @Override
    public void clear()
    {
        setText(null);
    }

    @Override
    public String getText()
    {
        return mTextView != null ? mTextView.getText().toString() : null;
    }

    @Override
    public String getData()
    {
        return mContentValue;
    }

    @Override
    protected void setTextGravity()
    {
        mTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, false));
    }

    @Override
    protected void setStretchImage(boolean stretch)
    {
        ComponentUtilities.stretchImage(mImageView, stretch);
    }

    protected void setupBackground(int color)
    {
        if(mImageView != null)
            mImageView.setImageDrawable(new ColorDrawable(color));
    }

    /**
     * The listener is kept, so removeOnClickListener() and resetOnClickListener() can take it off
     * and put it back.
     */
    @Override
    public void setOnClickListener(OnClickListener listener)
    {
        // A disabled component only stores the listener; resetOnClickListener attaches it later.
        mOnClickListener = listener;
        if(isEnabled())
            super.setOnClickListener(listener);
    }

    public void resetOnClickListener()
    {
        // setOnClickListener(null) does not make a view unclickable, so clickable is set to match
        // whether a listener exists.
        super.setOnClickListener(mOnClickListener);
        setClickable(mOnClickListener != null);
    }

    public void removeOnClickListener()
    {
        // The listener is detached without changing mOnClickListener, and clickable is cleared,
        // because removing a listener leaves a view clickable.
        super.setOnClickListener(null);
        setClickable(false);
    }
}
