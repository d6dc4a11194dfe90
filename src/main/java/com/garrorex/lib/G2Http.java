/*
 * Sends HTTP GET and JSON POST requests and downloads files with HttpURLConnection, and reports
 * the outcome through the fields of a G2HttpCallResults object. Each request method first calls
 * ConnectionStatus, which reads the stored Context, and gives up with a no-network result when the
 * value is negative. On API levels below 21, https URLs get an HttpsURLConnection with a
 * TLS12SocketFactory. Get and Post run an attempt loop bounded by RETRY_COUNT, using ConfigureGet
 * or ConfigurePost for timeouts and SetLoginInfo for Basic credentials. DownloadFile writes the
 * body to a timestamped file in the app's files directory, renames it to the target, and reports
 * progress through local broadcasts tagged with a caller id.
 */
package com.garrorex.lib;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The only instance state is context. The network check reads it, and DownloadFile also needs it
 * for the file path and the broadcasts, so an instance built without one fails every request
 * method.
 */
public class G2Http {

    /**
     * These are Intent actions sent by BroadcastDownloadStatus, each carrying "progress" and "id"
     * extras. They are public static and not final, so reassigning one changes the action that
     * every later broadcast uses.
     */
    public static String DOWNLOAD_COMPLETE = "com.g2.g2http.download_complete";
    public static String DOWNLOAD_PROGRESS = "com.g2.g2http.download_progress";
    public static String DOWNLOAD_FAILED = "com.g2.g2http.download_failed";

    /**
     * Timeouts are in milliseconds. ConfigureGet and ConfigurePost multiply them by attempt index
     * plus one. DownloadFile ignores them and uses its own values.
     */
    static final int READ_TIMEOUT  = 5000;
    static final int CONNECT_TIMEOUT  = 3000;
    /**
     * Bounds the attempt loops in Get and Post. With the value 1 each loop runs exactly once, at
     * index 0.
     */
    static final int RETRY_COUNT = 1;

    /**
     * N0_NETWORK is used only as HttpMessage in Get's no-network case. NO_NETWORK_CONNECTION and
     * UNABLE_TO_PROCESS_REQUEST hold identical text but are set on different paths, so editing one
     * changes only the paths that use it.
     */
    static final String N0_NETWORK = "No network connection.";
    static final String NO_NETWORK_CONNECTION = "Unable to process your request. Please check your data/internet connection.";
    static final String ERROR_OCCURRED = "An error has occurred. Please try again.";
    static final String UNABLE_TO_PROCESS_REQUEST = "Unable to process your request. Please check your data/internet connection.";


    /**
     * May be null. It is read by both connectivity methods, by DownloadFile for getFilesDir and by
     * BroadcastDownloadStatus for LocalBroadcastManager.
     */
    public Context context;


    /**
     * Leaves context null, so ConnectionStatus returns -1, Get and Post report no network, and
     * DownloadFile refuses before touching the network.
     */
    public G2Http(){ }

    public G2Http(Context c){
        this.context = c;
    }

    /**
     *
     * @return DetailedState
     */
    public NetworkInfo.DetailedState ConnectionState(){

        // Null covers three different cases: no context, no active network, or any exception
        // during the lookup. Callers cannot tell these apart.
        try{
            if (this.context == null) return null;

            ConnectivityManager connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();

            if (info == null) return null;

            return info.getDetailedState();
        }
        catch(Exception ce){
        }

        return null;
    }

    /**
     *
     * @return Integer
     */
    public int ConnectionStatus(){

        // Maps the active network to a code: 0 for mobile, 1 for Wi-Fi, 6 for mobile MMS. It
        // returns -1 for no context, no active network, a network that is not yet connected, any
        // other network type, or an exception. The request methods only test for a negative value.
        Context cc = this.context;
        if (cc == null)  return -1;

        try{
            ConnectivityManager connManager = (ConnectivityManager) cc.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();

            if (info == null) return -1;
            // A network that exists but is still connecting counts as unavailable, so requests
            // fail fast instead of waiting on the socket timeouts.
            if (!info.isConnected())  return -1;

            switch(info.getType()){
                case ConnectivityManager.TYPE_MOBILE:
                    return 0;

                case ConnectivityManager.TYPE_WIFI:
                    return 1;

                case ConnectivityManager.TYPE_MOBILE_MMS:
                    return 6;
            }
        }
        catch (Exception ce){
        }

        return -1;
    }

