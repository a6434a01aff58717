/*
 * Fetches the version document over HTTP on the caller's thread and reports through an
 * HttpCallBack. Http_check_Updata opens the connection with 5 s timeouts, parses the body with a
 * pull parser into an APPVersionXml kept in a field, and then calls onSuccess with the VersionID.
 * A non-200 status, any exception, or a document without a VersionID calls onFailed instead.
 * getAppVersionXml returns the kept document, so it is read after onSuccess.
 */
package com.valvolia.libraryjiayzsdk.utils;

import android.util.Xml;

import com.valvolia.libraryjiayzsdk.beans.APPVersionXml;
import com.valvolia.libraryjiayzsdk.listener.HttpCallBack;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新：取服务器的版本 XML，解析到 APPVersionXml。
 * Runs on the calling thread, callers must not use the UI thread.
 * <pre>
 * &lt;Version&gt;
 *     &lt;VersionID&gt;2.0.0.8&lt;/VersionID&gt;
 *     &lt;AppName&gt;…&lt;/AppName&gt;
 *     &lt;AppType&gt;…&lt;/AppType&gt;
 *     &lt;AppDsc&gt;…&lt;/AppDsc&gt;
 *     &lt;Details&gt;…&lt;/Details&gt;
 * &lt;/Version&gt;
 * </pre>
 */
public class HttpUtils {
    public static final int ERROR_NETWORK = -1;  // 网络错误或文档无法解析
    public static final int ERROR_NO_VERSION = -2; // 文档里没有 VersionID
    private static final String DEFAULT_URL = "http://www.recorder-vendor.example/version.xml";

    private APPVersionXml mAppVersionXml;

    public void Http_check_Updata(HttpCallBack callBack) {
        // A system property can point the check at another address; without it the built-in
        // address is used.
        String url = System.getProperty("valvolia.update.url", DEFAULT_URL);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Here the error code is the HTTP status itself, e.g. 404, which cannot clash with
                // the negative codes above.
                callBack.onFailed(code, "HTTP " + code);
                return;
            }
            InputStream in = connection.getInputStream();
            mAppVersionXml = parseXml(in);
            in.close();
        } catch (Exception e) {
            LogUtil.e("检查更新失败: " + e);
            callBack.onFailed(ERROR_NETWORK, String.valueOf(e.getMessage()));
            return;
        } finally {
            // The finally block disconnects on every path, including the early return for a bad
            // status.
            if (connection != null) connection.disconnect();
        }
        // Checked after the finally block, so the connection is already closed when either
        // callback runs.
        if (mAppVersionXml.getVersionID() == null) {
            callBack.onFailed(ERROR_NO_VERSION, "no VersionID");
            return;
        }
        callBack.onSuccess(mAppVersionXml.getVersionID());
    }

    //最近一次取到的版本信息
    public APPVersionXml getAppVersionXml() {
        return mAppVersionXml;
    }

    private APPVersionXml parseXml(InputStream in) throws Exception {
        APPVersionXml versionXml = new APPVersionXml();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("VersionID".equals(name)) {
                    // nextText reads the element's text and moves to its end tag. Unknown tags are
                    // skipped, and a repeated tag overwrites the earlier value.
                    versionXml.setVersionID(parser.nextText().trim());
                } else if ("AppName".equals(name)) {
                    versionXml.setAppName(parser.nextText().trim());
                } else if ("AppType".equals(name)) {
                    versionXml.setAppType(parser.nextText().trim());
                } else if ("AppDsc".equals(name)) {
                    versionXml.setAppDsc(parser.nextText().trim());
                } else if ("Details".equals(name)) {
                    versionXml.setDetails(parser.nextText().trim());
                }
            }
            eventType = parser.next();
        }
        return versionXml;
    }
}
