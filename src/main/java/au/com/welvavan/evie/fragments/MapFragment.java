/*
 * Shows a single page in a WebView, inside a header whose text and colours come from AppConfig.
 * Callers set either a ModuleRef with setPlace or a name and URL with setMapSource before the view
 * is created, and onCreateView reads these values only when it runs. With a place, HTML is built
 * from configured content and loaded directly. Without one, the map URL is loaded. Callback URLs
 * are passed to a JsBridge that is created lazily. Most bridge callbacks do nothing here, and the
 * WebView is destroyed only when a new view replaces it or in onDestroy.
 */
package au.com.welvavan.evie.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.welvavan.evie.Core.activities.BaseActivity;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.webbridge.BottomSheetButton;
import au.com.welvavan.evie.Models.webbridge.JsBridge;
import au.com.welvavan.evie.Models.webbridge.JsBridgeCallback;
import au.gov.qld.qfes.cgesdeploy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment implements JsBridgeCallback
{
	/**
	 * Set through setModuleIdValue and passed to the JsBridge when handleUrl creates it, so it
	 * must be set before the first callback URL arrives.
	 */
	private int moduleId;
	
	/**
	 * Null until the first call to handleUrl, which creates it with this fragment as both of its
	 * callback arguments.
	 */
	JsBridge mapBridge;
	
	View rootView;
	WebView webView;

	int loadAttempts = 0;
	int maxLoadAttempts = 5;

	String mapUrl;
	private String mapName;
	/**
	 * When set, this takes precedence in onCreateView over mapName and mapUrl, which are then
	 * ignored.
	 */
	private ModuleRef place;
	ProgressBar loadingBar;



	//
	// empty callbacks
	//


	@Override
	public void showDetails(JSONObject details)
	{
		// empty
	}


	@Override
	public void runCallback(String callbackString, String data)
	{
		// empty
	}



	//
	// fragment overrides
	//


	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AppConfig config = AppConfig.getInstance(getActivity());
		
		// Inflated without a parent, so the layout's own root parameters are not resolved against
		// the container.
		rootView = inflater.inflate(R.layout.mapping, null, false);

		// A view made again replaces the WebView of the one before, which is released here.
		if (webView != null) {
			webView.destroy();
		}
		webView = (WebView)rootView.findViewById(R.id.map_holder);
		new BottomSheetButton(getContext(), webView, rootView.findViewById(R.id.web_fragment_refresh_external_settings), null);
		loadingBar = (ProgressBar)rootView.findViewById(R.id.mapping_loading);

		// If any of these settings throws, the error is only logged, and the view is still
		// returned with whatever settings succeeded.
		try {

			// The page starts at 50 percent scale, and zoom can then be changed with the built-in
			// controls.
			webView.setInitialScale(50);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setUserAgentString(DeviceUtils.getUserAgent(webView));
			// Page navigation is routed through MapWebClient, which receives this fragment.
			webView.setWebViewClient(new MapWebClient(this));
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);

			// Below API 19 the database directory is set to the app's own databases folder under
			// its package name.
			if (Build.VERSION.SDK_INT < 19) {
				webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
			}

		}
		catch (Exception e) {
			Logger.error("Map: " + e.getMessage());
		}

		// This sits outside the try block, so the chrome client is set even if one of the settings
		// above fails.
		webView.setWebChromeClient(new WebChromeClient());


		View detailsView = rootView.findViewById(R.id.mapping_details);

		// With a translucent status bar, the top padding is 10dp plus the status bar height. For
		// example, a 10dp pad of 30px and a 72px bar give a top padding of 102px.
		if (DeviceUtils.hasTranslucentStatusBar()) {

			int pad = DeviceUtils.dpToPx(10, getActivity());
			detailsView.setPadding(pad, pad + DeviceUtils.getStatusBarHeight(getActivity()), pad, pad);
		}

		detailsView.setBackgroundColor(config.getColor(8));

		if (place != null) {

			TextView titleView = (TextView)rootView.findViewById(R.id.mapping_name);
			titleView.setText(config.getValue(place.getTemplateId(), place.getModuleId(), 1));
			titleView.setTextColor(config.getColor(9));


			// A configured value of 3 selects styled mode: the value at 43 is CSS and the value at
			// 44 is HTML content. Any other value treats the value at 43 as plain text.
			if (config.getIntValue(10, place.getModuleId(), 42) == 3) {

				String css = config.getValue(place.getTemplateId(), place.getModuleId(), 43);
				String content = config.getValue(place.getTemplateId(), place.getModuleId(), 44);

		        // fill template
				StringBuilder template = new StringBuilder();

		        template.append("<html>");
		        template.append("<head>");
		        template.append("<meta http-equiv=Content-Type content='text/html; charset=utf-8'/>");
		        template.append("<meta name=viewport content='width=device-width, initial-scale=1, maximum-scale=1 user-scalable=no'>");
		        template.append("<title></title>");
		        template.append("<style>");
		        template.append("body,html{font-family:Arial,Helvetica,sans-serif;font-size:medium;margin:0}.main-wrapper{width:94%;min-height:94%;margin:0 auto;padding:3%}");
		        // A null CSS value adds nothing, so only the base styles apply.
		        template.append(css == null ? "" : css);
		        template.append("</style>");
		        template.append("</head>");
		        template.append("<body>");
		        template.append("<div class='main-wrapper'>");
		        template.append(content);
		        template.append("</div>");
		        template.append("</body>");

		        template.append("<script type='text/javascript'>");
		        // Defines a page function that callers can run to push the body down by the window
		        // width times the ratio. For example, a ratio of 0.5 on a 400px wide window gives
		        // 200px. The page itself never calls it.
		        template.append("function applyPadding(ratio){ document.getElementsByTagName('body')[0].style.paddingTop = (window.innerWidth * ratio) + 'px'; }");
		        template.append("</script>");

		        template.append("</html>");

				// A null base URL means relative links in the content have no origin to resolve
				// against.
				webView.loadDataWithBaseURL(null, template.toString(), "text/html", "UTF-8", null);
			}
			else {

				String content = config.getValue(place.getTemplateId(), place.getModuleId(), 43);
				// Only CRLF pairs become line breaks, so a lone LF stays as whitespace and
				// collapses in HTML.
				content = content.replace("\r\n", "<br />");

		        // fill template
				StringBuilder template = new StringBuilder();

		        template.append("<html>");
		        template.append("<head>");
		        template.append("<meta http-equiv=Content-Type content='text/html; charset=utf-8'/>");
		        template.append("<meta name=viewport content='width=device-width, initial-scale=1, maximum-scale=1 user-scalable=no'>");
		        template.append("<title></title>");
		        template.append("<style>");
		        template.append("body,html{font-family:Arial,Helvetica,sans-serif;font-size:medium;margin:0}.main-wrapper{width:94%;min-height:94%;margin:0 auto;padding:3%}");
		        template.append("</style>");
		        template.append("</head>");
		        template.append("<body>");
		        template.append("<div class='main-wrapper'>");
		        template.append(content);
		        template.append("</div>");
		        template.append("</body>");

		        template.append("<script type='text/javascript'>");
		        template.append("function applyPadding(ratio){ document.getElementsByTagName('body')[0].style.paddingTop = (window.innerWidth * ratio) + 'px'; }");
		        template.append("</script>");

		        template.append("</html>");

				webView.loadDataWithBaseURL(null, template.toString(), "text/html", "UTF-8", null);
			}
		}
		else {

			if (mapName != null) {
				TextView titleView = (TextView)rootView.findViewById(R.id.mapping_name);
				titleView.setText(mapName);
				titleView.setTextColor(config.getColor(9));
			}

			// If neither a place nor a URL was set, the WebView stays blank.
			if (mapUrl != null) {

				webView.loadUrl(mapUrl);
			}
		}

		return rootView;
	}




	//
	// module methods
	//


	public void setPlace(ModuleRef place) {
		this.place = place;
	}



	@Override
	public void refresh()
	{
		// Reloads only the URL source; content built from a place is not rebuilt here. The method
		// relies on webView having been created by onCreateView.
		if ( ! TextUtils.isEmpty(mapUrl)) {

			webView.loadUrl(mapUrl);
		}
	}



	//
	// bridge callbacks
	//


	@Override
	public void onSuccess()
	{
		// empty
	}



	@Override
	public void onCancel()
	{
		// empty
	}



	@Override
	public void onUpload(JSONObject details)
	{
		// empty
	}


	@Override
	public void onLogin(JSONObject details)
	{
		String mobileMapUrl = "";

		try {
			// The URL is read from the "code" key. If the key is missing or the value is not a
			// string, only a warning is logged and the value stays empty.
			mobileMapUrl = details.getString("code");
		}
		catch (JSONException e) {
			Logger.warn(e.getMessage());
		}

		if ( ! TextUtils.isEmpty(mobileMapUrl)) {
		}
	}



	protected void showSpinner(View v)
	{
		if (getActivity() != null && getActivity() instanceof BaseActivity) {

			// A null view falls back to the fragment's root view. Nothing happens when the
			// activity is not a BaseActivity.
			v =  (v == null) ? rootView : v;
			((BaseActivity)getActivity()).showSpinner((ViewGroup)v);
		}
	}



	protected void removeSpinner(View v)
	{
		if (getActivity() != null && getActivity() instanceof BaseActivity) {

			v =  (v == null) ? rootView : v;
			((BaseActivity)getActivity()).removeSpinner((ViewGroup)v);
		}
	}



	protected boolean handleUrl(String url)
	{
		if (mapBridge == null) {

			mapBridge = new JsBridge(getActivity(), moduleId, this, this);
		}

		// Returns whatever the bridge reports about whether it handled the URL.
		return mapBridge.handleCallbackUrl(url);
	}

	
	
	
	
	public void setModuleIdValue(int val)
	{
		this.moduleId = val;
	}
	
	/**
	 * Takes effect only if called before onCreateView; refresh also reads the URL later.
	 */
	public void setMapSource(String mapName, String url)
	{
		this.mapName = mapName;
		this.mapUrl = url;
	}


	@Override
	public void onLoggedIn(JSONObject result)
	{
		// empty
	}



	
	/* Lifecycle */
	//=======================================

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}


	@Override
	public void onDestroy()
	{
		// The WebView survives onDestroyView. It is released here, or in onCreateView when a new
		// view replaces it.
		if (webView != null) {

			webView.destroy();
		}

		super.onDestroy();
	}
}
