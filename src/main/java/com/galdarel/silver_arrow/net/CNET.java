/*
 * Sends one multipart HTTPS POST on a background thread and keeps the raw reply bytes for later
 * polling. The caller fills the request fields through the Set methods before execute().
 * doInBackground then picks the form fields that match m_iAPI, adds an MD5 authcode, writes the
 * form body, and reads the reply into a buffer that grows as it fills. m_iState tracks progress:
 * doInBackground sets 1, and onPostExecute sets 2 on success or 3 on failure. Only the first
 * GetResponseDataSize bytes of GetResponseDataBuf hold reply data.
 */
package com.galdarel.silver_arrow.net;

import android.content.Context;
import android.os.AsyncTask;

import com.galdarel.silver_arrow.LOG;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Network Class
 */
public class CNET extends AsyncTask<Void, Void, Boolean> {
    /// tag
    static final String TAG = "CNET";

    /**
     * Both values are in milliseconds: 10 s to connect, then 15 s allowed for each read stall.
     */
    static final int TIMEOUT_CONNECT = 10000;
    static final int TIMEOUT_READ = 15000;

    /**
     * Selectors for m_iAPI; only 2 through 9 have a case in doInBackground, so 0 or 1 leaves url
     * null and the request ends with result false.
     */
    static final int SERVER_API_DUMMY_OK = 0;
    static final int SERVER_API_DUMMY_ERROR = 1;
    static final int SERVER_API_PIN = 2;
    static final int SERVER_API_AUTH = 3;
    static final int SERVER_API_SAVE = 4;
    static final int SERVER_API_GLOBALSAVE = 5;
    static final int SERVER_API_LOAD = 6;
    static final int SERVER_API_REMOVE = 7;
    static final int SERVER_API_RESET = 8;
    static final int SERVER_API_REV = 9;

    /**
     * Sent in the Content-Type header, written with a leading "--" before every part, and with
     * "--" on both sides as the closing line, so it must not appear inside any part's content.
     */
    static final String HTTP_FORM_BOUNDARY = "12453BEHEH65aB03x";

    static final boolean DEBUG_SAVE_RESPONSE = false;

    //-------------------------------------------
    /// App Context
    Context m_hContext = null;
    /// HttpURLConnection
    HttpsURLConnection m_HttpURLConnection = null;
    /// Http Request State
    int m_iState = 0;
    /// response data buffer
    byte[] m_pResponseData = null;
    /**
     * Count of valid bytes in m_pResponseData; the array length is capacity, which is usually
     * larger.
     */
    int m_iResponseDataSize = 0;

    //--------------------------------
    String m_strUserAgent = null;
    String m_strTitleCode = null;
    /**
     * -1 matches no switch case, so a request run without SetAPI fails.
     */
    int m_iAPI = -1;
    String m_strURL = null;
    String m_strEmail = null;
    String m_strProductID = null;
    String m_strAuthCode = null;
    String m_strUserID = null;
    String m_strPage = null;
    String m_strNo = null;
    String m_strLang = null;
    String m_strCaution = null;
    String m_strRevisions = null;
    byte[] m_pGameData = null;
    int m_iGameData = 0;
    byte[] m_pSystemData = null;
    int m_iSystemData = 0;

    /**
     * constructor
     * @param context App Context
     */
    public CNET( Context context ) {
        m_hContext = context;
    }

    /**
     * SetEnv
     */
    public void SetEnv( String strUserAgent, String strTitleCode )
    {
        m_strUserAgent = strUserAgent;
        m_strTitleCode = strTitleCode;
    }

    /**
     * SetAPI
     */
    public void SetAPI( int iAPI, String strURL )
    {
        // strURL is used unchanged whichever API is chosen, and it must be an https URL because
        // the connection is cast to HttpsURLConnection.
        m_iAPI = iAPI;
        m_strURL = strURL;
    }

