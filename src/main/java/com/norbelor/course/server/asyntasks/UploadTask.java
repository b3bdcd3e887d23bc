/*
 * Uploads one local file as a multipart POST in the background and reports each stage to an
 * UploadTaskDelegate. onPreExecute takes a partial wake lock and calls onStart. doInBackground
 * streams the request body and publishes percent progress, which onProgressUpdate passes on.
 * onPostExecute releases the lock and calls onSuccess when the background step returned null, or
 * onFailure otherwise. The id argument given to the delegate is always 0; the song id tells
 * uploads apart.
 */
package com.norbelor.course.server.asyntasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Arguments passed to execute() are ignored: everything the upload needs comes through the
 * constructor.
 */
public class UploadTask extends AsyncTask<String, Integer, String> {

    private Context               context;
    private int                   _sid;
    private PowerManager.WakeLock mWakeLock;
    private String                cCode;
    private String                cName;
    private String                _sName;
    private String                filePath;
    /**
     * Set only after the server response has been read to the end; onPostExecute hands it to
     * onSuccess.
     */
    private File                  uploadedFile;
    public UploadTaskDelegate     delegate;

    public UploadTask (Context context, int _sid, String cCode, String _sName, String _lPath, UploadTaskDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
        this._sid = _sid;
        this.filePath = _lPath;
        this.cCode = cCode;
        // cName is not a constructor parameter, so every upload sends NA for it.
        this.cName = "NA";
        this._sName = _sName;
    }

    @Override
    protected String doInBackground(String... params) {
        File file = new File(filePath);
        // A missing file ends the task with "0", which onPostExecute treats as a failure and
        // passes to onFailure.
        if (file.exists() == false)
            return "0";
        
        long fileLength = file.length();
        // The song name also serves as the filename sent in the file part.
        String fileName = _sName;
        
        HttpURLConnection conn = null;
        StringBuilder sbParam;
        try {
            sbParam = new StringBuilder();
            // The form fields are semicolon-separated key:value pairs, e.g. sid 7, name a and
            // cCode US give ;songID:7;songName:a;cCode:US;cName:NA.
            sbParam.append(";").append("songID").append(":").append(_sid).append(";").append("songName").append(":").append(_sName).append(";").append("cCode").append(":").append(cCode).append(";").append("cName").append(":").append(cName);
            URL url = new URL("http://upload.example/Music4U/upload_file.php");
            conn = (HttpURLConnection) url.openConnection();
            // Redirect following is turned off for this connection only.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            String twoHyphens = "\r\n--", boundary = "---------------------------" + "boundary", lineEnd = "--\r\n";
            // closing boundary written after the file content
            String tail = twoHyphens + boundary + lineEnd;
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setDoOutput(true);
            String head1 = "-----------------------------" + "boundary\r\n"
                    + "Content-Disposition:form-data;"
                    + sbParam.toString()+"\r\n\r\n\r\n";
            String head = "-----------------------------" + "boundary\r\n"
                    + "Content-Disposition: form-data; name=\"file_up\"; filename=\""
                    + fileName
                    + "\"\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Transfer-Encoding: binary\r\n";
            long totalSize = fileLength + tail.length();
            // The file part carries its own Content-length header, valued as the file size plus
            // the tail length.
            head += "Content-length: " + totalSize + "\r\n";
            head+="\r\n";
            head1 += head;
            // The length is recomputed once head1 has absorbed head, since fixed-length streaming
            // needs the exact byte count of head1, the file and the tail. writeBytes sends one
            // byte per char, so String.length() counts the bytes written.
            totalSize = file.length() + head1.length() + tail.length();
            conn.setRequestProperty("Content-length", "" + totalSize);
            // Fixed-length mode streams the body without buffering all of it, and writing more or
            // fewer bytes than declared makes the request fail.
            conn.setFixedLengthStreamingMode((int) totalSize);
            conn.connect();
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.writeBytes(head1);
            out.flush();
            int bytesRead, totalBytesSent = 0;
            byte[] buffer = new byte[1024];
            BufferedInputStream fileIn = new BufferedInputStream(new FileInputStream(file));
            while ((bytesRead = fileIn.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
                out.flush();
                totalBytesSent += bytesRead;
                // 100L keeps the product in long arithmetic, e.g. 2048 of 4096 bytes sent gives
                // 50. An empty file never enters the loop, so a fileLength of 0 is never divided
                // by.
                publishProgress((int) (totalBytesSent * 100L / fileLength));
            }
            fileIn.close();
            
            out.writeBytes(tail);
            out.flush();
            out.close();

            // getInputStream throws for an error HTTP status, which sends the task to the catch.
            // The body is read to the end before success is recorded.
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            uploadedFile = file;
        }
        catch (Exception ioe) {
            // a failed or rejected upload goes to onFailure with the error text
            return ioe.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // null tells onPostExecute that the upload succeeded.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may go off during the upload.
        // Its tag is this class's name.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Released in onPostExecute, or in onCancelled when the task is cancelled.
        mWakeLock.acquire();
        // Runs on the main thread before doInBackground, so the delegate hears onStart before any
        // progress.
        delegate.onStart(0, _sid);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // values[0] is the percentage computed in doInBackground, from 0 to 100.
        delegate.onUpdate(0, _sid, values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        // Any non-null result is an error, either "0" for a missing file or the exception text.
        if (result != null)
            delegate.onFailure(0, _sid, result);
        else
            delegate.onSuccess(0, _sid, uploadedFile);
    }

    @Override
    protected void onCancelled(String result) {
        // Cancellation calls no delegate method, so listeners get neither onSuccess nor onFailure.
        mWakeLock.release();
    }
}
