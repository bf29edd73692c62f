// Stand-in for the device's spell checker service, as Robolectric shadows of TextServicesManager and
// SpellCheckerSession: a session exists where the machine has a word list (/usr/share/dict/words,
// Debian's wamerican), and it answers each word later, on the main thread, as in the dictionary
// (RESULT_ATTR_IN_THE_DICTIONARY) or as a likely typo.
package org.cocos2dx.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SpellCheckerSession.SpellCheckerSessionListener;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

public final class SpellService {
    public static final String WORD_LIST = "/usr/share/dict/words";
    private static Set<String> words;

    private SpellService() {
    }

    private static synchronized Set<String> words() throws IOException {
        if (words == null) words = new HashSet<String>(Files.readAllLines(Paths.get(WORD_LIST)));
        return words;
    }

    @Implements(TextServicesManager.class)
    public static class Manager {
        @Implementation
        protected SpellCheckerSession newSpellCheckerSession(Bundle bundle, Locale locale, SpellCheckerSessionListener listener, boolean referToSpellCheckerLanguageSettings) {
            if (!Files.isReadable(Paths.get(WORD_LIST))) return null;
            SpellCheckerSession session = Shadow.newInstanceOf(SpellCheckerSession.class);
            ((Session) Shadow.extract(session)).listener = listener;
            return session;
        }
    }

    @Implements(SpellCheckerSession.class)
    public static class Session {
        SpellCheckerSessionListener listener;

        @Implementation
        protected void getSentenceSuggestions(TextInfo[] textInfos, int suggestionsLimit) throws IOException {
            SentenceSuggestionsInfo[] answers = new SentenceSuggestionsInfo[textInfos.length];
            for (int i = 0; i < textInfos.length; i++) {
                String text = textInfos[i].getText();
                boolean known = words().contains(text) || words().contains(text.toLowerCase(Locale.ROOT));
                // No suggestions are ever offered and suggestionsLimit is ignored, whereas a real
                // spell checker may return up to that many.
                SuggestionsInfo info = new SuggestionsInfo(known ? SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY
                        : SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO, new String[0], textInfos[i].getCookie(), textInfos[i].getSequence());
                // Each text is answered as a single word spanning the whole text, unlike a real
                // spell checker, which splits a sentence into its words.
                answers[i] = new SentenceSuggestionsInfo(new SuggestionsInfo[] {info}, new int[] {0}, new int[] {text.length()});
            }
            new Handler(Looper.getMainLooper()).post(() -> listener.onGetSentenceSuggestions(answers));
        }
    }
}