    /**
     * SetAccount
     */
    public void SetAccount( String strEmail, String strProductID, String strAuthCode, String strUserID )
    {
        // strEmail feeds the authcode only for PIN and AUTH, and strUserID for the rest;
        // strAuthCode is posted as "pincode" only by AUTH; strProductID goes into every authcode.
        m_strEmail = strEmail;
        m_strProductID = strProductID;
        m_strAuthCode = strAuthCode;
        m_strUserID = strUserID;
    }

    /**
     * SetParam
     */
    public void SetParam( String strPage, String strNo, String strLang, String strCaution, String strRevisions )
    {
        // Page goes out as groupno, No as slotno, Caution as stateflg for every API, Lang only for
        // PIN, and Revisions only for LOAD as rev.
        m_strPage = strPage;
        m_strNo = strNo;
        m_strLang = strLang;
        m_strCaution = strCaution;
        m_strRevisions = strRevisions;
    }

    /**
     * SetBinaryGameData
     */
    public void SetBinaryGameData( byte[] pBuf, int iSize )
    {
        // Stores the array reference only; SAVE posts the whole array as the "save" part, and
        // iSize is only logged.
        m_pGameData = pBuf;
        m_iGameData = iSize;
    }

    /**
     * SetBinarySystemData
     */
    public void SetBinarySystemData( byte[] pBuf, int iSize )
    {
        // Stores the array reference; SAVE and GLOBALSAVE post the whole array as "globalsave",
        // and iSize is only logged.
        m_pSystemData = pBuf;
        m_iSystemData = iSize;
    }

