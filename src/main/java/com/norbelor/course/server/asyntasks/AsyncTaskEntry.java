/*
 * Sends one HTTP request with a form-encoded body on a background thread and returns the response
 * text to a delegate. An execute method records the method type, URL, body and request id, then
 * queues the task with the shared entry manager, which runs it when a slot is free. On the main
 * thread, onPostExecute maps the result string to success or failure and then frees the slot. A
 * cancel goes through the same path with a marker string.
 */
package com.norbelor.course.server.asyntasks;

import android.os.AsyncTask;

import com.norbelor.course.server.ServerConfigs;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncTaskEntry extends AsyncTask<Void, Void, String> {

    /**
     * Result markers: a result equal to KEY_CANCEL means cancelled, and one starting with
     * KEY_ERROR carries an error message after the prefix.
     */
    private static final String KEY_ERROR = "REQUEST_ERROR";
    private static final String KEY_CANCEL = "REQUEST_CANCEL";

    /**
     * Method types chosen by the execute methods and read in doExcute.
     */
    private static final int GET = 0;
    private static final int POST = 1;
    private static final int PUT = 2;
    private static final int DELETE = 3;
    private static final int DELETE_BODY = 4;

    private AsyncTaskEntryDelegate asyncDelegate;
    private String urlRequest = "";
    private String params = "";
    private int idRequest = 0;
    private int method = GET;

    public AsyncTaskEntry(AsyncTaskEntryDelegate listenner) {
        this.asyncDelegate = listenner;
    }

    /**
     * Must run on the main thread, since the manager may start the task at once. Each task can be
     * queued only once.
     */
    private void create(int type, String url, String parameters, int requestId) {

        this.urlRequest = url;
        this.params = parameters;
        this.method = type;
        this.idRequest = requestId;

        AsyncTaskEntryManager.getInstance().push(this);
    }

    public void executeGet(int requestId, String url, String parameters) {
        create(GET, url, parameters, requestId);
    }

    public void executePost(int requestId, String url, String parameters) {
        create(POST, url, parameters, requestId);
    }

    public void executePut(int requestId, String url, String parameters) {
        create(PUT, url, parameters, requestId);
    }

    /**
     * Sends an empty body, so Content-Length is 0.
     */
    public void executeDelete(int requestId, String url) {
        create(DELETE, url, "", requestId);
    }

    public void executeDeletewithbody(int requestId, String url, String parameters) {
        create(DELETE_BODY, url, parameters, requestId);
    }

    /**
     * Changes the id passed to every later delegate callback, including callbacks for a task
     * already queued.
     */
    public void setIdRequest(int idRequest) {
        this.idRequest = idRequest;
    }

    @Override
    protected void onPreExecute() {
        if (asyncDelegate != null) {
            asyncDelegate.onStart(idRequest);
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        return doExcute();
    }

    @Override
    protected void onPostExecute(String result) {
        // Null and empty results both report a connection failure. Example: "REQUEST_ERRORTimeout"
        // becomes onFailure with "Timeout". Any other non-empty text, such as a JSON body, goes to
        // onSuccess.
        if (asyncDelegate != null && result != null) {
            if (result.length() > 0) {
                if (result.equals(KEY_CANCEL)) {
                    asyncDelegate.onFailure(idRequest, "Request cancel");
                } else if (result.startsWith(KEY_ERROR)) {
                    result = result.replace(KEY_ERROR, "");
                    asyncDelegate.onFailure(idRequest, result);
                } else {
                    asyncDelegate.onSuccess(idRequest, result);
                }
            } else {
                asyncDelegate.onFailure(idRequest, "Can not connect to server, please check internet on your device.");
            }
        } else if (asyncDelegate != null) {
            asyncDelegate.onFailure(idRequest, "Can not connect to server, please check internet on your device.");
        }

        // Runs whatever the outcome, so the manager can start the next queued request.
        AsyncTaskEntryManager.getInstance().didComplete(this);
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task never reaches onPostExecute on its own; passing KEY_CANCEL tells the
        // delegate and frees the slot.
        onPostExecute(KEY_CANCEL);
    }

    private String doExcute() {

        HttpURLConnection connection = null;
        String responsString = null;

        try {
            URL url = new URL(urlRequest);
            connection = (HttpURLConnection) url.openConnection();

            // Each type sets its method; both DELETE types send DELETE
            switch (method) {
                case GET: {
                    connection.setRequestMethod("GET");
                    break;
                }

                case POST: {
                    connection.setRequestMethod("POST");
                    break;
                }

                case PUT: {
                    connection.setRequestMethod("PUT");
                    break;
                }

                case DELETE:
                case DELETE_BODY: {
                    connection.setRequestMethod("DELETE");
                    break;
                }
            }

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Declares the byte length of params; for an empty body this is 0.
            connection.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));
            connection.setRequestProperty("Content-Language", "en-US");

            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Output is enabled for every type, so the body is always written, even when it is
            // empty.
            connection.setDoOutput(true);
            connection.setConnectTimeout(ServerConfigs.CONNECT_TIMEOUT);
            connection.setReadTimeout(ServerConfigs.SESSION_TIMEOUT);

            //Send request
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(params);
            wr.flush();
            wr.close();

            //Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            // A carriage return is added after each line, so lines "a" and "b" give "a\rb\r". The
            // original line endings are not kept.
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
            responsString = response.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            return "-1";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return responsString;
    }
}
