package com.valvatia.designer.model;

import java.util.Vector;

/**
* 
* class to implement object-based version stack.  It uses a fixed size
* array to implement a version history buffer.  Objects are stored, and 
* the buffer maintains a current location, and the oldest item's location.
* <pre>
* method		postCondition
* -------		-----------
* store(obj)	current=top=obj
*		
* undo()		if (current != bottom) --current
*				 
* redo()		if (current != top) ++current
* </pre>
*/

public class VersionHistory
{
     private Vector v = null;
     private int current;
     private int maxsize = 0;
     private int bottom;
     private int top;

     /**
     * create a history buffer of bufferSize size. if bufferSize is > 1023
     * then it uses a size of 1023; a negative size gives 0.
     */
    public VersionHistory(int bufferSize)
    {
          // For example, 5000 becomes 1023 and -3 becomes 0. A size of 0 turns history off:
          // nothing is stored and canUndo() is always false.
          if (bufferSize < 0)
            maxsize = 0;
          else if (bufferSize > 1023)
            maxsize = 1023;
          else maxsize = bufferSize;

          v = new Vector(maxsize);
          initIndexes();
          trace("constructor "+bufferSize);
    }

    /**
    * reset the history
    */
    private void initIndexes()
    {
          current = -1;
          bottom = -1;
          top = -1;
    }

    /**
    * dumps everything
    * 
    */
    void clear()
    {
      initIndexes();
    	v.clear();
    }
    
    /**
    * add an object to the history buffer
    * 
    */
    public void store(Object obj)
    {
          if (obj==null)
          {
                trace("store exit (null obj)");
                return;
          }
          if (maxsize == 0)
          {
          	 return;
          }
          else
          	++current;
          if (current == maxsize)
          { 
          	current = 0;
          }
          // Until the vector reaches that slot, setElementAt throws, so the first pass grows the
          // vector by appending.
          try {
                v.setElementAt(obj, current);
          } catch (ArrayIndexOutOfBoundsException exception) {
                    v.addElement(obj);
                    bottom = 0;
          } 
          // Storing after an undo makes this the top, which drops the redo entries above it.
          top = current;
          // Once full, wrapping onto the oldest slot overwrites it, so bottom moves up. With size
          // 3, a fourth store leaves bottom at 1, allowing at most maxsize-1 undos.
          if ( (current==bottom) && (v.size() >= maxsize) )
          { 
          	++bottom;
          	if (bottom == maxsize)
          		bottom = 0;
          }
          debug();
    }
    
    public void storeIfChanged(Object obj)
    {
          trace("store entry");
          if (obj==null)
          {
                trace("store exit (null obj)");
                return;
          }
          if (maxsize == 0)
          {
          	 return;
          }
          // No comparison with the previous entry is made, so this always stores.
          store(obj);
          trace("store exit");
    }

    /**
    * on an undo, you pass in the thing you are overwriting.  this is the
    * case where you already have the current thing on the screen.
    * 
    */
    public Object undo(Object currentState)
    {
          trace("undo entry");
          if (current == bottom)
          {
                trace("undo exit (at bottom)");
                return null;
          }
          if (maxsize == 0)
          {
          	 return null;
          }
          if (v.size() < maxsize)
          {
                v.setElementAt(currentState, current);
          }
          
          else
          {
                v.setElementAt(currentState, current);
          }
          return undo();
    }

    /**
    * steps back one version; returns null if at bottom
    * 
    */
    public Object undo()
    {
          trace("undo() entry");
          if (current == bottom)
          {
                trace("undo exit (at bottom)");
                return null;
          }
          if (maxsize == 0)
          {
          	 return null;
          }
          // Wraps backward around the ring: 0 steps to maxsize-1.
          if (current == 0)
          {
          	current = maxsize;
          }
          -- current;
          trace("undo() exit");
          debug();
          return v.elementAt(current);
    }
    private void debug()
    {
    }

    /**
    * redo returns null if at top
    * 
    */
    public Object redo()
    {
         trace("redo entry");
          if (!canRedo())
          {
                trace("redo exit (at top)");
                return null;
          }
          if (maxsize == 0)
          {
          	 return null;
          }
          ++current;
          // Wraps forward around the ring: maxsize-1 steps to 0.
          if (current == maxsize)
          {
          	 current = 0;
          }
          trace("redo exit");
          return v.elementAt(current);
    }

    /**
    * indicates whether there is an object to undo to
    * 
    */
    public boolean canUndo()
    {
          trace("canUndo");
          if (maxsize == 0)
          {
          	 return false;
          }
          return current != bottom;
    }
    
    /**
    * indicates whether there is an object to redo to
    * 
    */
    public boolean canRedo()
    {
    	trace("canRedo");
            if (maxsize == 0)
            {
            	return false;
            }
    	   return current != top;
    }

    private void trace(String loc)
    {
          StringBuffer sb = new StringBuffer("version history::"+loc+": bottom="+bottom);
          sb.append("  current="+current);
          sb.append("  top="+top);
          sb.append("  size="+maxsize);
    }
        public static void main(String[] args)
        {
          VersionHistory history = new VersionHistory(5);
          String obj = "1";
          history.store(obj);
          obj = "2";
          history.store(obj);
          obj = "3";
          // "3" replaces the current entry at index 1; undo then steps from index 1 to 0 and
          // prints "1".
          obj = (String)history.undo(obj);
          System.out.println(obj);
    }
}