    /**
     *
     * Http Get with no username or password
     * @return G2HttpCallResults
     */
    public G2HttpCallResults Get(String url){
        // Empty strings make SetLoginInfo skip the Authorization header.
        return this.Get(url, "", "");
    }


    /**
     *
     * Http Get with username and password
     * @return G2HttpCallResults
     */
    public G2HttpCallResults Get(String url, String user, String password){

        // A single results object is shared by every attempt, so a later attempt can leave fields
        // from an earlier one in place.
        G2HttpCallResults results = new G2HttpCallResults();
        HttpURLConnection urlConnection = null;

        // Each attempt repeats the connectivity check, and the loop returns as soon as an attempt
        // sets HttpSuccess.
        for (int i=0;i<RETRY_COUNT;i++){

            try {

                int cs = this.ConnectionStatus();
                // Leaves the loop with status -1. The break skips the later attempts as well as
                // the request itself.
                if (cs < 0){
                    results.HttpSuccess = false;
                    results.HttpMessage = N0_NETWORK;
                    results.Success = false;
                    results.Message = NO_NETWORK_CONNECTION;
                    results.HttpStatusCode = -1;

                    break;
                }

                // The first five characters are compared case-insensitively with "https". A URL
                // shorter than five characters throws StringIndexOutOfBoundsException, which the
                // general catch below turns into an error result.
                if (Build.VERSION.SDK_INT < 21 && url.substring(0,5).toLowerCase().equals("https")){
                    HttpsURLConnection huc = (HttpsURLConnection) (new URL(url).openConnection());
                    huc.setSSLSocketFactory(new TLS12SocketFactory());
                    urlConnection = huc;
                }
                else {
                    urlConnection = (HttpURLConnection) (new URL(url).openConnection());
                }

                urlConnection.setRequestMethod("GET");

                // The timeouts are multiplied by the attempt number, so the first attempt (i =
                // 0) uses READ_TIMEOUT and CONNECT_TIMEOUT.
                urlConnection = ConfigureGet(urlConnection, i);
                urlConnection = SetLoginInfo(urlConnection, user, password);

                // getResponseCode sends the request and blocks until the status line arrives, so
                // the configured timeouts surface here as SocketTimeoutException.
                results.HttpStatusCode = urlConnection.getResponseCode();

                // Only exactly 200 counts as success. Other 2xx codes such as 201 fall into the
                // final else branch.
                if (results.HttpStatusCode == HttpURLConnection.HTTP_OK) {

                    results.HttpSuccess = true;
                    results.HttpMessage = "";

                    InputStream inStream = urlConnection.getInputStream();
                    results.Data = this.convertStreamToString(inStream);

                    // Headers are copied only on success. Only the first value in each header's
                    // list is kept, so for a repeated header such as Set-Cookie the other values
                    // are dropped.
                    Map<String, List<String>> map = urlConnection.getHeaderFields();

                    for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue().get(0).toString();

                        results.HttpHeaders.put(key, value);
                    }
                }
                else if (results.HttpStatusCode == HttpURLConnection.HTTP_MOVED_PERM || results.HttpStatusCode == HttpURLConnection.HTTP_SEE_OTHER || results.HttpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP){
                    urlConnection.getHeaderField("Location");
                }
                else{
                    results.HttpSuccess = false;
                    results.Success = false;
                    results.HttpMessage = ERROR_OCCURRED;
                    results.Data = this.convertStreamToString(urlConnection.getErrorStream());
                }
            }
            catch (SocketTimeoutException te){
                results.HttpSuccess = false;
                results.Success = false;
                results.Message = UNABLE_TO_PROCESS_REQUEST;
                results.HttpMessage = te.getMessage();
            }
            catch (UnknownHostException ue){
                results.HttpSuccess = false;
                results.Success = false;
                results.Message = UNABLE_TO_PROCESS_REQUEST;
                results.HttpMessage = ue.getMessage();
            }
            catch (Exception e){
                results.HttpSuccess = false;
                results.Success = false;
                results.Message = ERROR_OCCURRED;
                results.HttpMessage = e.getMessage();
            }
            finally {
                // Disconnecting is fine after a 200, because the body has already been copied into
                // a String.
                if (urlConnection != null) try { urlConnection.disconnect(); }
                catch (Exception e) { }
            }

            if (results.HttpSuccess) return results;
        }

