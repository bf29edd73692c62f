package org.cocos2dx.llutil;

import org.cocos2dx.cpp.LLAppActivity;

/**
 * The pool of audio players that C++ plays sounds through, shared by all audio helpers.
 */
public class LLAudioPlayerPool
{
    private final LLAppActivity m_activity;

    public LLAudioPlayerPool(LLAppActivity activity)
    {
        m_activity = activity;
    }
}
