/*
 * Wraps an Android spell checker session and reports word checks to native code as 1 (in the
 * dictionary) or 0. doAutoStart opens a session and checks one known-correct and one misspelled
 * sample word; only if the callbacks rate both as expected is the checker marked available and
 * status 1 sent. Each request carries a cookie that maps to its word, and the listener callbacks
 * look the word up, cache the result by word and pass it to doResult. After the self-test,
 * doResult forwards results to native code. Session calls go through reflection.
 */
package org.cocos2dx.tools;

import android.content.Context;
import android.os.Build;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;

import org.cocos2dx.cpp.LLAppActivity;

public class LLSpellChecker implements SpellCheckerSession.SpellCheckerSessionListener  {
  private static final String TAG = "cocos2dj::SpellChecker";
  private static final boolean debugClass = false;

  // Spell Checker
  private static Method getSentenceSuggestions;
  private static Method getSuggestions;

  static {
    try {
      getSentenceSuggestions = SpellCheckerSession.class.getMethod(
              "getSentenceSuggestions", TextInfo[].class, int.class);
    } catch (NoSuchMethodException e) {
    }

    try {
      getSuggestions = SpellCheckerSession.class.getMethod(
              "getSuggestions", TextInfo.class, int.class);
    } catch (NoSuchMethodException e) {
    }
  }

  public static native void cppSpellCheckerResult(String aWord , int aCheckResult );
  public static native void cppSpellCheckerStatus(int aStatus );


  private LLAppActivity m_context = null;

  /**
   * Incremented before each request, so every request gets a new cookie.
   */
  private Integer m_cookie_counter = 0;

  private Integer m_isInitTestCount = 0;
  private String  m_isoLang         = "en";
  private String  m_goodExample     = "welcome";
  private String  m_wrongExample    = "welcom";
  private boolean m_isInitDone      = false;
  private boolean m_isReallyAvailable = false;

  private SpellCheckerSession m_spellCheckSession = null;

  private boolean m_didWellDoneGood  = false;
  private boolean m_didWellDoneWrong = false;

  /**
   * Cookie to word for sent requests, and word to cached 0/1 result; both are created in
   * initSession, which must run before any check.
   */
  private Hashtable<Integer, String>  m_cookieMap;
  private Hashtable<String,  Integer> m_resultMap;

  /**
   * Resets all self-test state. Only "fr" switches the sample words; any other language keeps the
   * current ones.
   */
  public void initSession( LLAppActivity aContext , String aIsoLang)  {

    // init some values
    m_isoLang      = aIsoLang;
    m_context      = aContext;

    m_cookie_counter = 0;

    m_cookieMap = new Hashtable<Integer, String>();
    m_resultMap = new Hashtable<String, Integer>();

    m_isInitDone         = false;
    m_isInitTestCount    = 0;
    m_isReallyAvailable  = false;
    m_didWellDoneGood    = false;
    m_didWellDoneWrong   = false;

    if( m_isoLang.equals("fr") == true ) {
      m_goodExample     = "bonjour";
      m_wrongExample    = "bonjou";
    }


    tryToInitASession();

  }


  public void doAutoStart(   LLAppActivity aContext , String aIsoLang ) {

    // Status 0 is sent first; status 1 can only come later from doResult once both sample words
    // pass.
    cppSpellCheckerStatus( 0 );

    initSession( aContext , aIsoLang );

    // With no session, the self-test ends at once with availability false, so every later check
    // returns early.
    if( m_spellCheckSession == null ) {
      // we will never get to do something
      m_isInitDone = true;
    } else {

      checkCurrentWordsSpelling( m_goodExample );
      checkCurrentWordsSpelling( m_wrongExample );
    }


  }

  public boolean isAvailable() {
    return m_isReallyAvailable;
  }

  /**
   * During the self-test, each answer for a sample word counts once. For example, "welcome" giving
   * 1 and "welcom" giving 0 makes the count 2 with both flags set, so the checker becomes
   * available. The answer that completes the test sets m_isInitDone, so the check below also
   * forwards that answer.
   */
  public void doResult( String aWord , int aCheckResult ) {

    if( m_isInitDone == false ) {

      if( aWord.equals( m_goodExample ) ) {
        if( aCheckResult == 1 ) {
          m_didWellDoneGood = true;
        }

        m_isInitTestCount++;
      }

      if( aWord.equals( m_wrongExample ) ) {
        if( aCheckResult == 0 ) {
          m_didWellDoneWrong = true;
        }

        m_isInitTestCount++;
      }

      if( m_isInitTestCount == 2 ) {

        if( ( m_didWellDoneGood == true) && ( m_didWellDoneWrong == true ) ) {
          m_isReallyAvailable = true;
          cppSpellCheckerStatus( 1 );
        }

        m_isInitDone = true;
      }

    }


    if( m_isInitDone == true ) {
      cppSpellCheckerResult( aWord , aCheckResult );

    }


  }

