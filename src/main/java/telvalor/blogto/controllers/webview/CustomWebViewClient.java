/*
 * Intercepts each link a WebView tries to follow and decides where it opens, never letting the
 * WebView navigate itself. Links on the site's own host are reduced to a path and looked up
 * through ExternalLinkServices, which opens a native detail screen by article type or, on failure,
 * a WebViewActivity for the URL; other links go straight to a WebViewActivity. When a page
 * finishes, a non-empty title is passed to a listener shared by all instances.
 */
package telvalor.blogto.controllers.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import telvalor.blogto.flowcontrollers.BestofDetailFlowController;
import telvalor.blogto.flowcontrollers.EventDetailFlowController;
import telvalor.blogto.flowcontrollers.NewsDetailFlowController;
import telvalor.blogto.flowcontrollers.PlaceDetailFlowController;
import telvalor.blogto.models.Bestofmention;
import telvalor.blogto.models.Event;
import telvalor.blogto.models.ExternalLink;
import telvalor.blogto.models.News;
import telvalor.blogto.models.Place;
import telvalor.blogto.services.ExternalLinkServices;

public class CustomWebViewClient extends WebViewClient {
	private static final String TAG = CustomWebViewClient.class.getSimpleName();

	public interface SetPageTitle {
		void onPageFinished(String title, String url);
	}

	/**
	 * Static, so every instance reports to the listener set last; while it is null, titles are not
	 * reported.
	 */
	private static SetPageTitle mSetPageTitle;
	private Context mContext;

	public static void setPageTitleListener(SetPageTitle listener) {
		mSetPageTitle = listener;
	}

	public CustomWebViewClient(Context context) {
		mContext = context;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleUrl(url);
	}

	/**
	 * Both overloads route to handleUrl; this request-based one is the form the WebView calls from
	 * API level N on.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		return handleUrl(request.getUrl().toString());
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (view.getTitle() != null && view.getTitle().length() > 0 && mSetPageTitle != null)
			mSetPageTitle.onPageFinished(view.getTitle(), url);
	}

	private boolean handleUrl(final String url) {

		// While WebViewActivity reports it is in the foreground nothing is opened, yet true is
		// still returned, so the tap has no effect.
		if (!WebViewActivity.inForeground) {
			// If this is a URL of the site, attempt to find a native equivalent
			if (url.contains("www.site.example")) {
				String newUrl = url.replace("http://www.site.example", "");
				newUrl = newUrl.replace("https://www.site.example", "");

				ExternalLinkServices.getBlogTOReference(mContext, newUrl, new ExternalLinkServices.ExternalLinkAPI() {
					@Override
					public void success(ExternalLink externalLink) {
						// Each known article type opens its native detail screen with only the id
						// filled in; an unrecognised type opens nothing.
						if (externalLink.getArticleType().equals("listing")) {
							Place place = new Place(externalLink.getId().intValue(), "", null);
							PlaceDetailFlowController.launchPlaceDetailActivity(mContext, place, false);

						} else if (externalLink.getArticleType().equals("best_of")) {
							Bestofmention bestofmention = new Bestofmention(externalLink.getId(), "", null);
							BestofDetailFlowController.launchBestofDetailActivity(mContext, bestofmention);

						} else if (externalLink.getArticleType().equals("article")) {
							News news = new News(externalLink.getId().intValue(), "", null);
							NewsDetailFlowController.launchNewsDetailActivity(mContext, news);
						} else if (externalLink.getArticleType().equals("event")) {
							Event event = new Event(externalLink.getId().intValue(), "", null);
							EventDetailFlowController.launchEventDetailActivity(mContext, event);
						}
					}

					@Override
					public void failure(String message) {
						// Show the URL in a WebView if we couldn't find a native reference
						Intent i = new Intent(mContext, WebViewActivity.class);
						i.putExtra("url", url);
						mContext.startActivity(i);
					}
				});

			} else {
				// Show the URL in a WebView if we couldn't find a native reference
				Intent i = new Intent(mContext, WebViewActivity.class);
				i.putExtra("url", url);
				mContext.startActivity(i);
			}
		}
		// Returning true tells the WebView the URL was handled, so it never loads the link in
		// place.
		return true;
	}
}
