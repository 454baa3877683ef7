/*
 * Shows the feedback form as a web page in a full-screen WebView. The page URL carries the
 * player's nickname, id, VIP status, email, device details, app version and language. onCreate
 * looks up the views and calls presentWebForm, which installs a WebViewClient and loads the URL
 * from createFeedBackURL. The client hides the progress bar when a page finishes and turns links
 * with the help scheme into a jump to OptionsActivity. On load errors other than the two
 * unsupported-scheme codes, it hides the WebView and shows a connection dialog that closes the
 * activity. showError and showAlert store their text in dialogMessage, which onCreateDialog reads
 * when it builds the dialog.
 */
package com.galrelio.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.buracoitaliano.BuracoItalianoConstants;
import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.vip.VIPManager;

import java.net.URLEncoder;

/**
 * Feedback form
 *
 */
public class GalrelioFeedback extends Activity 
{
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; each must be distinct.
	 */
	private static final int DIALOG_ERROR_NO_CONNECTION = 1;
	private static final int DIALOG_ALERT = 4;
	private static final int DIALOG_ERROR = 5;
	/**
	 * Shared between showAlert/showError and onCreateDialog; it holds the text of the last
	 * requested alert or error.
	 */
	private String dialogMessage;
	private static final String GALRELIO_EMAIL_TO = "mailto:feedback@mail.example";
	private static final String GALRELIO_FEEDBACK_URL = BuracoItalianoConstants.URL_PREFIX+"mobile/feedback/send.do?action=init&game=BURACO_ITALIANO";
    /**
     * Compared with the lowercased URL, so a link matches in any letter case.
     */
    private static final String SCHEME_HELP = "jogatinahelp://";
    private WebView webView;
    private WebViewClient webViewClient;
    private ProgressBar loading;
    /**
     * Set only after the email app was started, so coming back to this screen finishes it.
     */
    private boolean mustCloseOnResume = false;
    /**
     * Back steps to the previous WebView page only while this is true; the flag is cleared on that
     * first use, so a second Back exits.
     */
    private boolean mustGoBackOnPageOnWebView = false;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_webview);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC); 
        loading = (ProgressBar)findViewById(R.id.loading);
        // The id comes from another library's R class; if the lookup returns null, presentWebForm
        // shows an error instead of loading.
        webView = (WebView)findViewById(com.lormeren.smartads.R.id.webView);
        presentWebForm();
    }   
    
    @Override
	public void onStart()
	{
		super.onStart();
		
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
				
		if(mustCloseOnResume)
		{
			finish();
		}	
	}
    
    private void presentEmailForm()
    {
    	try
    	{
    		Display display = getWindowManager().getDefaultDisplay();    		

    		// The feedback_not_logged string needs format specifiers for these eight values in
    		// this order: brand, model, Android release, display height, width, horizontal dpi,
    		// version name and version code.
    		String text = String.format(getResources().getString(R.string.feedback_not_logged),
    				Build.BRAND,
    				Build.MODEL,
    				Build.VERSION.RELEASE, 
    				display.getHeight(),
    				display.getWidth(), 
    				getResources().getDisplayMetrics().xdpi,
    				getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
					getPackageManager().getPackageInfo(getPackageName(), 0).versionCode
    				);
	  	
    		// ACTION_SENDTO with a mailto URI offers only email apps; if none can handle it,
    		// startActivity throws and the catch shows the no-email-client error.
    		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
    		emailIntent.setData(Uri.parse(GALRELIO_EMAIL_TO));
    		emailIntent.putExtra("subject", getResources().getString(R.string.feedback_email_subject));    		
    		emailIntent.putExtra("body", text);
    		startActivity(emailIntent);
    		// Reached only if startActivity succeeded, so a failure leaves the activity open to
    		// show the error.
    		mustCloseOnResume = true;
    	}
    	catch (Exception e)
    	{
			e.printStackTrace();
			showError(getResources().getString(R.string.feedback_no_email_client));
		}
    }
    
    private void presentWebForm()
    {       
        // The client must exist before it is attached below.
        createWebViewClient();
        if(webView != null)
        {
        	webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSaveFormData(true);
            webView.getSettings().setBuiltInZoomControls(true);        
            webView.setWebViewClient(webViewClient);            
            webView.loadUrl(createFeedBackURL());
        }
        else
        {
        	// The error dialog's button finishes the activity, since there is no view to load
        	// into.
        	showError(getResources().getString(R.string.feedback_could_not_open));
        }
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)   
    {  
        // Back is always consumed here by returning true, so the default handling never runs; it
        // either goes back one page or finishes.
        if( keyCode == KeyEvent.KEYCODE_BACK )  
        {  
        	
            if(mustGoBackOnPageOnWebView)
            {  
                mustGoBackOnPageOnWebView = false;
            	webView.goBack();  
            }  
            else  
            {  
                exitActivity();  
            }  
            return true;  
        }  
        return super.onKeyDown(keyCode, event);
    }  
    
    /**
     * Builds the form URL by appending parameters to GALRELIO_FEEDBACK_URL. That URL already
     * carries a query string, so each parameter starts with '&'.
     */
    private String createFeedBackURL()
    {
    	Display display = getWindowManager().getDefaultDisplay();    		
    	StringBuilder builder = new StringBuilder();
    	builder.append(GALRELIO_FEEDBACK_URL);
		// Any exception here, such as a null value passed to URLEncoder or missing package info,
		// stops appending at that parameter. The URL built so far is still returned and loaded.
		try 
		{			
			builder.append("&userNickname="+URLEncoder.encode(GalrelioPlayerManager.INSTANCE.getUserName(getApplicationContext()),"utf-8"));
			// A null player id gives an empty userId value rather than the text null.
			builder.append("&userId="+(GalrelioPlayerManager.INSTANCE.getPlayerId(getApplicationContext())!=null?GalrelioPlayerManager.INSTANCE.getPlayerId(getApplicationContext()):""));
			// VIP status is sent as the literal VIP or Basico.
			builder.append("&userStatus="+(new VIPManager(getApplicationContext()).isVIP() ? "VIP" : "Basico"));
			builder.append("&appName=Burraco%20Android");
			builder.append("&userEmail="+URLEncoder.encode(GalrelioPlayerManager.INSTANCE.getUserEmail(getApplicationContext()),"utf-8"));
			builder.append("&deviceModel="+URLEncoder.encode(Build.BRAND,"utf-8")+"%20"+URLEncoder.encode(Build.MODEL,"utf-8"));			
			// Height comes first. For example, height 1920, width 1080 and xdpi 401.0 give
			// 1920x1080(401.0dpi), which encodes to 1920x1080%28401.0dpi%29.
			builder.append("&deviceDimensions="+URLEncoder.encode(display.getHeight()+"x"+display.getWidth()+"("+getResources().getDisplayMetrics().xdpi+"dpi)","utf-8"));
			builder.append("&deviceId="+DeviceInfoHelper.getDeviceIdentifier());
			builder.append("&osVersion="+android.os.Build.VERSION.RELEASE);
			// Version name and code are joined as name(code); name 2.1 and code 45 give 2.1(45)
			// before encoding.
			builder.append("&appVersion="+URLEncoder.encode(getPackageManager().getPackageInfo(getPackageName(), 0).versionName+"("+getPackageManager().getPackageInfo(getPackageName(), 0).versionCode+")","utf-8"));
		    ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String adjustTokenMetaDataKey = "com.lormeren.android.mobile_tracker.adjust_tracker_token";
		    // The token is optional: with no manifest meta-data bundle, or no value under the key,
		    // the parameter is left out.
		    String adjustToken = info.metaData == null ? null : info.metaData.getString(adjustTokenMetaDataKey);
		    if (adjustToken != null) {
		        builder.append("&adjustToken=");
		        builder.append(URLEncoder.encode(adjustToken, "utf-8"));
		    }
			// The code comes from a string resource, so it follows the locale the resources were
			// resolved for.
			builder.append("&lang="+getString(R.string.language_code));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    	return builder.toString();
    }
    
    private void createWebViewClient()
    {
    	webViewClient = new WebViewClient()
    	{
    		@Override
            public boolean shouldOverrideUrlLoading (WebView view, String url)
            {            
                // For a help-scheme link, the rest of the URL after the scheme is handed to
                // processHelp. That method finishes this screen and opens OptionsActivity.
                if (url.toLowerCase().startsWith(SCHEME_HELP))
                {
                    String urlPartHelp = url.substring(SCHEME_HELP.length());
                    webView.stopLoading();
                    processHelp(urlPartHelp);
                }
                // Returning false leaves loading to the WebView for every URL, help links
                // included.
                return false;
            }

            @Override
            public void onPageFinished (WebView view, String url)
            {
                // onPageStarted does nothing, so the progress bar, once hidden, is not shown again
                // for later pages.
                loading.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
            }
    		
    		@Override  
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)  
            {
				// Unsupported-scheme and unsupported-auth-scheme errors are ignored. Any other
				// code hides the page and shows the connection dialog, whose button closes the
				// activity.
				if(errorCode != WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME && errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME)
				{
					// Posted to the UI thread because it changes view visibility and shows a
					// dialog.
					runOnUiThread(new Runnable() 
					{
						public void run()
						{
							webView.setVisibility(WebView.INVISIBLE);
							showDialog(DIALOG_ERROR_NO_CONNECTION);
						}
					});
				}
            }              
    	};
    
    }
    
    private void processHelp(String urlPartHelp)
    {
    	// finish does not end this method, so the options screen still starts and takes this
    	// screen's place rather than stacking on it.
    	finish();		
		startActivity(new Intent(getApplicationContext(), OptionsActivity.class));
    }  
    
    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs.
     */
    public void onClickClose(View view)
    {
        exitActivity();
    }    

    private void exitActivity()  
    {
    	
    	finish();
    }  
    
    public void showAlert(String dialogMessage)
    {
        this.dialogMessage = dialogMessage;
        // The dialog is requested on the UI thread, so showAlert and showError can be called from
        // any thread.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                showDialog(DIALOG_ALERT);
            }
        });
    }
    
    public void showError(String dialogMessage)
    {
        this.dialogMessage = dialogMessage;
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                showDialog(DIALOG_ERROR);
            }
        });
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The activity caches a dialog per id, so each button calls removeDialog to make the next
        // showDialog rebuild it with the current dialogMessage.
        switch (id)
        {
        	case DIALOG_ERROR_NO_CONNECTION:
        		return DialogManager.INSTANCE.getAlert(this, false, getResources().getString(R.string.error), getResources().getString(R.string.store_connection_error), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						removeDialog(DIALOG_ERROR_NO_CONNECTION);
                        finish();
					}
				});
            // Only the alert leaves the activity open after its button; the two error cases also
            // finish it.
            case DIALOG_ALERT:
                GameSoundsManager.INSTANCE.playWarning();
                return DialogManager.INSTANCE.getAlert(this, "", dialogMessage, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        removeDialog(DIALOG_ALERT);
                    }
                });
            case DIALOG_ERROR:
                GameSoundsManager.INSTANCE.playWarning();
                return DialogManager.INSTANCE.getAlert(this, false, getResources().getString(R.string.error), dialogMessage, new View.OnClickListener()
    			{
    				@Override
    				public void onClick(View v)
    				{
    					removeDialog(DIALOG_ERROR);
    					finish();
    				}
    			});
        }
        // Unknown ids produce no dialog.
        return null;
    }
}
