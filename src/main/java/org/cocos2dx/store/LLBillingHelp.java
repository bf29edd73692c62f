package org.cocos2dx.store;

import com.android.billingclient.api.BillingFlowParams;

import org.cocos2dx.billing.LLStoreHelp;
import org.cocos2dx.billing.LLStoreInfo;
import org.cocos2dx.billing.LLStoreJson;
import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.googlebilling.GoogleBilling;

/**
 * Wraps GoogleBilling for the activity. Until init() has created the billing manager, every public
 * call does nothing, and those returning a result return false.
 */
public class LLBillingHelp {

    // region === Debug ===================================================================================================================
    private static final String                TAG = "cocos2dj::LLBillingHelp";
    private static final boolean debugClass = false;
    // endregion === Debug ================================================================================================================


    // region === Variables ===============================================================================================================
    private final LLAppActivity mActivity;
    private       LLStoreInfo   mStoreInfo = null;
    private       GoogleBilling mBillingManager = null;
    public boolean isTimerRunning = false;
    private boolean isInit    = false;

    // endregion === Variables ============================================================================================================


    /* @fn  LLBillingHelp( LLAppActivity activity )*/
    public LLBillingHelp( LLAppActivity activity ) {
      mActivity = activity;
    }



    /* fn  public void init() */
    public void init() {

      // -- A -- Store has been initialized
      if( isInit ) {
        // init() runs once. Later calls keep the store info and billing manager built by the first
        // call.
        return;
      }

      // -- B -- Load store json info
      loadStoreJsonInfo();

      // -- C -- Send store basic information to cpp
      sendStoreJsonItemBasicInfo();

      // -- D -- init google billing manager
      mBillingManager     = new GoogleBilling( mActivity , mStoreInfo );

      // -- E -- set default flag
      isInit = true;
    }

    /* fn  public void destroy() */
    public void destroy() {

      // Does nothing before init().
      if( mBillingManager == null ) {
        return;
      }

      mBillingManager.destroy();

    }


    /* fn  private void loadStoreJsonInfo()*/
    private void loadStoreJsonInfo() {
      // Must run before the billing manager is built, because both the C++ item list and the
      // GoogleBilling constructor read mStoreInfo.
      mStoreInfo = LLStoreJson.loadFile( mActivity , "sdkbox_config.json" );
    }


    /* fn  private void sendStoreJsonItemBasicInfo() */
    private void sendStoreJsonItemBasicInfo() {
      LLStoreHelp.cppStoreJsonList( LLStoreHelp.stringFromJsonBasicInfo( mStoreInfo ) );

    }

    /* fn  public void updateBillingProcess() */
    public void updateBillingProcess() {

      if( mBillingManager == null ) {
        return;
      }

      // updateBillingProcess, updateStoreInfo and sendInfoFromStore all end in the same
      // initStore() call. They differ only in whether they report a result.
      mBillingManager.initStore();

    }



    /* fn     public boolean updateStoreInfo() */
    public boolean updateStoreInfo() {

      // -- A -- Billing process is not initialize - we can not do anything
      if( mBillingManager == null ) {
        return false;
      }

      // -- B -- Sync info from store
      mBillingManager.initStore();

      return true;
    }


    /* fn     public boolean sendInfoFromStore() */
    public boolean sendInfoFromStore() {

      // -- A -- Billing process is not initialize - we can not do anything
      if( mBillingManager == null ) {
        return false;
      }

      // -- B -- Sync info from store
      mBillingManager.initStore();

      return true;
    }



    /* fn  public boolean getRestoreAction()  */
    public boolean getRestoreAction() {


      // -- A -- Billing process is not initialize - we can not do anything
      if( mBillingManager == null ) {
        return false;
      }

      // -- B -- Sync info from store
      mBillingManager.queryPurchases();

      // True means the purchase query was started, not that any purchase was found.
      return true;
    }



    /* fn  public boolean purchase( String aSkuKey ) */
    public boolean purchase( String aSkuKey ){

      // -- A -- Billing process is not initialize - we can not do anything
      if( mBillingManager == null ) {
        return false;
      }

      // -- B -- Prepare the parameter to sell
      BillingFlowParams mParameters  =  mBillingManager.getBillingFlowParamsForSku( aSkuKey );

      // -- C -- launch Flow
      mBillingManager.launchBillingFlow( mActivity, mParameters );

      // True means the billing flow was launched, not that the purchase went through.
      return true;
    }
}
