/*
 * Loads a URL in an offscreen WebView on the main thread and records resource URLs, hosts and
 * errors through PageEventClient. When a page started during this load finishes, the client
 * injects a script that reads the page's Navigation Timing values and hands them to ResultBridge.
 * The bridge adds the time since the load began, plus any chosen error, domain and URL reports,
 * and sends everything as a local broadcast. A separate sampler thread, started and stopped by the
 * caller, records this app's traffic per period, and getTopSpeedAverage turns those samples into a
 * speed. load must come before executeScript or destroy, because those use the WebView it creates.
 */
package app.network.probe;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PageSpeedChecker
{
	/**
	 * Static, so one stop flag is shared by every instance: stopTrafficSampling on any instance
	 * ends every sampler loop. It is volatile because the sampler thread reads it.
	 */
	public  static volatile boolean running = false;
	public boolean browserErrors = false;
	public boolean collectDomains = false;
	public boolean collectUrls = false;
	public Context context;
	public Intent intent;
	public String url = null;
	/**
	 * Holds the WebView's default agent, read before any custom agent is applied; the broadcast
	 * reports this value.
	 */
	public static String userAgent = "";
	public WebView webView;
	// Filled on the UI or sampler thread and read on the JavaScript bridge's or caller's thread.
	public Set<String> domains = new CopyOnWriteArraySet<String>();
	public List<String> urls = new CopyOnWriteArrayList<String>();
	public List<String> errors = new CopyOnWriteArrayList<String>();
	/**
	 * Parallel to elapsedTimes: index i of both lists is one sample. The sampler appends the
	 * elapsed time first, so elapsedTimes can briefly be one entry longer, never shorter.
	 */
	public List<Long>bytesTransferred = new CopyOnWriteArrayList<Long>();
	public List<Long>elapsedTimes = new CopyOnWriteArrayList<Long>();
	/**
	 * Set just before loadUrl; SetResult measures fullyLoaded from it.
	 */
	public long startTime = 0;
	public long lastEventTime;


	// Average of the highest "top" sampled speeds.
	public Float getTopSpeedAverage(int top){
		// Stays null when no sample has nonzero bytes and time, when top is zero or less, or when
		// any exception occurs.
		Float result = null;
		try {
			ArrayList<Float> speedList = new ArrayList<Float>();
			// Bounded by bytesTransferred, the list written second, so elapsedTimes.get(i) always
			// has a value.
			for(int i = 0; i < bytesTransferred.size(); i++)
			{
				Long bytes = bytesTransferred.get(i);
				Long elapsed = elapsedTimes.get(i);

				// Skips idle samples and avoids dividing by zero elapsed time.
				if (bytes != 0 && elapsed != 0) {
					// bits per millisecond divided by 1000
					float speed = ((float) bytes * 8) / elapsed / 1000;
					
					speedList.add(speed);
				}
			}
			// Sorts fastest first, so the next loop averages the largest values. For example, with
			// speeds 4, 2, 1 and 0.5 and top = 3, the result is (4+2+1)/3 ≈ 2.33.
			Collections.sort(speedList, Collections.reverseOrder());
			float totalSpeed = 0;
			int speedCount = 0;
			for(int i = 0; i < speedList.size() && i < top; i++){
				Float f = speedList.get(i);
				totalSpeed += f;
				speedCount++;
			}
			if (totalSpeed != 0 && speedCount != 0) {
				result = totalSpeed / speedCount;			
			}
		}
		catch (Exception exc){};
		return result;
	}

	public void load(final Context context, Intent intent)
	{
		this.context = context;
		this.intent = intent;
		// Options arrive as intent extras. Error reporting defaults to on, domain and URL
		// reporting to off, and the view size to 720x1280.
		this.url = this.intent.getStringExtra("url");
		final String customUserAgent = this.intent.getStringExtra("userAgent");
		final boolean cache = this.intent.getBooleanExtra("cache", false);
		final boolean ignoreCertificateErrors = this.intent.getBooleanExtra("ignoreCertificateErrors", false);
		this.browserErrors = this.intent.getBooleanExtra("browserErrors", true);
		this.collectDomains = this.intent.getBooleanExtra("getDomains", false);
		this.collectUrls = this.intent.getBooleanExtra("getURLs", false);
		
		final int width = this.intent.getIntExtra("width", 720);
		final int height = this.intent.getIntExtra("height", 1280);
		int timeout = this.intent.getIntExtra("afterFrameLoadTimeout", 0);

		// Only these three collections are reset per load; the traffic samples and startTime carry
		// over.
		domains.clear();
		urls.clear();
		errors.clear();
		
		// The WebView must be created and driven on the main thread, so the setup is posted there
		// and load may be called from any thread. webView stays null until this runnable runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()				
			{
		    	webView = new WebView(context);

		    	// The argument decides whether disk cache files are cleared too; the in-memory
		    	// cache is cleared either way.
		    	webView.clearCache(cache);
		    	webView.setDrawingCacheEnabled(true);
		    	
		    	// Gives the view a size and layout even though it is never attached to a window.
		    	webView.measure(width, height);
		        webView.layout(0, 0, width, height);
		    
		        webView.getSettings().setJavaScriptEnabled(true);
		        
		        // The name must match window.SPEEDCHECKEROBJECT in the script injected by
		        // onPageFinished, or the result is never delivered.
		        webView.addJavascriptInterface(new ResultBridge(), "SPEEDCHECKEROBJECT");
		        		        
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		        	webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
				
				// Captured before the custom agent is set, so the reported agent is always the
				// WebView default.
				userAgent = webView.getSettings().getUserAgentString();
				
				if (customUserAgent != null)
					webView.getSettings().setUserAgentString(customUserAgent);
				
		        webView.setWebViewClient(new PageEventClient(ignoreCertificateErrors));
				startTime = System.currentTimeMillis();
		        
				webView.loadUrl(url);
		}});
	}
		
	/**
	 * Posted to the main looper, so it runs after any setup runnable that load posted earlier.
	 */
	public void destroy()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()				
			{
				webView.destroy();
				webView = null;
		}});
	}
	
	public void startTrafficSampling(final int samplePeriod)
	{
		// Set before the thread starts so the loop runs at least once. After stopTrafficSampling,
		// the loop ends only once the current sleep ends, so one more sample is added.
		running = true;
		new Thread(new Runnable(){
			public void run(){
				try{	
					// The counters cover all traffic of this app's uid, not just the WebView's.
					int uid = android.os.Process.myUid();
					
					while (running){
						long startRxTx = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
						
						long startSampleTime = System.currentTimeMillis();
								
						try {
							// An interrupt does not end the loop; that sample simply gets a
							// shorter elapsed time.
							Thread.sleep(samplePeriod);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				        
						long endRxTx = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
						// For example, a 500 ms period during which 50,000 bytes moved adds about
						// 500 and 50,000, which gives 0.8 in getTopSpeedAverage.
						elapsedTimes.add(System.currentTimeMillis() - startSampleTime);
						bytesTransferred.add(endRxTx - startRxTx);
					}
				}
				catch (Throwable exc)
				{			}
				
			}}).start();		
	}

	public void stopTrafficSampling()
	{
		running = false;
	}

	public void executeScript(final String script)
	{
		// Calls made before load's posted setup has created the WebView are dropped silently.
		if (script == null || script.isEmpty())
			return;
		
		if (webView == null)
			return;
		
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()				
			{
				webView.loadUrl("javascript:" + script);
		}});
	}
	
	/**
	 * Every callback stamps lastEventTime. Together the callbacks build the url trail, the
	 * resource and domain lists, and the error list that ResultBridge reports.
	 */
	public final class PageEventClient extends WebViewClient
	{
		public boolean ignoreSslErrors = true;
		
	    public PageEventClient(boolean ignoreSslErrors)
		{
	    	this.ignoreSslErrors = ignoreSslErrors;
		}	

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon)
	    {
	    	lastEventTime = System.currentTimeMillis();
	        super.onPageStarted(view, url, favicon);
	        
	        PageSpeedChecker.this.url = PageSpeedChecker.this.url + "<URL>" + url;
	        String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Calendar.getInstance().getTime());
	        url = dateTime + ":onPageStarted:" + url;
	    }

	    @Override
	    public void onPageFinished(WebView view, String url)
	    {
	    	lastEventTime = System.currentTimeMillis();
	        super.onPageFinished(view, url);
	        
	        String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Calendar.getInstance().getTime());
	        String text = dateTime + ":onPageFinished:" + url;
	        
	        // Injects the timing script only for URLs that went through onPageStarted.
	        if (PageSpeedChecker.this.url.contains(url)){
				String script = "(function() {";
	            
				String message = "|ERROR:Performance API is not supported";
				// If the API is missing, the script returns early without calling the bridge, so
				// no broadcast is sent for that page.
				script += "if (!('performance' in window) || !('timing' in window.performance) || !('navigation' in window.performance)) return '"+ message +"';";
				script += "var result = '';";
				script += "var timing = window.performance.timing;";
				// Each metric is added only when its timestamps are set. Values are in
				// milliseconds and have the form "|name=value".
				script += "if ((timing.domainLookupStart != 0) && (timing.domainLookupEnd != 0)) result += '|dnsLookup='+(timing.domainLookupEnd-timing.domainLookupStart);";
				script += "if ((timing.connectStart != 0) && (timing.connectEnd != 0)) result += '|initialConnection='+(timing.connectEnd-timing.connectStart);";
				script += "if ((timing.secureConnectionStart != 0) && (timing.connectEnd != 0)) result += '|sslNegotiation='+(timing.connectEnd-timing.secureConnectionStart);";
				script += "if (timing.responseStart != 0) result += '|TTFB='+(timing.responseStart-timing.navigationStart);";
				script += "if ((timing.responseStart != 0) && (timing.responseEnd != 0)) result += '|contentDownload='+(timing.responseEnd-timing.responseStart);";
				script += "if (timing.domContentLoadedEventStart != 0) result += '|domContentLoadedStart='+(timing.domContentLoadedEventStart-timing.navigationStart);";
				script += "if (timing.domContentLoadedEventEnd != 0) result += '|domContentLoadedEnd='+(timing.domContentLoadedEventEnd-timing.navigationStart);";
				script += "if (timing.loadEventStart != 0) result += '|loadEventStart='+(timing.loadEventStart-timing.navigationStart);";
				script += "if (timing.loadEventEnd != 0) result += '|loadEventEnd='+(timing.loadEventEnd-timing.navigationStart);";
				script += "if (timing.domComplete != 0) result += '|documentComplete='+(timing.domComplete-timing.navigationStart);";
				// Reports only once the DOMContentLoaded or load event has ended. Each qualifying
				// onPageFinished call can broadcast again.
				script += "if ((timing.domContentLoadedEventEnd != 0) || (timing.loadEventEnd != 0)) window.SPEEDCHECKEROBJECT.SetResult(result);"; 
				script += "return result;";
				script += "})();";
				// Makes the javascript: URL evaluate to undefined, so the page is not replaced by
				// the returned string.
				script += "void(0);";
				
				view.loadUrl("javascript:" + script);
	        }
	    }

		@Override
		public void onLoadResource(WebView view, String url) {
			lastEventTime = System.currentTimeMillis();
			super.onLoadResource(view, url);
			
			String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Calendar.getInstance().getTime());
			String text = dateTime + ":onLoadResource:" + url;
			// urls keeps duplicates in load order, while the domains set keeps each host once.
			urls.add(url);
			Uri uri = Uri.parse(url);			
			domains.add(uri.getHost());
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			lastEventTime = System.currentTimeMillis();
			// Both overloads only stamp the time and fall back to the default, so requests load
			// normally.
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Calendar.getInstance().getTime());
				String text = dateTime + ":shouldInterceptRequest1:" + url;
			}
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			lastEventTime = System.currentTimeMillis();
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Calendar.getInstance().getTime());
				String text = dateTime + ":shouldInterceptRequest2:" + request.getUrl();
			}
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			lastEventTime = System.currentTimeMillis();
			super.onReceivedError(view, errorCode, description, failingUrl);

			String text = "";
			// The old overload records errors only below M and the new one only from M on, so each
			// error is listed once as "url#description".
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				text = failingUrl + "#" + description;
				errors.add(text);
			}
		}

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			lastEventTime = System.currentTimeMillis();
			super.onReceivedError(view, request, error);

			String text = "";
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				text = request.getUrl().toString() + "#" + error.getDescription();
				errors.add(text);
			}
		}

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			lastEventTime = System.currentTimeMillis();
			super.onReceivedHttpError(view, request, errorResponse);

			String text = "";
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				text = request.getUrl().toString() + "#" + errorResponse.getStatusCode();
				errors.add(text);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			lastEventTime = System.currentTimeMillis();
	        // When allowed, certificate errors are bypassed; otherwise the default handling
	        // applies, which cancels the load.
	        if (ignoreSslErrors)
	            handler.proceed();
	        else
	            super.onReceivedSslError(view, handler, error);
		}
	}
	
	public final class ResultBridge
	{
		@JavascriptInterface
		public void SetResult(String value)
		{
			// Measured when the script calls back. For example, value "|TTFB=340" becomes
			// "|TTFB=340|fullyLoaded=1520".
			long fullyLoaded = System.currentTimeMillis() - startTime;
			String errorsReport = "";
			String domainsReport = "";
			String urlsReport = "";				
			if (browserErrors && errors.size() > 0)
				errorsReport = "|errors=" + TextUtils.join("^", errors);			
			if (collectDomains)
				domainsReport = "|domains=" + resolveDomainAddresses(domains);
			if (collectUrls)
				urlsReport = "|urls=" + TextUtils.join("§", urls);
			broadcastResult(value + "|fullyLoaded=" + fullyLoaded, errorsReport, domainsReport, urlsReport);
		}
		
		public String resolveDomainAddresses(Set<String> domains){
			String result = "";
			try{			
			    Iterator<String> iterator = domains.iterator();
			    while (iterator.hasNext()) {
			        String host = iterator.next();
			        try {
			        	String addresses = "";
						InetAddress[] hostAddresses = InetAddress.getAllByName(host);
				        for (int i=0; i<hostAddresses.length; i++){
				        	addresses += hostAddresses[i].getHostAddress();
				        	if (i < hostAddresses.length - 1)
				        		addresses += ",";
				        }
				        if (!result.isEmpty())
							result += "#";
			        	result += host + ":" + addresses;
			        } catch (Exception exc){				        
				        result += "#" + host;
			        }			        
			    }
			} catch (Exception exc){}
		    return result;
		}

		public void broadcastResult(String fetchResult, String errorsResult, String domainsResult, String urlsResult)
		{
			try
			{
				// Sent through LocalBroadcastManager, so only receivers in this process registered
				// for "Probe.PAGELOAD" get it. Reports that are turned off arrive as empty
				// strings.
				Intent intent = new Intent("Probe.PAGELOAD");
				intent.putExtra("result", fetchResult);
				intent.putExtra("userAgent", userAgent);
				intent.putExtra("errors", errorsResult);
				intent.putExtra("domains", domainsResult);
				intent.putExtra("urls", urlsResult);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			catch(Exception e)
			{			}
		}
	}
}
