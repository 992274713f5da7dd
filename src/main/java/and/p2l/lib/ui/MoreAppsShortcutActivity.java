/*
 * Shortcut screen that, when online, either shows an app wall page or closes at once, depending on
 * the static state field. Offline, it shows a non-cancelable dialog whose button finishes the
 * activity. With state 3 the page loads in a JavaScript-enabled WebView whose client hands store
 * links to an external app. The web view's state is saved across recreation, so the page is
 * restored rather than reloaded.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.utils.DefaultSettings;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MoreAppsShortcutActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(null != ni) {
                      // The timestamp is stored whenever any active network info exists, even when
                      // that network is not connected.
                      DefaultSettings.get().putLong("LNC", System.currentTimeMillis());
         }
        boolean isConnected = ni != null && ni.isConnected();
        if (!isConnected) {
            // If showing the dialog throws, the exception is printed and the activity stays open
            // with no content.
            try {
                    new AlertDialog.Builder(this)
                                    .setMessage(getString(R.string.internet_not_connected_message))
                                    .setTitle(getString(R.string.internet_not_connected_title))
                                    .setCancelable(false)
                                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                            	finish();
                                            }
                                    })
                                    .show();
            } catch (Exception e) {
                    e.printStackTrace();
            }
        } else if (state != 1) {
			if (state == 3) {
				// Must come before setContentView, since Android rejects window features requested
				// after content is set.
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.moreapps);
				webView = (WebView) findViewById(R.id.webview);
				webView.setWebViewClient(new UrlOverrideClient());
				WebSettings settings = webView.getSettings();
				settings.setJavaScriptEnabled(true);
				// The flag is written only by onSaveInstanceState after a page loaded; otherwise
				// the page is loaded fresh.
				if (savedInstanceState != null
						&& savedInstanceState.getBoolean("webview_state_present", false) != false)
					webView.restoreState(savedInstanceState);
				else
					webView.loadUrl("https://ad.leadboltads.net/show_app_wall?section_id=YOUR_SECTION_ID");
			} else if (state == 2) {
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onBackPressed();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The web view's state is saved, and the flag set, only once a page with a non-empty URL
		// has loaded.
		if (state == 3 && this.webView != null) {
			String url = this.webView.getUrl();
			if (url != null && url.length() > 0) {
				this.webView.saveState(outState);
				outState.putBoolean("webview_state_present", true);
			}
		}
	}

	/**
	 * Selects what this activity does when online: 3 loads the app wall page,
	 * 2 closes the activity, 1 does nothing.
	 */
	public static int state = 3;

	private ProgressDialog progressDialog;

	public WebView webView;

    private final class UrlOverrideClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;
			// Store links open through an ACTION_VIEW intent and return true so the WebView does
			// not load them; any other URL returns false and loads in the WebView.
			if (url.startsWith("market://")) {
				Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Without a store app nothing handles the link; the page stays as it is.
				try {
					startActivity(launchIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				handled = true;
			}
			return handled;
		}

	}
	

}