    /**
     * doInBackground
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        /// Begin
        m_iState = 1;
        // Drops any earlier reply, so a failure before the reply is read leaves the buffer null
        // and the size 0.
        if( m_pResponseData != null ) {
            // if response data buffer is exists, release first
            m_pResponseData = null;
        }
        m_iResponseDataSize = 0;

        /// End status
        boolean fRC = true;

        //========================
        // HTTP
        //========================
        try {
            URL url = null;
            // Text fields; HashMap iteration order is unspecified, so the parts reach the server
            // in no fixed order and must be matched by name.
            HashMap<String, String> paramMap = new HashMap<String, String>();
            // Binary parts, written after all text parts.
            HashMap<String, byte[]> binaryMap = new HashMap<String, byte[]>();
            // Initialised further down with all-null arguments, which selects the default key
            // managers, trust managers and random source.
            SSLContext sslcontext = SSLContext.getInstance("SSL");

            LOG.i(TAG, "User Agent = [" + m_strUserAgent + "]");
            LOG.i(TAG, "Title Code = [" + m_strTitleCode + "]");
            LOG.i(TAG, "API        = " + m_iAPI );
            LOG.i(TAG, "URL        = [" + m_strURL + "]");
            LOG.i(TAG, "Email      = [" + m_strEmail + "]");
            // The product ID and auth code are masked in the log; all other fields are logged as
            // they are.
            LOG.i(TAG, "Product ID = [" + (m_strProductID == null ? "null" : "***") + "]");
            LOG.i(TAG, "Auth Code  = [" + (m_strAuthCode == null ? "null" : "***") + "]");
            LOG.i(TAG, "User ID    = [" + m_strUserID + "]");
            LOG.i(TAG, "Page       = [" + m_strPage + "]");
            LOG.i(TAG, "No         = [" + m_strNo + "]");
            LOG.i(TAG, "Lang       = [" + m_strLang + "]");
            LOG.i(TAG, "Caution    = [" + m_strCaution + "]");
            LOG.i(TAG, "Revisions  = [" + m_strRevisions + "]");
            LOG.i(TAG, "GameData   = " + m_iGameData + " bytes");
            LOG.i(TAG, "SystemData = " + m_iSystemData + " bytes");

            // Every case builds the URL the same way and differs only in its form fields; a value
            // with no case leaves url null, so openConnection throws a NullPointerException, which
            // the catch turns into false.
            switch (m_iAPI) {
                case SERVER_API_PIN: {
                    url = new URL(m_strURL);

                    paramMap.put("emailaddr", m_strEmail);
                    paramMap.put("titlecode", m_strTitleCode);
                    paramMap.put("productkey", m_strProductID);
                    paramMap.put("lang", m_strLang);
                    paramMap.put("stateflg", m_strCaution);
                    // The authcode hashes "email:titlecode:productkey"; for example "a@b", "T",
                    // "P" becomes the MD5 of "a@b:T:P".
                    paramMap.put("authcode", createAuthCode(m_strEmail, m_strTitleCode, m_strProductID));

                    break;
                }
                case SERVER_API_AUTH: {
                    url = new URL(m_strURL);

                    paramMap.put("emailaddr", m_strEmail);
                    paramMap.put("titlecode", m_strTitleCode);
                    paramMap.put("productkey", m_strProductID);
                    paramMap.put("stateflg", m_strCaution);
                    paramMap.put("authcode", createAuthCode(m_strEmail, m_strTitleCode, m_strProductID));
                    // Sends the caller's pin as its own field, next to the computed authcode.
                    paramMap.put("pincode", m_strAuthCode);

                    break;
                }
                case SERVER_API_SAVE: {
                    url = new URL(m_strURL);

                    paramMap.put("userid", m_strUserID);
                    paramMap.put("titlecode", m_strTitleCode);
                    paramMap.put("stateflg", m_strCaution);
                    // For the data APIs the user ID takes the email's place in the hash.
                    paramMap.put("authcode", createAuthCode(m_strUserID, m_strTitleCode, m_strProductID));
                    paramMap.put("groupno", m_strPage);
                    paramMap.put("slotno", m_strNo);
                    binaryMap.put("globalsave", m_pSystemData);
                    // SAVE is the only API that sends both binary parts; each array must be
                    // non-null or the write throws.
                    binaryMap.put("save", m_pGameData);

                    break;
                }
                case SERVER_API_GLOBALSAVE: {
                    url = new URL(m_strURL);

                    paramMap.put("userid", m_strUserID);
                    paramMap.put("titlecode", m_strTitleCode);
                    paramMap.put("stateflg", m_strCaution);
                    paramMap.put("authcode", createAuthCode(m_strUserID, m_strTitleCode, m_strProductID));
                    binaryMap.put("globalsave", m_pSystemData);
                    break;
                }
                case SERVER_API_LOAD: {
                    url = new URL(m_strURL);

                    paramMap.put("userid", m_strUserID);
                    paramMap.put("titlecode", m_strTitleCode);
                    paramMap.put("stateflg", m_strCaution);
                    paramMap.put("authcode", createAuthCode(m_strUserID, m_strTitleCode, m_strProductID));
                    paramMap.put("groupno", m_strPage);
                    // LOAD is the only API that sends Revisions.
                    paramMap.put("rev", m_strRevisions);

                    break;
                }
                case SERVER_API_REMOVE: {
                    url = new URL(m_strURL);

                    paramMap.put("userid", m_strUserID);
                    paramMap.put("titlecode", m_strTitleCode);
                    paramMap.put("stateflg", m_strCaution);
                    paramMap.put("authcode", createAuthCode(m_strUserID, m_strTitleCode, m_strProductID));
                    paramMap.put("groupno", m_strPage);
                    paramMap.put("slotno", m_strNo);

                    break;
                }
                case SERVER_API_RESET: {
                    url = new URL(m_strURL);

                    paramMap.put("userid", m_strUserID);
                    paramMap.put("titlecode", m_strTitleCode);
                    paramMap.put("stateflg", m_strCaution);
                    paramMap.put("authcode", createAuthCode(m_strUserID, m_strTitleCode, m_strProductID));

                    break;
                }
                case SERVER_API_REV: {
                    url = new URL(m_strURL);

                    paramMap.put("userid", m_strUserID);
                    paramMap.put("titlecode", m_strTitleCode);
                    paramMap.put("stateflg", m_strCaution);
                    paramMap.put("authcode", createAuthCode(m_strUserID, m_strTitleCode, m_strProductID));
                    paramMap.put("groupno", m_strPage);
                    paramMap.put("slotno", m_strNo);

                    break;
                }
            }

            // A non-https URL makes this cast throw ClassCastException, so the request ends with
            // result false.
            m_HttpURLConnection = (HttpsURLConnection)url.openConnection();
            m_HttpURLConnection.setDoInput(true);
            m_HttpURLConnection.setDoOutput(true);
            m_HttpURLConnection.setUseCaches(false);
            // Chunk length 0 picks the default, so the body length need not be known in advance;
            // this must be set before the connection opens.
            m_HttpURLConnection.setChunkedStreamingMode( 0 );
            m_HttpURLConnection.setConnectTimeout( TIMEOUT_CONNECT );
            m_HttpURLConnection.setReadTimeout( TIMEOUT_READ );

            m_HttpURLConnection.setRequestMethod( "POST" );
            // The socket factory comes from this context, so init must run before
            // setSSLSocketFactory.
            sslcontext.init( null, null, null );
            m_HttpURLConnection.setSSLSocketFactory( sslcontext.getSocketFactory() );

            // ヘッダ設定
            m_HttpURLConnection.setRequestProperty("User-Agent", m_strUserAgent);
            // The boundary here must be the same one written between the parts below.
            m_HttpURLConnection.setRequestProperty("Content-Type", String.format( "multipart/form-data; boundary=%s", HTTP_FORM_BOUNDARY ) );

            //------------------------
            // POST param
            //------------------------
            DataOutputStream dos = null;
            try {
                // getOutputStream opens the connection, so every request property must already be
                // set.
                dos = new DataOutputStream( m_HttpURLConnection.getOutputStream() );

                // Each text part is a boundary line, a Content-Disposition line, a blank line, the
                // value and CRLF. writeBytes keeps only the low 8 bits of each char, and a null
                // value throws a NullPointerException, which fails the request.
                for (Map.Entry<String, String> paramValue : paramMap.entrySet()) {
                    dos.writeBytes( String.format( "%s%s\r\n", "--", HTTP_FORM_BOUNDARY ) );
                    dos.writeBytes( String.format( "Content-Disposition: form-data; name=\"%s\"\r\n", paramValue.getKey() ) );
                    dos.writeBytes("\r\n");
                    dos.writeBytes( paramValue.getValue() );
                    dos.writeBytes( "\r\n"  );
                }

                // Binary parts are declared as octet-stream files named "dummy" and are written
                // raw with write, not writeBytes.
                for (Map.Entry<String, byte[]> paramValue : binaryMap.entrySet()) {
                    dos.writeBytes( String.format( "%s%s\r\n", "--", HTTP_FORM_BOUNDARY ) );
                    dos.writeBytes( String.format( "Content-Disposition: form-data; name=\"%s\"; filename=\"dummy\"\r\n", paramValue.getKey() ) );
                    dos.writeBytes( "Content-type: application/octet-stream\r\n" );
                    dos.writeBytes( "Content-Transfer-Encoding: binary\r\n" );
                    dos.writeBytes( "\r\n"  );
                    dos.write( paramValue.getValue() );
                    dos.writeBytes( "\r\n" );
                }

                // The closing delimiter is the boundary with "--" added on both sides, which ends
                // the multipart body.
                dos.writeBytes( String.format( "%s%s--\r\n", "--", HTTP_FORM_BOUNDARY ) );
                dos.flush();
            } finally {
                if( dos != null ) {
                    dos.close();
                }
            }

            // getResponseCode waits for the reply; any status other than 200 is thrown and turned
            // into false.
            if( m_HttpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK ) {
                /// unexpected response error!!
                LOG.e(TAG, "[error] HTTP");
                throw new Exception();
            }

            // Starts at 2,097,152 bytes.
            m_pResponseData = new byte[ 1024 * 1024 * 2 ]; /// tentative [2Mbyte], doubled whenever it fills
            InputStream is = null;
            try {
                is = m_HttpURLConnection.getInputStream();
                int recv_size = 0;
                int read_size = 0;
                // Reads into the free tail of the buffer until end of stream. Because the buffer
                // is doubled as soon as it fills, the requested length is never 0. For example,
                // after 2,097,152 bytes it becomes a 4,194,304-byte copy that keeps the data
                // already read.
                while ((recv_size = is.read(m_pResponseData, read_size, m_pResponseData.length - read_size)) != -1) {
                    read_size = read_size + recv_size;
                    // Updated on every pass, so a failure partway through leaves the count of
                    // bytes received so far.
                    m_iResponseDataSize = read_size;
                    if( read_size == m_pResponseData.length ) {
                        m_pResponseData = Arrays.copyOf( m_pResponseData, read_size * 2 );
                    }
                }
            } finally {
                if( is != null ) {
                    is.close();
                }
            }
        } catch( Exception e ) {
            // The finally block calls Disconnect again; that second call does nothing because the
            // field is already null.
            e.printStackTrace();
            Disconnect();
            fRC = false;	///< return false, if exception occurred
        }
        finally {
        	// Runs on success too, so the connection is released before the result is returned.
        	Disconnect();   	
        }

        return fRC;
    }

    /**
     * Disconnect
     */
    private void Disconnect() {
        if( m_HttpURLConnection != null ) {
            m_HttpURLConnection.disconnect();
            m_HttpURLConnection = null;
        }
    }

