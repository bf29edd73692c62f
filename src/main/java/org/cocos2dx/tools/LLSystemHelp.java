package org.cocos2dx.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.print.PrintHelper;
import android.util.Log;

import java.io.File;

import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.llutil.LLConnectivity;
import org.cocos2dx.llutil.LLExport;
import org.cocos2dx.llutil.LLFileHelper;
import org.cocos2dx.llutil.LLPathHelp;
import org.cocos2dx.llutil.LLPrint;
import org.cocos2dx.store.RatingAPI;

/**
 * Static entry points for the C++ side. Most return false when the activity is null, but several
 * dereference the activity without checking it.
 */
public class LLSystemHelp {

  // region === Debug ===================================================================================================================
  private static final String      TAG = "cocos2dj::LLSystemHelp";
  private static final boolean debugClass = false;
  // endregion === Debug ================================================================================================================



  public static native String cppGetUserRoot();
  public static native String cppCommunicationTest();
  public static native void   cppCommunicate(final String aCommand );
  public static native void   cppAssetsCopyDone( int aStatus );
  public static native void   cppOrientationChanged( int aOrientation );

  public static native void   cppUpdateLoadingIndicator( String aStatus);


  /* fn  public static boolean resumeSystem( LLAppActivity aActivity , int aOrientation ) */
  static public boolean resumeSystem( LLAppActivity aActivity , int aOrientation ) {

    if( aActivity == null ) {
      return false;
    }

    return aActivity.resumeSystem( aOrientation );

  }


  /* fn  public boolean checkJava( LLAppActivity aActivity ) */
  static public boolean checkJava( LLAppActivity aActivity ) {

    aActivity.checkJava();



    // Always true. Any failure inside checkJava propagates as an exception.
    return true;
  }



  /* fn  isDeviceSleeping( LLAppActivity aActivity ) */
  static public boolean isDeviceSleeping( LLAppActivity aActivity ) {

    // -- A -- activity does not exist any more
    if( aActivity == null ) {
      // A missing activity counts as sleeping, so callers treat it like a paused app.
      return true;
    }

    // -- B -- instance exist
    boolean mAppAwake = true;
    try {
      mAppAwake = aActivity.isAppAwake();
    }
    catch ( Exception exception ) {
      Log.d( TAG , "  > exception " + exception );

      // A failed awake query is also reported as sleeping.
      return true;
    }

    return !mAppAwake;

  }




  /* fn  public boolean spellCheck( LLAppActivity aActivity , final String aText )*/
  static public boolean spellCheck( LLAppActivity aActivity , final String aText ) {

    // -- A -- activity does not exist any more
    if( aActivity == null ) {
      return false;
    }

    return aActivity.spellCheck( aText );
  }


  /* fn  public boolean startAutoSpellCheck( LLAppActivity aActivity )*/
  static public boolean startAutoSpellCheck( LLAppActivity aActivity ) {

    if( aActivity != null ) {
      aActivity.startAutoSpellCheck( );
    }

    // Returns true even when the activity is null and nothing was started.
    return true;
  }


  /* fn  public boolean isSpellCheck( LLAppActivity aActivity ) */
  static public boolean isSpellCheck( LLAppActivity aActivity ) {

    if( aActivity == null ) {
      return false;
    }

    return aActivity.isSpellCheck();
  }




  //===========================================================================
  // region   api -  store
  //===========================================================================

  /* fn  public boolean goToAppSettings( LLAppActivity aActivity )*/
  static public boolean goToAppSettings( LLAppActivity aActivity ) {

    Intent mIntent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            , Uri.fromParts ( "package"
            ,LLPathHelp.packageName( aActivity )
            , null
    ) );

    // Opens the app's settings page in its own task.
    mIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    aActivity.startActivity( mIntent );

