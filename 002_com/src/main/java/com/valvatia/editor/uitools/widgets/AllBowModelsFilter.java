/*
 * Filename filter that keeps model files and directories.
 */
package com.valvatia.editor.uitools.widgets;

import java.io.File;
import java.io.FilenameFilter;

// -----------------------------------------------------------------------------
// This FilenameFilter accepts model files (*.model) and directories and filters
// out all other files.
// -----------------------------------------------------------------------------

class AllBowModelsFilter implements FilenameFilter
{
    public boolean accept(File dir, String name)
    {
        // A name with a dot passes only if its lowercased extension is ".model", so "Order.MODEL"
        // passes and "a.txt" does not. A name without a dot passes only when it names a directory,
        // as "src" would.
        int iDot = name.lastIndexOf('.');
        if ((iDot >= 0) && (iDot != name.length()))
        {
            String ext = name.substring(iDot).toLowerCase();
            String bowExt = ".model";

            if (bowExt.equals(ext)) {
                return true;
            }
            else {
                return false;
            }
        }
        else
        {
          File f = new File(dir, name);
          
          if(f.isDirectory())
            return true;
          else
            return false;
        }
    }
}
