/*
 * A full-screen in-app browser opened from the game. onCreate reads the url, name and user_agent
 * extras, sets up a JavaScript-enabled WebView and loads the url. A WebViewClient keeps every
 * navigation inside the view and drives a timed progress bar through progressStart and
 * progressEnd. On load errors it swaps in a blank page and shows an error view, while mCurrentUrl
 * keeps the last real page for reloadPage and onPause. A WebChromeClient answers a small
 * prompt-based bridge for page scripts and sends file-chooser requests through openFileChooser;
 * the result returns in onActivityResult and dealUploadMessage hands it to the waiting callback.
 */
package com.brivilio.SchoolFantasy;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSceneActivity extends Activity {

    public static final String TAG = "WEB_ACTIVITY";
    /**
     * Request code that identifies the image chooser's result in onActivityResult.
     */
    private static final int CHOOSE_IMAGE = 1;
    private ProgressBar mProgress;
    private ValueAnimator mWaitAnimator;
    private ValueAnimator mEndAnimator;
    private WebView mWebView;
    private View mErrorView;
    /**
     * Only one of these is set per request: onShowFileChooser sets mValueCallback, and the
     * single-argument overloads set mUploadMessage. dealUploadMessage answers and clears whichever
     * one is pending.
     */
    private ValueCallback<Uri[]> mValueCallback;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * The last started page that was not the blank error page. It stays empty until the first
     * onPageStarted.
     */
    public String mCurrentUrl = "";
    /**
     * Immersive sticky flags that hide the status and navigation bars while keeping the layout
     * stable. hideNavBar applies them and applies them again whenever the bars return.
     */
    private final int mFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private String mOpenUrl;
    private String mName;

    /**
     * Fakes loading progress, since onProgressChanged does not touch the bar. Both animators are
     * cancelled first, then the bar animates from 0 to 90 over 2000 ms, so a slow page waits at 90
     * until progressEnd.
     */
    public void progressStart() {
        if (mEndAnimator != null && mEndAnimator.isRunning()) {
            mEndAnimator.cancel();
        }
        if (mWaitAnimator != null && mWaitAnimator.isRunning()) {
            mWaitAnimator.cancel();
        }
        // The bar is made visible after the cancels because cancelling mEndAnimator runs its
        // listener, which hides the bar.
        mProgress.setVisibility(View.VISIBLE);
        mWaitAnimator = ValueAnimator.ofInt(0, 90);
        mWaitAnimator.setDuration(2000);
        // 设置 动画更新监听 setProgress具体方法实现自己view的具体方法
        mWaitAnimator.addUpdateListener(
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress.setProgress((int) animation.getAnimatedValue());
                   
                }
            });
        mWaitAnimator.start();
    }

    /**
     * Runs from wherever the bar stands up to 100 in 400 ms, for example from 45 if the page
     * finished after about a second. The bar hides when the animation ends or is cancelled.
     */
    public void progressEnd() {

        if (mEndAnimator != null && mEndAnimator.isRunning()) {
            mEndAnimator.cancel();
        }
        if (mWaitAnimator != null && mWaitAnimator.isRunning()) {
            mWaitAnimator.cancel();
        }
        // mWaitAnimator is cancelled before getProgress is read, so the start value is frozen and
        // the two animators never write to the bar at once.
        mEndAnimator = ValueAnimator.ofInt(mProgress.getProgress(), 100);
        mEndAnimator.setDuration(400);
        // 设置 动画更新监听 setProgress具体方法实现自己view的具体方法
        mEndAnimator.addUpdateListener(
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress.setProgress((int) animation.getAnimatedValue());
                }
            });

        mEndAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mEndAnimator.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at run time, so the resources named
        // activity_web, web, progress and error must exist in the app package.
        setContentView(getResources().getIdentifier("activity_web","layout",getPackageName()));
        mWebView = (WebView) findViewById(getResources().getIdentifier("web","id",getPackageName()));

        mName = getIntent().getStringExtra("name");
        mOpenUrl = getIntent().getStringExtra("url");
        final WebSettings webset = mWebView.getSettings();
        webset.setJavaScriptEnabled(true);
        webset.setAppCacheEnabled(true);
        webset.setDatabaseEnabled(true);
        webset.setDomStorageEnabled(true);
        webset.setUserAgentString(getIntent().getStringExtra("user_agent"));
        // The WebView app cache goes into the app's private "cache" directory.
        String cachePath = getApplicationContext().getDir("cache", WebSceneActivity.MODE_PRIVATE).getPath();
        webset.setAppCachePath(cachePath);
        //获取资源文件的id
        mProgress = (ProgressBar) findViewById(getResources().getIdentifier("progress","id",getPackageName()));

        mErrorView = findViewById(getResources().getIdentifier("error","id",getPackageName()));
        mErrorView.setVisibility(View.INVISIBLE);

        mWebView.loadUrl(mOpenUrl);
        mWebView.setWebViewClient(new WebViewClient() {

            // 重写,无跳转网页,新的点击位置还在本网页(不重写网页会跳出去)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link loads in this same WebView, and returning true stops the system from
                // handing it to another app. The bars are hidden again after each navigation.
                view.loadUrl(url);
                hideNavBar();
                return true;
            }
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                progressStart();
                // The blank page loaded by onReceivedError also starts here and is matched by its
                // data URL. Skipping it keeps the error view visible and leaves mCurrentUrl on the
                // failed page, so reloadPage retries that page.
                if (!s.equals("data:text/html,<html><head></head><body></body></html>")) {
                    mErrorView.setVisibility(View.INVISIBLE);
                    mCurrentUrl = s;
                }
                Log.d(TAG,"onPageStarted: " + s);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                progressEnd();
            }
            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
                Log.d(TAG,"onLoadResource: " + s);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Replaces the failed page with an empty document so the error view is shown over
                // a blank page.
                view.loadData("<html><head></head><body></body></html>", "text/html", "utf8");
                mErrorView.setVisibility(View.VISIBLE);
                Log.d(TAG,"onReceivedError: ");
                
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                    boolean ret = true;
                    
                    // Page scripts call prompt("__callfunction__", jsonString) with an action
                    // field. isSupport and toast answer "yes", platform answers "android", and
                    // toast also shows the JSON message field.
                    if (message.equals("__callfunction__")) {
                        try {
                            JSONObject json = new JSONObject(defaultValue);
                            if (json != null) {
                                String action = json.getString("action");
                                String res = "";
                                if (action.equals("isSupport")) {
                                    res = "yes";
                                } else if (action.equals("platform")) {
                                    res = "android";
                                } else if (action.equals("toast")) {
                                    res = "yes";
                                    Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                                }else {
                                    result.cancel();
                                }
                                result.confirm(res);
                                return ret;
                            }else {
                                ret = false;
                            }
                        }catch (JSONException e){
                            ret = false;
                        }
                    }else {
                        ret = false;
                    }
                    // Any other prompt text, or invalid JSON, falls back to the default prompt
                    // handling.
                    if (ret) return true;
                    return super.onJsPrompt(view,url,message,defaultValue,result);
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                    // Stores the callback that dealUploadMessage must answer; returning true tells
                    // the WebView the request is being handled.
                    mValueCallback = filePathCallback;
                    WebSceneActivity.this.openFileChooser();
                    return true;
                }

                // These overloads carry no @Override, and all of them feed the single-Uri callback
                // and the same chooser.
                public void openFileChooser(ValueCallback uploadMsg) {
                    mUploadMessage = uploadMsg;
                    WebSceneActivity.this.openFileChooser();
                }

                public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                    openFileChooser(uploadMsg);
                }

                public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
                    openFileChooser(uploadMsg);
                }
            });
        hideNavBar();
    }

    /**
     * Answers whichever callback is pending exactly once, then clears it. For the array callback a
     * null Uri is sent as a plain null rather than as an array that holds null.
     */
    public void dealUploadMessage(Uri data)
    {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(data);
            mUploadMessage = null;
        }else if (mValueCallback != null) {
            Uri[] uris = {data};
            if (uris[0] != null) {
                mValueCallback.onReceiveValue(uris);
            }else {
                mValueCallback.onReceiveValue(null);
            }
            mValueCallback = null;
        }
        
    }

    /**
     * Offers image picking through ACTION_GET_CONTENT with camera capture added as an extra choice
     * in one chooser. If launching throws, the pending callback is answered with null so the page
     * is not left waiting.
     */
    public boolean openFileChooser() {
        try {
            // Create camera capture image intent
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);

            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            // Create file chooser intent
            Intent chooserIntent = Intent.createChooser(i, "");
            // Set camera intent to file chooser
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });
            // On select image call onActivityResult method of activity
            startActivityForResult(chooserIntent, CHOOSE_IMAGE);
        } catch (Exception e) {
            Log.d(TAG,"openFileChooser: Exception" + e.getMessage());
            dealUploadMessage(null);
        }
        return true;
    }

    /**
     * do-while(false) lets break exit early. A non-OK result gives null, and a Uri in the returned
     * intent is used as it is. Otherwise a bitmap in the "data" extra is written as JPEG into the
     * external cache and passed on as a file Uri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG,"onActivityResult: " + requestCode + "--" + resultCode + "--" + data);
        if (requestCode  == CHOOSE_IMAGE) {

            Uri res = null;
            do {
                if (resultCode != Activity.RESULT_OK) break;

                try {
                    res = data == null ? null : data.getData();
                    if (res != null) break;

                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The file name is the current time in milliseconds followed by w.jpg, for
                        // example 123456w.jpg, so repeated captures do not overwrite each other.
                        String spath = getExternalCacheDir().getAbsolutePath() + File.separator + System.currentTimeMillis() +"w.jpg";
                        Bitmap photo = (Bitmap) bundle.get("data");
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(spath, false));
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();
                        res = Uri.fromFile(new File(spath));
                    }
                } catch (Exception e) {
                    // Any failure while reading or writing yields null, which still reaches
                    // dealUploadMessage so the pending callback is cleared.
                    res = null;
                }
            } while(false);
            dealUploadMessage(res);
        }
    }

    /**
     * webClose, webBack and reloadPage take a View, which fits the android:onClick handler
     * signature.
     */
    public void webClose(View view) {
        finish();
    }

    public void webBack(View view) {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }
    public void reloadPage(View view) {
        if (mWebView != null) {
            // After an error, mCurrentUrl still holds the failed page, so this retries that page
            // rather than the blank one.
            mWebView.loadUrl(mCurrentUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only when there is
        // none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the current page into this activity's own intent as the url extra, so later reads
        // of getIntent() see the last page instead of the first.
        if (mCurrentUrl != "") {
            getIntent().putExtra("url", mCurrentUrl);
        }
        Log.d(TAG,"onPause: ");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume: ");
        hideNavBar();
    }
    @Override
    protected void onDestroy() {
        Log.d(TAG,"onDestroy: ");
        super.onDestroy();
        // Destroys the WebView after super.onDestroy to release its resources.
        if (mWebView != null) {
            mWebView.destroy();
        }
        
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideNavBar();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideNavBar();
        Log.d(TAG,"onConfigurationChanged: ");
    }
    /**
     * Acts only on API 19 and above. The listener applies mFlags again whenever the fullscreen bit
     * clears, for example after a swipe reveals the bars, and each call replaces the previous
     * listener.
     */
    private void hideNavBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View v = getWindow().getDecorView();
            v.setSystemUiVisibility(mFlags);
            v.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            v.setSystemUiVisibility(mFlags);
                        }
                    }
                });

        }
    }
}