  public void checkCurrentWordsSpelling( String aWord ) {

    // A self-test that ended without passing turns every later check into a no-op.
    if( ( m_isInitDone == true ) && ( m_isReallyAvailable == false ) ) {
      return;
    }

    if( m_spellCheckSession == null ) {
      tryToInitASession();
    }

    // A cached word is answered at once through doResult, with no new request.
    if( m_resultMap.containsKey( aWord ) ) {
      doResult( aWord , m_resultMap.get( aWord ) );
      return;
    }

    // Above 20 cookies, removes the first cookie in the table's key order whose word already has a
    // result, together with that result. At most one pair goes per call, and none if no word has a
    // result yet.
    if( m_cookieMap.size() > 20 ) {


      Object[]keys = m_cookieMap.keySet().toArray();
      Integer toRemove = null;

      for( int dd = 0; dd < keys.length; dd++ ) {

        Integer key = (Integer)keys[ dd ];
        if( m_resultMap.containsKey( m_cookieMap.get( key ) ) ) {
          toRemove = key;

          break;
        }

      }

      if( toRemove != null ) {
        m_resultMap.remove( m_cookieMap.get( toRemove ) );
        m_cookieMap.remove( toRemove );
      }



    }



    if( m_spellCheckSession != null ) {
      m_cookie_counter += 1;
      m_cookieMap.put( m_cookie_counter , aWord );

      // A request that could not be sent ends the self-test without changing availability.
      if( isSentenceSpellCheckSupported() ) {
        if( getSentenceSuggestions( aWord , 2 , m_cookie_counter) == false ) {
          m_isInitDone = true;
        }
      } else {

        if( getSuggestions( aWord , 2, m_cookie_counter ) == false ) {
          m_isInitDone = true;
        }
      }

    }

  }



  @Override
  public void onGetSuggestions(SuggestionsInfo[] aResults) {

    boolean isCorrect = false;
    String word = "" ;
    for (int dd = 0; dd < aResults.length; dd++) {


      // Only the first result is read. A word counts as correct only when its attributes equal the
      // in-dictionary flag exactly; combined flags give 0.
      if( dd <= 0 ) {


        int key =  aResults[dd].getCookie() ;
        if( m_cookieMap.containsKey( key ) ) {

          word = m_cookieMap.get( key );

          if( SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY  == aResults[dd].getSuggestionsAttributes() ) {
            isCorrect = true;
          }

        }

      }
    }


    int mResult = 0;
    if( isCorrect ) {
      mResult = 1;
    }

    // An answer whose cookie is unknown leaves word empty and is dropped. Known answers are
    // cached by word for later requests.
    if (word.equals("") != true) {
      m_resultMap.put(word, mResult);
      doResult( word , mResult );
    }

  }

  /**
   * JELLY_BEAN is API level 16.
   */
  private static boolean isSentenceSpellCheckSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  @Override
  public void onGetSentenceSuggestions( SentenceSuggestionsInfo[] aResults) {
    if (!isSentenceSpellCheckSupported()) {
      return;
    }

    boolean isCorrect = false;
    String word = "" ;

    for (int i = 0; i < aResults.length; i++) {

      // Only the first suggestion of the first sentence is read, matching the single word sent per
      // request.
      if( i <= 0 ) {

        final SentenceSuggestionsInfo result = aResults[ i ];
        if (result == null) {
          continue;
        }
        for (int j = 0; j < result.getSuggestionsCount(); j++) {
          if( j <= 0 ) {
            final SuggestionsInfo info = result.getSuggestionsInfoAt( j );

            int key =  info.getCookie() ;
            if( m_cookieMap.containsKey( key ) ) {

              word = m_cookieMap.get( key );

              if( SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY  == info.getSuggestionsAttributes() ) {
                isCorrect = true;
              }

            }

          }
        }
      }

    }

    int mResult = 0;
    if( isCorrect ) {
       mResult = 1;
    }

    if( word.equals("") != true ) {
      m_resultMap.put( word , mResult );
      doResult( word , mResult );
    }

  }


  public boolean getSentenceSuggestions( String aText ,int suggestionsLimit, int aCookie ) {

    if (getSentenceSuggestions != null) {
      try {
        // The cookie is used as both cookie and sequence number, so the callback can find the word
        // from it.
        final TextInfo textInfo = new TextInfo( aText , aCookie , aCookie  );

        getSentenceSuggestions.invoke( m_spellCheckSession , new TextInfo[] {textInfo} , suggestionsLimit );

        return true;
      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      }
    }
    return false;
  }



  /**
   * Returns false when the method was not found, there is no session, or the call throws.
   */
  public boolean getSuggestions(String aText, int suggestionsLimit, int aCookie) {

    if (getSuggestions != null) {
      if (m_spellCheckSession == null) {
        return false;
      }
      try {

        final TextInfo textInfo = new TextInfo( aText , aCookie , aCookie );

        getSuggestions.invoke( m_spellCheckSession , textInfo , suggestionsLimit );

        return true;
      } catch (final Exception ex) {
        return false;
      }
    }

    return false;
  }




  /**
   * Keeps an existing session; otherwise it tries the requested language first and falls back to
   * the system choice.
   */
  private void tryToInitASession() {

    if( m_spellCheckSession != null ) {
      return;
    }

    m_spellCheckSession = getLanguageSession();
    if( m_spellCheckSession == null ) {
      m_spellCheckSession = getFallbackSession();
    }

  }

  // Session for the requested language, which also becomes the default locale
  private SpellCheckerSession getLanguageSession() {

    SpellCheckerSession session = null;
    try {
      // Built from the language code alone, for example "fr", with no country.
      Locale currentLocale = new Locale( m_isoLang );
      Locale.setDefault( currentLocale );

      final TextServicesManager tsm = (TextServicesManager) m_context.getSystemService( Context.TEXT_SERVICES_MANAGER_SERVICE );
      if (tsm != null) {
        session = tsm.newSpellCheckerSession(null, currentLocale, this, false);
      }
    } catch (final Exception ex) {
    }

    return session;

  }

  // Fallback session using the system language
  private SpellCheckerSession getFallbackSession() {

    SpellCheckerSession session = null;

    try {
      final TextServicesManager tsm = (TextServicesManager) m_context.getSystemService( Context.TEXT_SERVICES_MANAGER_SERVICE );
      if (tsm != null) {



          // The null locale together with the true flag lets the service follow the user's spell
          // checker language settings.
          session = tsm.newSpellCheckerSession(null, null, this, true);

      }
    } catch (final Exception ex) {
    }

    return session;

  }

}
