package com.lormeno.mobileapp.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * This class provides the Object View used to display web based content.
 */
public class WebViewComponent extends Component
{
	protected WebView mWebView;
	private String mData;
	private int mViewHeight;
	private OnWebViewLayoutListener mLayoutListener;

	private WebViewListener mWebViewListener;

	/**
	 * Class constructor.
	 * 
	 * @param context The application context
	 * @param attrs The collection of attributes associated with the View
	 */
	public WebViewComponent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Class constructor.
	 * 
	 * @param context The application context
	 */
	public WebViewComponent(Context context, int themePosX, int themePosY, int themeWidth, int themeHeight)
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
	public WebViewComponent(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public WebViewComponent(Context context, String dataType)
	{
		super(context, dataType);
	}

	public WebViewComponent(Context context, String dataType, String mboid, int width, int height)
	{
		super(context, dataType, mboid, width, height);
	}

	/**
	 * Initializes the View properties necessary to display the View Component .
	 */
	@SuppressLint(
	{"NewApi", "SetJavaScriptEnabled"})
	@Override
	protected void initializeComponent()
	{
		if(DebugLog.isInDebugMode())
			DebugLog.v("+++", "initializeComponent()", "---");

		// Safe to call repeatedly: the WebView is created once, and settings and the client are
		// reapplied each time.
		if(mWebView == null)
		{
			mWebView = new WebView(mContext);
			addView(mWebView);
			bringChildToFront(mWebView);
		}

		mWebView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);

		final WebSettings settings = mWebView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(false);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		mWebView.setHorizontalScrollBarEnabled(false);
		// Scrolling is possible only when the component has a fixed size.
		mWebView.setVerticalScrollBarEnabled(mFixedSize);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// Applies only on API levels 14 and 15.
		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
		{
			mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			mWebView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		}

		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true below means this WebView never navigates itself. Without a
				// listener, mContext must be a SmartModuleActivity or the cast fails.
				if(mWebViewListener != null)
					mWebViewListener.onOverrideUrlLoading(url);
				else
					ModuleUtilities.launchWebview((SmartModuleActivity)mContext, url);

				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				handler.cancel(); // Refuse content with invalid SSL certificates
			}
		});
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

		if(mWebView == null)
			initializeComponent();

		// Non-String values are ignored.
		if(value instanceof String)
			loadUrl((String)value);
	}

	@Override
	public String getText()
	{
		return mData;
	}

	@Override
	public String getData()
	{
		return mData;
	}

	@Override
	public void setWebViewListener(WebViewListener webViewListener)
	{
		mWebViewListener = webViewListener;
	}

	/**
	 * Loads the web content in the WebView object.
	 * 
	 * @param url The url for the web content to be loaded.
	 */
	protected void loadUrl(String url)
	{
		// With no WebView, nothing loads and mData keeps its old value.
		if(mWebView != null)
		{
			mData = url;
			mWebView.loadUrl(mData);
		}
	}

	/**
	 * Loads the data in the WebView object.
	 * 
	 * @param mimeType The MIME type to assign the data.
	 * @param encoding The content encoding.
	 */
	public void loadData(String data, String mimeType, String encoding)
	{
		if(DebugLog.isInDebugMode())
			DebugLog.v("+++", "loadData()", data, mimeType, encoding, "---");

		if(mWebView != null)
		{
			// mData keeps the raw text, so getText() and getData() return it without the HTML
			// wrapping.
			mData = data;

			String dataFormat = "<font color='%s'>%s</font>";
			if(mTextBold)
				dataFormat = "<b>" + dataFormat + "</b>";
			if(mTextItalic)
				dataFormat = "<i>" + dataFormat + "</i>";

			String bodyFormat = "<body style=\"display: vertical-align: middle; text-align: %s\">" + dataFormat
					+ "</body>";
			// The placeholders take, in order, the alignment name, the text colour and the data.
			data = String.format(bodyFormat, mTextAlignment.name(),
					ColorUtils.parseHexColorNoTransparency(mTextColorHex), data);
			DebugLog.d(data);

			mWebView.loadData(data, mimeType, encoding);
			// Alpha 1 of 255 leaves the background almost transparent.
			mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		}
	}

	/**
	 * This method is used to register the listener to be notified when the height of the web view
	 * has been change.
	 * 
	 * @param listener The listener to be notified of the height change.
	 * @param defaultHeight The default height to be used for view on initial loading.
	 */
	public void setupLayoutListener(OnWebViewLayoutListener listener, int defaultHeight)
	{
		if(mWebView == null)
			initializeComponent();

		mLayoutListener = listener;
		mViewHeight = defaultHeight;

		ViewTreeObserver observer = mWebView.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				int newHeight = mWebView.getMeasuredHeight();
				// Measurement is skipped until the height is non-zero. The listener then removes
				// itself, so it reports only once.
				if(newHeight != 0)
				{
					mWebView.getViewTreeObserver().removeOnPreDrawListener(this);
					// For example, a default of 200 and a measured 350 give 150. A measured 150
					// would report 0, because negative deltas are clamped.
					int heightDelta = newHeight - mViewHeight;
					// With no loaded data, no growth is reported.
					if(TextUtils.isEmpty(mData))
						heightDelta = 0;

					double bottomPosY = getThemeBottomPositionY();
					// The tag must be a String or null, and a listener must have been supplied.
					mLayoutListener.onWebViewHeightChange((String)getTag(), mViewHeight, (heightDelta >= 0) ? heightDelta : 0,
							bottomPosY);
				}
				// Returning false cancels the drawing pass that reported, so the relayout comes first.
				// Passes while the height is still 0 draw.
				return newHeight == 0;
			}
		});
	}

	public double getThemeBottomPositionY()
	{
		// For example, a Y position of 100 and a height of 50 give 150.
		return mThemePositionY + mThemeHeight;
	}

	public interface OnWebViewLayoutListener
	{
		void onWebViewHeightChange(String componentTag, int defaultHeight, int heightDelta,
				double bottomPosY);
	}
}
