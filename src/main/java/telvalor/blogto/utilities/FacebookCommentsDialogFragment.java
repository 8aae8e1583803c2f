package telvalor.blogto.utilities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import telvalor.blogto.R;

/**
 * Dialog showing the Facebook comments of a shared URL in a WebView, through the Facebook
 * comments plugin.
 */
public class FacebookCommentsDialogFragment extends DialogFragment {

    private static final String ARG_SHARE_URL = "shareUrl";

    public static FacebookCommentsDialogFragment newInstance(String shareUrl) {
        FacebookCommentsDialogFragment fragment = new FacebookCommentsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHARE_URL, shareUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_facebook_comments, container, false);
        String shareUrl = getArguments().getString(ARG_SHARE_URL);

        WebView webView = (WebView) view.findViewById(R.id.wvFacebookComments);
        WebSettings settings = webView.getSettings();
        // The plugin is built by the Facebook JavaScript SDK.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links and the Facebook login open inside the dialog.
        webView.setWebViewClient(new WebViewClient());
        // The page is given the shared URL as its address, the site the comments belong to.
        webView.loadDataWithBaseURL(shareUrl, commentsPage(shareUrl), "text/html", "UTF-8", null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The comments take the whole screen rather than the dialog's default size.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * A page holding the comments plugin for shareUrl.
     */
    private static String commentsPage(String shareUrl) {
        return "<!DOCTYPE html><html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "</head><body>" +
                "<div id=\"fb-root\"></div>" +
                "<script async defer src=\"https://connect.facebook.net/en_US/sdk.js#xfbml=1&version=v3.2\"></script>" +
                "<div class=\"fb-comments\" data-href=\"" + TextUtils.htmlEncode(shareUrl) + "\"" +
                " data-width=\"100%\" data-numposts=\"10\"></div>" +
                "</body></html>";
    }
}