        return results;
    }


    /**
     *
     * Post json String. No UserName or Password
     * @param url String
     * @param json String
     * @return G2HttpCallResults
     */
    public G2HttpCallResults Post(String json, String url){
        // Takes the body first and the URL second, the reverse of the other overloads. A call with
        // two strings must pass the JSON text first.
        return this.Post(url, json, "", "");
    }


    /**
     *
     * Post json object. No UserName or Password
     * @param url String
     * @param json JSONObject
     * @return G2HttpCallResults
     */
    public G2HttpCallResults Post(String url, JSONObject json){
        // A null JSONObject throws NullPointerException here, before any network check.
        return this.Post(url, json.toString(), "", "");
    }


    /**
     *
     * Post json object with username and password
     * @param url String
     * @param json JSONObject
     * @param userName String
     * @param password String
     * @return G2HttpCallResults
     */
    public G2HttpCallResults Post(String url, JSONObject json, String userName, String password){
        return this.Post(url, json.toString(), userName, password);
    }


    /**
     *
     * Post json String with username and password
     * @param url String
     * @param json String
     * @param userName String
     * @param password String
     * @return G2HttpCallResults
     */
    public G2HttpCallResults Post(String url, String json, String userName, String password){
        // An empty header map adds nothing beyond credentials and Content-Type.
        return this.Post(url, json, new HashMap<String, String>(), userName, password);
    }


    /**
     *
     * Post json String with additional HTTP HEADERS and username and password
     * @param url String
     * @param json String
     * @param headers HashMap<String, String>
     * @param userName String
     * @param password String
     * @return G2HttpCallResults
     */
    public G2HttpCallResults Post(String url, String json, HashMap<String, String> headers, String userName, String password){

        G2HttpCallResults results = new G2HttpCallResults();

        try{

            // Unlike Get, the connectivity check runs once before the loop. On failure it returns
            // with NO_NETWORK_CONNECTION in both message fields.
            int cs = this.ConnectionStatus();
            if (cs < 0){
                results.HttpSuccess = false;
                results.HttpMessage = NO_NETWORK_CONNECTION;
                results.Success = false;
                results.Message = NO_NETWORK_CONNECTION;
                results.HttpStatusCode = -1;

                return results;
            }

        }
        catch (Exception e){
            results.HttpSuccess = false;
            results.HttpMessage = NO_NETWORK_CONNECTION;
            results.Success = false;
            results.Message = NO_NETWORK_CONNECTION;
            results.HttpStatusCode = -1;

            return results;
        }


        // Starts as the caller's URL and is replaced by a 3xx response's Location, so any later
        // attempt the loop allows posts to the new address.
        String redirect = url;
        HttpURLConnection urlConnection = null;

        for (int i=0;i<RETRY_COUNT;i++){
            try {

                // The https test reads url rather than redirect.
                if (Build.VERSION.SDK_INT < 21 && url.substring(0,5).toLowerCase().equals("https")){
                    HttpsURLConnection huc = (HttpsURLConnection) (new URL(redirect).openConnection());
                    huc.setSSLSocketFactory(new TLS12SocketFactory());
                    urlConnection = huc;
                }
                else {
                    urlConnection = (HttpURLConnection) (new URL(redirect).openConnection());
                }

                urlConnection.setRequestMethod("POST");

                // The declared length is the byte count, not the character count. For {"a":"é"},
                // json.length() is 9 but the UTF-8 default on Android gives 10 bytes, and those
                // same bytes are written below.
                urlConnection = ConfigurePost(urlConnection, i, json.getBytes().length);
                urlConnection = SetLoginInfo(urlConnection, userName, password);

                if (userName.length() > 0 && password.length() > 0) {
                    String userpass = userName + ":" + password;
                    String basicAuth = "Basic " + Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
                    urlConnection.setRequestProperty("Authorization", basicAuth);
                }

                // Caller headers are applied last. An entry with the same name as Authorization or
                // Content-Type replaces the value set above, because setRequestProperty
                // overwrites.
                if (headers.size() > 0){
                    for(String key: headers.keySet()){
                        urlConnection.setRequestProperty(key, headers.get(key));
                    }
                }

                // An empty json string sends a POST with no body. ConfigurePost also skipped
                // fixed-length mode and Content-Type for a length of 0.
                if (json.length() > 0) {
                    urlConnection.setDoOutput(true);
                    // The body must be fully written and closed before getResponseCode. In
                    // fixed-length mode the byte count written must match the length declared in
                    // ConfigurePost.
                    OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                    out.write(json.getBytes());
                    out.flush();
                    out.close();
                }

                results.HttpStatusCode = urlConnection.getResponseCode();

                // Unlike Get, headers are copied for every status, so redirect and error responses
                // also expose their headers.
                Map<String, List<String>> map = urlConnection.getHeaderFields();

                for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue().get(0).toString();
                    results.HttpHeaders.put(key, value);
                }

                if (results.HttpStatusCode == HttpURLConnection.HTTP_OK) {
                    results.HttpSuccess = true;
                    results.HttpMessage = "";
                    InputStream inStream = urlConnection.getInputStream();
                    results.Data = this.convertStreamToString(inStream);
                }
                else if (results.HttpStatusCode == HttpURLConnection.HTTP_MOVED_PERM || results.HttpStatusCode == HttpURLConnection.HTTP_SEE_OTHER || results.HttpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP){
                    redirect = urlConnection.getHeaderField("Location");
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                else {
                    results.HttpSuccess = false;
                    results.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
                    results.Success = false;
                    results.Message = UNABLE_TO_PROCESS_REQUEST;
                }

                if (urlConnection == null) break;
            }
            catch (SocketTimeoutException te){
                results.HttpSuccess = false;
                results.Success = false;
                results.Message = UNABLE_TO_PROCESS_REQUEST;
                results.HttpMessage = te.getMessage();
            }
            catch (UnknownHostException ue){
                results.HttpSuccess = false;
                results.Success = false;
                results.Message = UNABLE_TO_PROCESS_REQUEST;
                results.HttpMessage = ue.getMessage();
            }
            catch (Exception e){
                results.HttpSuccess = false;
                results.Success = false;
                results.Message = UNABLE_TO_PROCESS_REQUEST;
                results.HttpMessage = e.getMessage();
            }
            finally {
                if (urlConnection != null) {
                    try { urlConnection.disconnect(); }
                    catch (Exception e) { }}
            }
        }

        return results;
    }


    /**
     *
     * Http Get to download a file with no username or password
     * @param inputUrl String
     * @param outputFilename String
     * @return G2HttpCallResults
     */
    public G2HttpCallResults DownloadFile(String inputUrl, String outputFilename){
        // An empty id suppresses all progress broadcasts, and empty credentials omit
        // Authorization.
        return this.DownloadFile(inputUrl, outputFilename, "", "", "");
    }


    /**
     *
     * Http Get to download a file with no username or password
     * @param inputUrl String
     * @param outputFilename String
     * @param id String
     * @return G2HttpCallResults
     */
    public G2HttpCallResults DownloadFile(String inputUrl, String outputFilename, String id){
        // A non-empty id turns on the progress, complete and failed broadcasts.
        return this.DownloadFile(inputUrl, outputFilename, id, "", "");
    }


    /**
     *
     * Http Get to download a file with username and password
     * @param inputUrl String
     * @param outputFilename String
     * @param userName String
     * @param password String
     * @return G2HttpCallResults
     */
    public G2HttpCallResults DownloadFile(String inputUrl, String outputFilename, String userName, String password){
        // Sends credentials but no broadcasts, because the id is empty.
        return this.DownloadFile(inputUrl, outputFilename, "", userName, password);
    }


    /**
     *
     * Http Get to download a file with username and password
     * @param inputUrl String
     * @param outputFilename String
     * @param id String
     * @param userName String
     * @param password String
     * @return G2HttpCallResults
     */
    public G2HttpCallResults DownloadFile(String inputUrl, String outputFilename, String id, String userName, String password){

        G2HttpCallResults results = new G2HttpCallResults();
        HttpURLConnection urlConnection = null;

        // Checked first because the files directory and the broadcasts both need the Context.
        // HttpStatusCode is left unset on this path.
        if (this.context == null){
            results.Success = false;
            results.Message = "Cannot download witout context.";

            results.HttpSuccess = false;

            return results;
        }

        try {
            int cs = ConnectionStatus();
            if (cs < 0){
                results.HttpSuccess = false;
                results.HttpMessage = NO_NETWORK_CONNECTION;
                results.HttpStatusCode = -1;
                results.Success = false;
                results.Message = NO_NETWORK_CONNECTION;

                return results;
            }

            // A malformed URL throws here and ends in the outer catch, which reports it with the
            // no-network message, as it does every exception on this path.
            URL url = new URL(inputUrl);

            if (Build.VERSION.SDK_INT < 21 && inputUrl.substring(0,5).toLowerCase().equals("https")){
                HttpsURLConnection huc = (HttpsURLConnection) url.openConnection();
                huc.setSSLSocketFactory(new TLS12SocketFactory());
                urlConnection = huc;
            }
            else{
                urlConnection = (HttpURLConnection)url.openConnection();
            }

            urlConnection.setRequestMethod("GET");
            // The download makes a single attempt with fixed 30 s read and 15 s connect timeouts,
            // independent of the scaled constants.
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setDoInput(true);

            // Same rule as SetLoginInfo: the header is added only when both user name and password
            // are non-empty.
            if (userName.length() > 0 && password.length() > 0) {
                String userpass = userName + ":" + password;
                String basicAuth = "Basic " + Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
                urlConnection.setRequestProperty("Authorization", basicAuth);
            }

            results.HttpStatusCode = urlConnection.getResponseCode();

            if (results.HttpStatusCode == HttpURLConnection.HTTP_OK) {
                results.HttpSuccess = true;
                results.HttpMessage = "";

                String tempFile = "";

                // Download into a timestamped temporary file, then rename it to the target name
                String appDir = this.context.getFilesDir().getPath();
                // With outputFilename "map.zip" and a clock of 123456 ms, the temp path is
                // <filesDir>/map.zip_123456. The timestamp keeps it apart from the target and from
                // earlier runs.
                tempFile = appDir + "/" + outputFilename + "_" + Long.toString(Calendar.getInstance().getTimeInMillis());
                // outputFilename now holds the full target path, used later for the rename.
                outputFilename = appDir + "/" + outputFilename;

                FileOutputStream fos = null;
                BufferedOutputStream bout = null;

                try {
                    InputStream is = urlConnection.getInputStream();

                    // getContentLength returns -1 when the server sends no length, and that value
                    // is widened to long here.
                    long contentLength = urlConnection.getContentLength();

                    File f = new File(tempFile);
                    if (f.exists()) f.delete();

                    // Creates only the files directory itself, not any subdirectories named inside
                    // outputFilename.
                    File dir = new File(appDir);
                    if (!dir.exists()) dir.mkdirs();

                    fos = new FileOutputStream(f);
                    bout = new BufferedOutputStream(fos, 4096);
                    byte[] data = new byte[4096];
                    long total = 0;
                    int count;
                    int lastPercent = 0;
                    int percentComplete = 0;

                    // Reads until read returns -1 at end of stream. A zero-byte read simply loops
                    // again.
                    while ((count = is.read(data, 0, 4096)) >= 0) {
                        total += count;
                        bout.write(data, 0, count);
                        if (id.length() > 0) {
                            // Example: with contentLength 10000, totals of 4096, 8192 and 10000
                            // give 40, 81 and 100. The 100 is held back by the < 100 test, because
                            // completion is broadcast only after the rename. An unknown length
                            // gives a negative value, which contentLength > 0 keeps from being
                            // sent.
                            percentComplete = (int) (((float) total / contentLength) * 100);
                            if (contentLength > 0 && percentComplete != lastPercent && percentComplete < 100) {
                                this.BroadcastDownloadStatus(percentComplete, id);
                            }
                            // Updated after every chunk, so a percentage is broadcast only when it
                            // changes.
                            lastPercent = percentComplete;
                        }
                    }

                    fos.flush();
                    bout.flush();
                    fos.close();
                    bout.close();

                    is.close();

                    File dfile = new File(outputFilename);

                    // The old target is removed only after the whole body was written, so a failed
                    // transfer leaves any existing target file untouched.
                    if (dfile.exists()) dfile.delete();

                    f.renameTo(dfile);

                    // Sends DOWNLOAD_COMPLETE, but only when id is non-empty.
                    this.BroadcastDownloadStatus(100, id);
                }
                catch (Exception ee) {
                    results.HttpSuccess = false;
                    results.HttpMessage = ee.getMessage();
                    this.BroadcastDownloadStatus(-1, id);
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    if (bout != null){
                        bout.flush();
                        bout.close();
                    }
                }

                // Runs on both outcomes. After a successful rename the temp path no longer exists,
                // so only leftovers from a failed transfer are deleted.
                File temp = new File(tempFile);
                if (temp.exists()) temp.delete();
            } else {
                results.HttpSuccess = false;
                results.HttpMessage = NO_NETWORK_CONNECTION;
            }
        } catch (SocketTimeoutException te) {
            results.HttpSuccess = false;
            results.HttpMessage = NO_NETWORK_CONNECTION;
            results.Success = false;
            results.Message = NO_NETWORK_CONNECTION;

        } catch (Exception e) {
            results.HttpSuccess = false;
            results.HttpMessage = NO_NETWORK_CONNECTION;
            results.Success = false;
            results.Message = NO_NETWORK_CONNECTION;

        } finally {
            if (urlConnection != null) try {
                urlConnection.disconnect();
            } catch (Exception exx) {}
        }

        return results;
    }


    /**
     *
     * Asynchronous broadcast of progress of downloading a file
     * sends DOWNLOAD_COMPLETE, DOWNLOAD_PROGRESS or DOWNLOAD_FAILED
     * @param progress int
     * @param id String
     */
    private void BroadcastDownloadStatus(int progress, String id) {

        // An empty id sends nothing. Otherwise -1 maps to DOWNLOAD_FAILED, 0 to 99 to
        // DOWNLOAD_PROGRESS, and 100 or more to DOWNLOAD_COMPLETE.
        if (id.length() > 0) {
            Intent i = new Intent();

            if (progress < 0) i.setAction(DOWNLOAD_FAILED);
            else {
                if (progress < 100) i.setAction(DOWNLOAD_PROGRESS);
                else i.setAction(DOWNLOAD_COMPLETE);
            }
            i.putExtra("progress", progress);
            i.putExtra("id", id);

            // LocalBroadcastManager delivers only to receivers registered in the same app process.
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            lbm.sendBroadcast(i);
        }
    }


    /**
     *
     * Convert Stream to String
     * @param inStream InputStream
     * @return String
     */
    private String convertStreamToString(InputStream inStream) {
        // Reads with the platform default charset, which is UTF-8 on Android.
        BufferedReader rd = new BufferedReader(new InputStreamReader(inStream), 8192);

        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = rd.readLine()) != null) {
                // Each line gets "\n", so "a\r\nb" becomes "a\nb\n". Line endings are normalised
                // and a trailing newline is always added, while an empty stream yields "".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // Wrapping as RuntimeException lets the callers' catch (Exception) blocks report read
            // failures as ordinary error results.
            throw new RuntimeException(e);
        } finally{
            try {
                // The stream is closed whether or not reading succeeded, which releases the
                // connection's body before disconnect.
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    /**
     *
     * Configure connection
     * @param urlConnection HttpURLConnection
     * @param iteration int
     * @return HttpURLConnection
     */
    private HttpURLConnection ConfigureGet(HttpURLConnection urlConnection, int iteration){
        urlConnection.setReadTimeout(READ_TIMEOUT * (iteration + 1));
        urlConnection.setConnectTimeout(CONNECT_TIMEOUT * (iteration + 1));
        urlConnection.setDoInput(true);
        // Only GET enables redirect following explicitly; ConfigurePost leaves the connection's
        // default.
        urlConnection.setInstanceFollowRedirects(true);

        return urlConnection;
    }


    /**
     *
     * Configure connection
     * @param urlConnection HttpURLConnection
     * @param iteration int
     * @param contentLength int
     * @return HttpURLConnection
     */
    private HttpURLConnection ConfigurePost(HttpURLConnection urlConnection, int iteration, int contentLength){

        // The attempt number scales both timeouts. For example i = 0 gives 5000 ms read and 3000 ms
        // connect, and i = 1 gives 10000 ms read and 6000 ms connect.
        urlConnection.setReadTimeout(READ_TIMEOUT * (iteration + 1));
        urlConnection.setConnectTimeout(CONNECT_TIMEOUT * (iteration + 1));
        urlConnection.setDoInput(true);

        // A length of 0 skips both settings, matching Post's rule of writing no body for empty
        // JSON.
        if (contentLength > 0) {
            // Fixed-length mode sends Content-Length and streams without buffering the whole body.
            urlConnection.setFixedLengthStreamingMode(contentLength);
            urlConnection.setRequestProperty("Content-Type", "application/json");
        }

        return urlConnection;
    }


    /**
     *
     * Configure Username and Password
     * @param urlConnection HttpURLConnection
     * @param userName String
     * @param password String
     * @return HttpURLConnection
     */
    private HttpURLConnection SetLoginInfo(HttpURLConnection urlConnection, String userName, String password){
        // Credentials are sent only when both the user name and the password are non-empty.
        if (userName.length() > 0 && password.length() > 0) {
            // For user "a" and password "b", "a:b" encodes to "YTpi", giving "Basic YTpi". NO_WRAP
            // keeps Base64 from appending a newline inside the header value. A null user or
            // password throws NullPointerException, which the try blocks in Get and Post catch.
            String userpass = userName + ":" + password;
            String basicAuth = "Basic " + Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
            urlConnection.setRequestProperty("Authorization", basicAuth);
        }

        return urlConnection;
    }

}
