/*
 * Streams a URL to a local file on a background thread in 4096-byte blocks and counts the bytes
 * for GetProgress. doInBackground opens the connection and the output file, then copies until end
 * of stream, checking isCancelled after each block. On error or cancel it closes the streams
 * itself and returns false. On success the streams stay open until onPostExecute flushes and
 * closes them, so the file is complete only after that.
 */
package com.galdarel.silver_arrow.net;

import android.os.AsyncTask;

import com.galdarel.silver_arrow.LOG;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Network File Downloader Class
 */
public class NetFileDownloader extends AsyncTask<Void, Void, Boolean> {
    static final String TAG = "NetFileDownloader";

    /**
     * Used both for the block array and for the BufferedInputStream's buffer size.
     */
    static final int BUF_BLOCK_SIZE = 4096;
    static final int TIMEOUT_CONNECT = 30000;
    /**
     * In milliseconds: 30 s to connect, then 5 s for any single read to stall.
     */
    static final int TIMEOUT_READ = 5000;

    private URL m_url = null;
    private InputStream m_inputStream = null;
    private BufferedInputStream m_bufferedInputStream = null;
    private FileOutputStream m_fileOutputStream = null;
    /**
     * One block, reused for every read.
     */
    private byte[] m_pBlock = new byte[BUF_BLOCK_SIZE];
    /**
     * -1 when the server gives no length, in which case GetProgress stays 0.
     */
    private long m_lTotalByte = 0;
    private long m_lCurrentByte = 0;
    private URLConnection m_urlConnection = null;

    private String m_urlStr;
    private File m_outputFile;

    /**
     * constructor
     * @param strUrl (URL)url of download file
     * @param outputFile output File
     */
    public NetFileDownloader(String strUrl, File outputFile ) {
        // A null outputFile throws here in the constructor.
        LOG.i(TAG, "download from [" + strUrl + "]");
        LOG.i(TAG, "download to   [" + outputFile.getPath() + "]");

        m_urlStr = strUrl;
        m_outputFile = outputFile;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        /// if cancelled, stop immediately
        if( isCancelled() ) {
            LOG.i(TAG, "doInBackground: already cancelled");
            return false;
        }

        /// URL Open
        try {
            m_url = new URL(m_urlStr);
        } catch (MalformedURLException e) {
            /// error
            LOG.e(TAG, "MalformedURLException: " + e.getMessage());
            return false;
        }

        try {
            m_urlConnection = m_url.openConnection();
            m_urlConnection.setReadTimeout( TIMEOUT_READ );
            m_urlConnection.setConnectTimeout( TIMEOUT_CONNECT );
            // getInputStream sends the request, so both timeouts must be set before it.
            m_inputStream = m_urlConnection.getInputStream();
        } catch (IOException e) {
            /// error
            LOG.e(TAG, "IOException(a): " + e.getMessage());
            return false;
        }

        m_bufferedInputStream = new BufferedInputStream( m_inputStream, BUF_BLOCK_SIZE );

        try {
            // Opening the file truncates any existing content.
            m_fileOutputStream = new FileOutputStream( m_outputFile );
        } catch (IOException e) {
            /// error
            LOG.e(TAG, "IOException(b): " + e.getMessage());
            // m_fileOutputStream is still null here, which CloseStreams allows.
            CloseStreams();
            return false;
        }

        /// download
        m_lTotalByte = m_urlConnection.getContentLength();
        LOG.i(TAG, "file size = " + m_lTotalByte + " bytes");
        m_lCurrentByte = 0;
        try {
            for( ; ; ) {
                // Returns up to 4096 bytes, often fewer, so only iLen bytes are written.
                int iLen = m_bufferedInputStream.read( m_pBlock );

                /// if finished, stop downloading
                if( iLen == -1 ) {
                    break;
                }

                /// write to output file
                m_fileOutputStream.write( m_pBlock, 0, iLen );

                // Counted after the write, so progress reflects bytes written.
                m_lCurrentByte = m_lCurrentByte + iLen;

                /// if cancelled, stop immediately
                if( isCancelled() ) {
                    LOG.i(TAG, "download - cancelled");
                    // The partial file stays on disk.
                    CloseStreams();
                    return false;
                }
            }
        } catch (IOException e) {
            /// error
            LOG.e(TAG, "IOException(c): " + e.getMessage());
            CloseStreams();
            return false;
        }

        LOG.i(TAG, "download - complete");
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result ) {
        if( result ) {
            LOG.i(TAG, "onPostExecute: result = true");

            try {
                m_fileOutputStream.flush();
                m_fileOutputStream.close();
                m_bufferedInputStream.close();
            } catch (IOException e) {
                LOG.e(TAG, "IOException: " + e.getMessage());
            }
        } else {
            // do nothing
            LOG.i(TAG, "onPostExecute: result = false");
        }
    }

    /**
     * close the streams where onPostExecute does not (failed or cancelled download)
     */
    private void CloseStreams() {
        try {
            if( m_fileOutputStream != null ) m_fileOutputStream.close();
            // Every call site runs after the buffered stream is created, so it is never null here.
            m_bufferedInputStream.close();
        } catch (IOException e) {
            LOG.e(TAG, "IOException: " + e.getMessage());
        }
    }

    /**
     * get progress rate
     * @return download-progress rate[percent]
     */
    public int GetProgress() {
        // 100L forces long arithmetic before the division; for example, 1,500 of 6,000 bytes gives
        // 150,000 / 6,000 = 25.
        return m_lTotalByte <= 0 ? 0 : (int)(100L * m_lCurrentByte / m_lTotalByte);
    }
}
