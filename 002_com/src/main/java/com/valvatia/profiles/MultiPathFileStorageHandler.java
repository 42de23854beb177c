package com.valvatia.profiles;

import java.io.File;

public class MultiPathFileStorageHandler extends FileStorageHandler {
    
    /**
     * Always returns null, and setCachedStorageDirectory ignores its argument, so this handler
     * never keeps a directory between calls.
     */
    protected File getCachedStorageDirectory() {
        return null;
    }
    
    protected void setCachedStorageDirectory(File dir) {
    }
    
    /**
     * Return a path information description that is appended to the directory name for packaging.
     * @return The path information description that would be appended to the directory name for packaging, or null.
     */
    protected String getPackagingDirOverride() {
        return null;
    }    
}
