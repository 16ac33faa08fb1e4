package com.lormeno.mobileapp.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * The ButtonComponent extends the TextComponent class and is used for all interactive buttons.
 */
public class ButtonComponent extends TextComponent
{
	// The fraction to be used when altering background color to darker value,
	// used for button highlighting.
	public static final double FRACTION = 0.25;
	// Overlay color used while the button is disabled.
	public static final int BUTTON_DISABLED_COLOR = 0x5AABABAB;
	// The overlay used to color views during press state
	protected View mOverlayView;

	// True if button is enabled, False otherwise.
	protected boolean mEnabled = true;

	/**
	 * Class constructor.
	 * 
	 * @param context The application context
	 * @param attrs The collection of attributes associated with the View
	 */
	public ButtonComponent(Context context, AttributeSet attrs)
	{
		// Each constructor only delegates; the touch feedback is installed by init(), not here.
		super(context, attrs);
	}

	/**
	 * Class constructor.
	 * 
	 * @param context The application context
	 */
	public ButtonComponent(Context context, int themePosX, int themePosY, int themeWidth, int themeHeight)
	{
		super(context, themePosX, themePosY, themeWidth, themeHeight);
	}

	/**
	 * Class constructor.
	 * 
	 * @param context The application context
	 * @param attrs The collection of attributes associated with the View
	 * @param defStyle The default style to apply to this view
	 */
	public ButtonComponent(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ButtonComponent(Context context, String dataType)
	{
		super(context, dataType);
	}

	public ButtonComponent(Context context, String dataType, String mboid, int width,
			int height)
	{
		super(context, dataType, mboid, width, height);
	}

	/**
	 * Initializes the View properties necessary to display the View Component .
	 */
	@Override
	protected void initializeComponent()
	{
		if(DebugLog.isInDebugMode())
			DebugLog.v("+++", "initializeComponent()", "---");

		// The parent builds its children first, so the overlay added below ends up on top of them.
		super.initializeComponent();

		// The overlay is created once; later calls only refresh its padding and colour.
		if(mOverlayView == null)
		{
			mOverlayView = new View(mContext);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			addView(mOverlayView, params);
			bringChildToFront(mOverlayView);
		}

		// Padding is reapplied on every call, so padding changes take effect when the component is
		// reinitialized.
		mOverlayView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);

		resetButtonOverlay();
	}

	/**
	 * Initializes the variable need to display view component.
	 */
	@Override
	protected void init()
	{
		// This also turns on the press feedback for every new button.
		bForceHeightWidth = true;
		this.setupOnTouchListener(true);
	}

	/**
	 * Override to perform specific clear actions here.
	 */
	@Override
	public void clear()
	{

	}

	private void resetButtonOverlay()
	{
		// Make the overlay fully transparent.
		mOverlayView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
	}

	private void setupOnTouchListener(boolean enable)
	{
		if(enable)
		{
			this.setOnTouchListener(new OnTouchListener()
			{
				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent ev)
				{
					final int action = ev.getAction();
					switch(action)
					{
						// Press, move and hover events show the pressed colour. Any other action,
						// such as lifting or cancelling, restores the normal background.
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:
						case MotionEvent.ACTION_HOVER_MOVE:
						case MotionEvent.ACTION_HOVER_ENTER:
						case MotionEvent.ACTION_HOVER_EXIT:
							// A selected colour of 0 means none was configured. In that case the
							// normal background is shaded by FRACTION.
							if(mBackgroundColorSelected != 0)
								setupBackground(mBackgroundColorSelected);
							else
							{
								setupBackground(ComponentUtilities.changeColor(mBackgroundColor, FRACTION, false));
							}
							break;
						default:
							setupBackground(mBackgroundColor);
							break;
					}

					// Returning false leaves the event unconsumed, so click handling still runs
					// after the colour change.
					return false;
				}
			});
		}
		else
			this.setOnTouchListener(null);
	}

	/**
	 * This method is used to set the text gravity of the view component.
	 */
	@Override
	protected void setTextGravity()
	{
		if(DebugLog.isInDebugMode())
			DebugLog.v("+++", "setTextGravity()", "---");

		if(mTextView != null)
		{
			mTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, true));
		}
	}

	/**
	 * Updates the content data for this view component.
	 * 
	 * @param value The data used for this view component.
	 */
	@Override
	protected void updateComponentData(Object value)
	{
		if(DebugLog.isInDebugMode())
			DebugLog.v("+++", "updateComponentData()", value, "---");

		if(mTextView == null)
			initializeComponent();

		// A non-String value that is not config data, including null, leaves the label empty.
		String text = "";
		if(value instanceof String)
			setText((String)value);
		else
		{
			if(value instanceof ConfigJsonBaseData)
				text = getTextFromConfig((ConfigJsonBaseData)value);

			mTextView.setText(text);
		}
	}

	protected String getTextFromConfig(ConfigJsonBaseData data)
	{
		String text = data.mDisplayText;
		// The placeholder is shown but never stored as mContentValue. Only real display text is
		// recorded.
		if(TextUtils.isEmpty(text))
			text = data.mPlaceholderText;
		else
			mContentValue = data.mDisplayText;

		return text;
	}

	/**
	 * This method always stretches the image used for the button.
	 * 
	 * @param stretch Ignored; the image is always stretched.
	 */
	@Override
	protected void setStretchImage(boolean stretch)
	{
		ComponentUtilities.stretchImage(mImageView, true);
	}

	@Override
	protected String getDisplayTextFromData(ConfigJsonBaseData data)
	{
		String text = super.getDisplayTextFromData(data);
		// Falls back to the label when the parent yields null or an empty string.
		if(TextUtils.isEmpty(text))
			text = data.mLabel;

		return text;
	}

	@Override
	public void setComponentWidth(int width)
	{
		super.setComponentWidth(width);
		// The image's minimum size tracks the component size, so the image fills the button.
		if(mImageView != null)
			mImageView.setMinimumWidth(width);
	}

	@Override
	public void setComponentHeight(int height)
	{
		super.setComponentHeight(height);
		if(mImageView != null)
			mImageView.setMinimumHeight(height);
	}

	@Override
	public void setButtonSelected(boolean selected)
	{
		if(selected)
		{
			setupBackground(mBackgroundColorSelected);
			mTextView.setTextColor(mTextSelectedColor);
		}
		else
		{
			setupBackground(mBackgroundColor);
			mTextView.setTextColor(mTextColor);
		}

		setSelected(selected);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		if(DebugLog.isInDebugMode())
			DebugLog.v("+++", "setEnabled()", enabled, "---");

		// mEnabled is the only state isEnabled() reports. The View's own enabled flag is not
		// changed.
		mEnabled = enabled;
		// Disabling removes the touch listener, so a disabled button shows no press colour.
		setupOnTouchListener(mEnabled);

		if(enabled)
		{
			resetButtonOverlay();
			resetOnClickListener();
		}
		else
		{
			// mOverlayView must already exist, so initializeComponent() has to run before this.
			mOverlayView.setBackgroundColor(BUTTON_DISABLED_COLOR);
			removeOnClickListener();
		}
	}

	@Override
	public boolean isEnabled()
	{
		return mEnabled;
	}
}