    return true;
  }





  /*  fn  static public boolean isOnline( Context aContext )*/
  static public boolean isOnline( Context aContext ){

    boolean mHasResult = true;

    try{
      mHasResult = LLConnectivity.isConnected( aContext );
    }
    catch ( Exception exception ) {
      Log.d( TAG , "  > exception " + exception );

      // Any exception from the connectivity check is reported as offline.
      mHasResult = false;
    }

    return mHasResult;
  }




  /* fn  static public String getUserCountry( LLAppActivity aActivity   ) */
  static public String getUserCountry( LLAppActivity aActivity   ) {

    String mCountry = "";
    // Below API 24 the single Configuration.locale is used; from API 24 the first entry of
    // getLocales(). The country can be "" when the locale has no region.
    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
      //noinspection deprecation
      mCountry = aActivity.getResources().getConfiguration().locale.getCountry();
    } else {
      mCountry = aActivity.getResources().getConfiguration().getLocales().get( 0 ).getCountry();
    }

    return mCountry;

  } //end of function getUserCountry



  /*fn  static public boolean updateStoreInfo(LLAppActivity aActivity)  */
  static public boolean updateStoreInfo(LLAppActivity aActivity)  {

    // False covers both a missing activity and a missing billing helper. True only means the
    // request was passed on to the helper.
    if( aActivity == null ) {
      return false;
    }

    // -- B -- Billing Process is not ready
    if( aActivity.getBillingHelper() == null ) {
      return false;
    }

    return aActivity.getBillingHelper().updateStoreInfo();
  }




  /*fn  static public boolean getRestoreAction(LLAppActivity aActivity) */
  static public boolean getRestoreAction(LLAppActivity aActivity)  {

    if( aActivity == null ) {
      return false;
    }

    // -- B -- Billing Process is not ready
    if( aActivity.getBillingHelper() == null ) {
      return false;
    }

    return aActivity.getBillingHelper().getRestoreAction();
  }




  /* fn  static public boolean purchase(LLAppActivity aActivity , String aName) */
  static public boolean purchase(LLAppActivity aActivity , String aName) {

    if( aActivity == null ) {
      return false;
    }

    // -- B -- Billing Process is not ready
    if( aActivity.getBillingHelper() == null ) {
      return false;
    }

    return aActivity.getBillingHelper().purchase( aName );
  }




  /* fn  static public boolean doNativeRateApp(LLAppActivity aActivity ) */
  static public boolean doNativeRateApp(LLAppActivity aActivity ) {

    if( aActivity != null ) {
      // The real outcome reaches C++ later through cppCommunicate, so the return value is always
      // true.
      RatingAPI.tryNativeRate( aActivity );
    }

    return true;
  }




  /* fn  static public boolean sendInfoFromStore( LLAppActivity aActivity ) */
  static public boolean sendInfoFromStore( LLAppActivity aActivity ) {

    if( aActivity == null ) {
      return false;
    }

    // -- B -- Billing Process is not ready
    if( aActivity.getBillingHelper() == null ) {
      return false;
    }

    return aActivity.getBillingHelper().sendInfoFromStore();
  }






  // endregion   api -  store

  /* fn  public boolean exportFile(  LLAppActivity aActivity , final String aFilePath , final String aMimeType , final String aToEmail , final String aSubject , final String aMessage ) */
  static public boolean exportFile( LLAppActivity aActivity , final String aFilePath , final String aMimeType , final String aToEmail , final String aSubject , final String aMessage ) {
    return LLExport.exportFile( aActivity , aFilePath ,  aMimeType ,  aToEmail ,  aSubject , aMessage );
  }//end of function exportFile

  /* fn  public boolean importFile( LLAppActivity aActivity , final  String aPathFileName ) */
  static public boolean importFile( LLAppActivity aActivity , final  String aPathFileName ) {
    aActivity.setImportPath( aPathFileName );

    LLExport.importFile( aActivity , aActivity.MY_IMPORT_REQUEST_CODE );
    return true;
  }//end of function importFile

  /* fn  public boolean setImportPath( LLAppActivity aActivity , final String aPathFileName )*/
  static public boolean setImportPath( LLAppActivity aActivity , final String aPathFileName ) {
    aActivity.setImportPath( aPathFileName );
    return true;
  } //end of function setImportPath




  /* fn  public boolean askPrintImageFile( LLAppActivity aActivity  , final String aImagePath , final String aPrintTitle) {*/
  static public boolean askPrintImageFile( LLAppActivity aActivity  , final String aImagePath , final String aPrintTitle) {
    return LLPrint.printImageFile( aActivity , aImagePath , aPrintTitle );
  } //end of function askPrintImageFile

  /* fn  public boolean askPrintPdfFile( LLAppActivity aActivity  , final String aPdfPath , final String aPrintTitle , final int aPaperType , final int aOrientation ){ */
  static public boolean askPrintPdfFile( LLAppActivity aActivity  , final String aPdfPath , final String aPrintTitle , final int aPaperType , final int aOrientation ){
    return LLPrint.printPdfFile( aActivity , aPdfPath , aPrintTitle , aPaperType , aOrientation );
  } //end of function askPrintPdfFile


  /* fn  public boolean isPrintSupported( LLAppActivity aActivity  ) */
  static public boolean isPrintSupported( LLAppActivity aActivity  ) {
    // --- A ---  because Print is not in the emulator and system if not android.support.v4.print.PrintHelper.systemSupportsPrint()
    return PrintHelper.systemSupportsPrint();
  }


  /* fn  public boolean isPdfSupported() */
  static public boolean isPdfSupported(  ) {
    boolean mSupported = false;
    // PDF is reported as supported from API level 19 upward.
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
      mSupported = true;
    }

    return mSupported;
  }

  /* fn  public boolean writePdfFromImages( LLAppActivity aActivity  , final String aImagePaths, final String aPdfFolderPath, final String aPdfFileName, final int aSheetWidth, final int aSheetHeight ,  final int aPageNumber , final int aImageWidth)*/
  static public boolean writePdfFromImages( LLAppActivity aActivity  , final String aImagePaths, final String aPdfFolderPath, final String aPdfFileName, final int aSheetWidth, final int aSheetHeight ,  final int aPageNumber , final int aImageWidth) {
    LLPrint.writePdfFromImages(   aActivity  ,  aImagePaths,  aPdfFolderPath, aPdfFileName, aSheetWidth, aSheetHeight ,   aPageNumber , aImageWidth );


    // Always true, whatever writePdfFromImages does.
    return true;
  }


  /* fn  public boolean zipFilePaths( LLAppActivity aActivity , final String aFolderPath , final String aZipFilePath ) */
  static public boolean zipFilePaths( LLAppActivity aActivity , final String aFolderPath , final String aZipFilePath ) {
    return LLExport.zipFilePaths( aActivity , aFolderPath , aZipFilePath );
  }




  /* fn  public boolean unzipFilePaths( LLAppActivity aActivity , final String aZipFilePath , final String aFolderPath ) */
  static public boolean unzipFilePaths( LLAppActivity aActivity , final String aZipFilePath , final String aFolderPath ) {
    return LLExport.unzipFilePaths( aActivity , aZipFilePath , aFolderPath );
  }





  /* fn  public boolean createSubFolders( LLAppActivity aActivity , final String aParentFolder ,  final String aRegisterFolder , final int aStartNumber) */
  static public boolean createSubFolders(  LLAppActivity aActivity , final String aParentFolder ,  final String aRegisterFolder , final int aStartNumber) {

   return LLFileHelper.createSubFolders( aActivity , aParentFolder  ,  aRegisterFolder ,  aStartNumber);

  }


  /* fn  public boolean clearDirectory(  LLAppActivity aActivity , final String aPath, final int aAllowedLevel ) */
  static public boolean clearDirectory(  LLAppActivity aActivity , final String aPath, final int aAllowedLevel ) {
    return LLFileHelper.clearDirectory(  aActivity , aPath,  aAllowedLevel  );
  }


  /* fn  public boolean deleteFile(  LLAppActivity aActivity , final String aPath) */
  static public boolean deleteFile(  LLAppActivity aActivity , final String aPath ) {
    // A path that does not exist counts as deleted. An existing directory is left in place and
    // gives false. A null path makes the File constructor throw, which is caught, so the result is
    // false.
    boolean mSuccess = false;
    try {

      File    mFile   = new File(aPath);

      if( mFile.exists() == false ) {
        mSuccess = true;
      } else {
        if ( mFile.isFile() ) {
          if( mFile.delete() ) {
            mSuccess = true;
          }

        }
      }

    }
    catch ( NullPointerException exception ) {
    }
    return mSuccess;
  }


} //end of class  LLSystemHelp
