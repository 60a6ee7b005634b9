/*
 * Shows a web-based messaging page for one recipient, under a coloured header that holds the
 * contact's name and details, with a button for composing new messages. onCreateView builds the
 * views, installs MessagingWebClient and posts MessagingPageLoader to run 300 ms later, and that
 * loader reads recipientId at that point. The page reports the contact's details back through
 * callback: URLs, which reach showDetails. Typed messages go the other way, through a javascript:
 * URL that calls the page's sendMessage function. onDestroy blanks the WebView before the fragment
 * is torn down.
 */
package au.com.welvavan.evie.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.webbridge.BottomSheetButton;
import au.gov.qld.qfes.cgesdeploy.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingFragment extends Fragment
{
    
    /**
     * Bound to the looper of the thread that constructs the fragment; used to delay the first page
     * load.
     */
    final Handler handler = new Handler();
    /**
     * Cleared by MessagingWebClient when the first page finishes loading.
     */
    boolean firstPageLoad = true;

    /**
     * Read by MessagingPageLoader when it runs, not when the view is created, so it must be set
     * before that delayed load.
     */
    String recipientId = null;

    ProgressBar loadingBar;
    private TextView nameView;
    private TextView detailsView;
    WebView webView;

    /**
     * The dialog's OK button passes the typed text to sendMessage; Cancel only closes the dialog.
     */
    final void showNewMessageDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("New Message");
        // The EditText is handed to SendClickListener, which reads its text when OK is pressed.
        final EditText input = new EditText(getActivity());
        input.setLines(3);
        input.setGravity(Gravity.TOP);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        alert.setView(input);

        alert.setPositiveButton("OK", new SendClickListener(this, input));
        alert.setNegativeButton("Cancel", new CancelClickListener(this));

        AlertDialog dialog = alert.create();
        // Asks for the soft keyboard to open along with the dialog, so the user can type at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Backslashes are escaped first, so the backslashes added for quotes and line breaks are not
     * doubled again.
     */
    void sendMessage(String message){
        // Escape the text so it stays inside the JavaScript string literal
        message = message.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
        // For example, the text say "hi" becomes javascript:sendMessage("say \"hi\""); empty text
        // still calls sendMessage("").
        String url = String.format("javascript:sendMessage(\"%s\")", message);
        webView.loadUrl(url);
    }

    /**
     * Fills the header from JSON sent by the page. Position and company are URL-decoded, but name
     * is used as given. A JSON error or a bad percent escape is caught before any text is set, so
     * the header stays as it was.
     */
    void showDetails(String json){
        try {
            JSONObject obj = new JSONObject(json);
            String position  = URLDecoder.decode(obj.getString("position"), "UTF-8");
            String company  = URLDecoder.decode(obj.getString("company"), "UTF-8");
            nameView.setText(obj.getString("name"));
            // Position and company go on separate lines of the details view.
            detailsView.setText(position + "\n" + company);
        } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        AppConfig config = AppConfig.getInstance(getActivity());

        View rootView = inflater.inflate(R.layout.messaging, null, false);
        rootView.setBackgroundColor(Color.WHITE);

        loadingBar = (ProgressBar)rootView.findViewById(R.id.mapping_loading);

        nameView = (TextView)rootView.findViewById(R.id.mapping_name);
        detailsView = (TextView)rootView.findViewById(R.id.mapping_showing);
        // Two blank lines give the details text its two-line height before any details arrive.
        detailsView.setText(" \n ");
        detailsView.setVisibility(View.VISIBLE);

        // This local shadows the detailsView field and is the header background; the text field is
        // reached below through this.
        View detailsView = rootView.findViewById(R.id.mapping_details);
        detailsView.setBackgroundColor(config.getColor(8));
        // Under a translucent status bar, the header gets 10dp of padding, plus the bar height on
        // top.
        if(DeviceUtils.hasTranslucentStatusBar()){
            int padding = DeviceUtils.dpToPx(10, getActivity());
            detailsView.setPadding(padding, padding + DeviceUtils.getStatusBarHeight(getActivity()), padding, padding);
        }

        nameView.setTextColor(config.getColor(9));
        this.detailsView.setTextColor(config.getColor(9));

        webView = (WebView)rootView.findViewById(R.id.map_holder);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(DeviceUtils.getUserAgent(webView));

        webView.setWebViewClient(new MessagingWebClient(this));

        new BottomSheetButton(getContext(), webView, rootView.findViewById(R.id.web_fragment_refresh_external_settings), null);

        // The first load is deferred by 300 ms and is not started here.
        handler.postDelayed(new MessagingPageLoader(this), 300);

        Button newMessage = (Button)rootView.findViewById(R.id.new_message);
        newMessage.setBackgroundColor(config.getColor(8));
        newMessage.setTextColor(config.getColor(9));

        newMessage.setOnClickListener(new NewMessageClickListener(this));

        return rootView;
    }


    public MessagingFragment()
    {

    }

    public String getRecipientId()
    {
        return recipientId;
    }

    public void setRecipientId(String recipientId)
    {
        this.recipientId = recipientId;
    }


    @Override
    public void onDestroy()
    {
        try{
            // Loading about:blank stops the current page. Any exception, such as webView never
            // having been created, is swallowed so that super.onDestroy still runs.
            webView.loadUrl("about:blank");
        }
        catch(Exception e) {}
        super.onDestroy();
    }
}
