/*
 * Static holder that collects request parameters from the "C Function" setters and owns at most
 * one CNET at a time. The setters store values; cSetParam stores the last group and raises
 * m_isRequest, so it belongs after the other setters. jExecCommand copies every stored field into
 * a new CNET and executes it. cGetState and the response getters poll that instance, and cEnd
 * detaches it.
 */
package com.galdarel.silver_arrow.net;

import android.content.Context;

import com.galdarel.silver_arrow.LOG;

/**
 * Network Manager Class
 */
public final class CNETManager {
	static final String TAG = "CNETManager";

	static Context m_hContext = null;
	static CNET m_Net = null;

	/**
	 * 0 means no request pending, and OpenRequest sets 1; only SetRequest or Init clear it, and
	 * jExecCommand does not.
	 */
	static int m_isRequest = 0;

	static String m_strUserAgent = null;
	static String m_strTitleCode = null;
	static int m_iAPI = -1;
	static String m_strURL = null;
	static String m_strEmail = null;
	static String m_strProductID = null;
	static String m_strAuthCode = null;
	static String m_strUserID = null;
	static String m_strPage = null;
	static String m_strNo = null;
	static String m_strLang = null;
	static String m_strCaution = null;
	static String m_strRevisions = null;
	static byte[] m_pGameData = null;
	static int m_iGameData = 0;
	static byte[] m_pSystemData = null;
	static int m_iSystemData = 0;

    /**
     * Init
     */
	public static void Init(Context hContext) {
        // Clears the instance and the flag but not the stored parameters, so values from an
        // earlier request remain until they are overwritten.
        m_hContext = hContext;
        m_Net = null;
        m_isRequest = 0;
	}

	/**
	 * Open Request
	 */
	public static void OpenRequest() {
        LOG.i(TAG, "OpenRequest");
		m_isRequest = 1;
	}

	/**
	 * Get Request
	 */
	public static int GetRequest() {
		return m_isRequest;
	}

	/**
	 * Set Request
	 */
	public static void SetRequest(int isRequest) {
		m_isRequest = isRequest;
	}

    /* --------------------------------------------------
     * C Function
     * -------------------------------------------------- */
    /**
     * cSetEnv
     */
    public static void cSetEnv( String strUserAgent, String strTitleCode )
    {
        LOG.i(TAG, "Begin" );
        // Resets the previous CNET to state 0 so polling does not see its old 2 or 3; this does
        // nothing when no instance exists.
        jSetState( 0 );

        m_strUserAgent = strUserAgent;
        m_strTitleCode = strTitleCode;
    }

    /**
     * cSetAccount
     */
    public static void cSetAccount( String strEmail, String strProductID, String strAuthCode, String strUserID )
    {
        m_strEmail = strEmail;
        m_strProductID = strProductID;
        m_strAuthCode = strAuthCode;
        m_strUserID = strUserID;
    }

    /**
     * cSetAPI
     */
    public static void cSetAPI( int iAPI, String strURL )
    {
        m_iAPI = iAPI;
        m_strURL = strURL;
    }

    /**
     * cSetBinaryGameData
     */
    public static void cSetBinaryGameData( byte[] pBuf, int iSize )
    {
        m_pGameData = pBuf;
        m_iGameData = iSize;
    }

    /**
     * cSetBinarySystemData
     */
    public static void cSetBinarySystemData( byte[] pBuf, int iSize )
    {
        m_pSystemData = pBuf;
        m_iSystemData = iSize;
    }

    /**
     * cSetParam
     */
    public static void cSetParam( String strPage, String strNo, String strLang, String strCaution, String strRevisions )
    {
        m_strPage = strPage;
        m_strNo = strNo;
        m_strLang = strLang;
        m_strCaution = strCaution;
        m_strRevisions = strRevisions;

        // Raising the flag here makes cSetParam the signal that a full parameter set is ready.
        OpenRequest();
    }

    /**
     * cEnd
     */
    public static void cEnd() {
        if( m_Net != null ) {
            // The running task is not cancelled; it can still finish and set 2 or 3 on the
            // detached instance.
            m_Net.SetState( 0 );	// 無効状態へ強制遷移
            m_Net = null;	// リリース
        }
        LOG.i(TAG, "End" );
    }

    /**
     * cGetState
     * @return Request State[-1:無効 0:invalid 1:Action 2:OK 3:ERROR]
     */
    public static int cGetState() {
        // -1 means no instance; otherwise the CNET's 0 to 3.
        return m_Net == null ? -1 : m_Net.GetState();
    }

    /**
     * cGetResponseDataBuf
     */
    public static byte[] cGetResponseDataBuf() {
        // The returned array is longer than the data, so read only cGetResponseDataSize bytes of
        // it.
        return m_Net == null ? null : m_Net.GetResponseDataBuf();
    }

    /**
     * cGetResponseDataSize
     */
    public static int cGetResponseDataSize() {
        return m_Net == null ? 0 : m_Net.GetResponseDataSize();
    }

    /* --------------------------------------------------
     * JAVA Function
     * -------------------------------------------------- */
    /**
     * jSetState
     */
    public static void jSetState( int iState ) {
        if( m_Net != null ) {
            m_Net.SetState( iState );
        }
    }

    /**
     * jExecCommand
     */
    public static void jExecCommand() {
        if( m_Net != null ) {
            // The old task is only dereferenced, not cancelled.
            m_Net = null;	// release
        }

        // create instance
        m_Net = new CNET( m_hContext );

        // set parameters and command
        m_Net.SetEnv( m_strUserAgent, m_strTitleCode );
        // Byte arrays pass by reference, so the stored buffers are shared with the new task.
        m_Net.SetAPI( m_iAPI, m_strURL );
        m_Net.SetAccount( m_strEmail, m_strProductID, m_strAuthCode, m_strUserID );
        m_Net.SetParam( m_strPage, m_strNo, m_strLang, m_strCaution, m_strRevisions );
        m_Net.SetBinaryGameData( m_pGameData, m_iGameData );
        m_Net.SetBinarySystemData( m_pSystemData, m_iSystemData );

        // exec
        m_Net.execute();
    }
}
