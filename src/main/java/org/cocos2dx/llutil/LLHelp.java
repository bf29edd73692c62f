package org.cocos2dx.llutil;

public class LLHelp
{
    // the name after the last '/', or the whole path when it has none
    public static String fileFromPath(String path)
    {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String addTrailingSep(String path)
    {
        return path.endsWith("/") ? path : path + "/";
    }
}