    /**
     * onPostExecute
     */
    @Override
    protected void onPostExecute( Boolean result ) {
        // Runs on the UI thread after doInBackground; states 2 and 3 are set only here, so pollers
        // see 1 until this runs.
        if( result == true ) {
            LOG.i(TAG, "onPostExecute: result = true");
            m_iState = 2;
        } else {
            LOG.i(TAG, "onPostExecute: result = false");
            m_iState = 3;
        }
    }

    /**
     * get request state
     * @return Request State[0:invalid 1:Action 2:OK 3:ERROR]
     */
    public int GetState() {
        return m_iState;
    }
    /**
     * set request state
     * @param iState state
     */
    public void SetState(int iState) {
        // Lets CNETManager force the state, for example to 0 before dropping an instance.
        m_iState = iState;
    }

    /**
     * get response data
     * @return response data buffer
     */
    public byte[] GetResponseDataBuf() {
        // The array is capacity-sized; pair it with GetResponseDataSize.
        return m_pResponseData;
    }

    /**
     * get response data size
     * @return response data size
     */
    public int GetResponseDataSize() {
        return m_iResponseDataSize;
    }

    /// MD5でコードを作成
    private String createAuthCode( String value1, String value2, String value3 ) throws Exception {
        // String.format turns a null argument into the text "null", for example "u1:T:null" when
        // the product ID is unset.
        String param = String.format( "%s:%s:%s", value1, value2, value3 );
        MessageDigest md = MessageDigest.getInstance( "MD5" );
        // Characters outside ASCII become '?' before hashing; the 16-byte digest gives 32
        // uppercase hex characters.
        byte[] bytes = md.digest( param.getBytes("US-ASCII") );
        StringBuffer hex = new StringBuffer();
        for( byte b : bytes ) {
            // Formatting a negative byte with %X adds 256 first, so -1 prints as "FF".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * バイナリーファイルの読み込み
     */
    private byte[] readBinaryFile( String filename ) throws Exception {
        FileInputStream file = null;
        try {
            file = new FileInputStream( filename );
            // The buffer size is taken from available(), and one read call fills it.
            int filesize = file.available();
            byte[] buffer = new byte[filesize];
            file.read(buffer);

            return buffer;
        } finally {
            if( file != null ) {
                file.close();
            }
        }
    }
}
