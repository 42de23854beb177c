package com.valvatia.designer.builders.widgets.methodeditor;

import com.valvatia.designer.builders.widgets.Debug;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;

/**
 *
 * Generates context dependent content completion proposals
 *
 */

public class JavaCompletionHelper {

	/**
	 * Member lists per class name, shared by all callers and never cleared here. Lists built with
	 * only static methods are not stored.
	 */
	private static Hashtable completionsCache = new Hashtable();
	private static Hashtable methodTable = new Hashtable();
	private static MutableCompletionProposal[] defaultProposals;

	private static boolean inited = false;
	private static ClassFileTable cfTable;
	/**
	 * Built when the class loads, so the constructor's init runs once before any caller sees the
	 * instance.
	 */
	private static JavaCompletionHelper singleton = new JavaCompletionHelper();
    /**
     * A value of -1 means no proposals have been computed yet, so the first request never takes
     * the incremental path.
     */
    private int lastOffset;

	private MutableCompletionProposal[] currentSet;

	/**
	 * The identifier typed so far. findWordType sets it and getProposals clears it after
	 * filtering.
	 */
	private String partial;

    /**
     * One-shot flag. findWordType sets it, and getCompletions reads it and resets it in its
     * finally block.
     */
    private boolean staticOnly = false;

	private static final String NO_COMPLETION_AVAILABLE = "noCompletionAvailable";
	private static final String DEFAULT = "default";

	private JavaCompletionHelper() {
		super();

		init();

	}

	public static JavaCompletionHelper getInstance() {
		return singleton;
	}


	private void init() {

		if (inited)
			return;

		cfTable = ClassFileTable.getInstance();
		lastOffset = -1;
	}
    /**
     * Returns the proposed completions for the current insertion point,
     * or null if no completions are available.
     * @param offset int
     */
    ICompletionProposal[] getProposals(IDocument document, int offset) {
        
        try {
            // The caret moved by one character over an identifier, so the user is typing or
            // deleting within the same word. Re-filter the current set instead of parsing again.
            // At offset 0, getChar(-1) throws and falls through to a full computation.
            if ((offset == lastOffset + 1) || (offset == lastOffset - 1)) {
                if (Character.isJavaIdentifierPart(document.getChar(offset - 1))) {
                    lastOffset = offset;
                    return filterProposals(document, offset);
                }
            }
        }
        catch (Exception e) {
            Debug.debug(e);
        }
        
        // Get type of word before the insertion point, 
        String className = findWordType(document, (offset - 1), offset);

        // If there are no completions, just return
        if (className == NO_COMPLETION_AVAILABLE) 
            return null;

        // Get default completions
        if (className == DEFAULT) {
            // Default proposals are rebuilt on every call.
            currentSet = getDefaultProposals(offset);
            if (partial != null) {
                currentSet = filterProposals(document, offset);
                partial = null;
            }
            lastOffset = offset;
            return currentSet;
        }

        // Get the completions for the type we found
		List comp = getCompletions(findWordType(document, (offset - 1), offset));
        
        // Null when the class name is null or the class cannot be loaded, for example after
        // findWordType returned null.
        if (comp == null)
			return null;

		lastOffset = offset;
		Vector v = new Vector();
		FieldDef fDef = null;
		MethodDef mDef = null;
		int sz = comp.size();
		String s;
		
		// Convert the completion list into proposals.  Methods need to be treated specially.
		for (int i = 0; i < sz; i++) {
			Object o = comp.get(i);
			
			if (o instanceof FieldDef) {
				fDef = (FieldDef)o;
				s = fDef.name + " " + fDef.type;
				// Formatting an empty pattern gives an empty string, so the additional info is
				// empty.
				IContextInformation info = new ContextInformation(s, MessageFormat.format("", s));
				v.add (new MutableCompletionProposal(fDef.name, offset, 0, fDef.name.length(), null, s, info, (MessageFormat.format("", s))));
			}
			else if (o instanceof MethodDef) {
				mDef = (MethodDef)o;
				String display = mDef.name + "(" + mDef.argList + ") " + mDef.retType;
				String insert = mDef.name + "()";
				// The caret lands after the closing parenthesis unless the method takes arguments.
				// Then it steps back one character to sit inside the parentheses. For example,
				// "get()" has length 5, so the cursor is at 4.
				int cursorPos = insert.length();
				IContextInformation ci = null;
				if (!("".equals(mDef.argList)) && mDef.argList != null) {
					cursorPos--;
					ci = new ContextInformation(display, MessageFormat.format(mDef.argList, mDef.argList));
				}
				v.add(new MutableCompletionProposal(insert, offset, 0, cursorPos, null, display, ci, MessageFormat.format("", insert)));
			}
		}

		// Convert the proposal list into an array of ICompletionProposals
		currentSet = (MutableCompletionProposal[])v.toArray(new MutableCompletionProposal[v.size()]);
		// The user had already typed part of a name, so only the matching entries are kept.
		if (partial != null) {
			currentSet = filterProposals(document, offset);
			partial = null;
		}

		lastOffset = offset;
        return currentSet;
    }
    
    /**
	 * Returns a list of FieldDef and MethodDef objects for the given class.
	 * @param className fully qualified class name
	 * @return java.util.List
	 */
	private List getCompletions(String className) {

		if (className == null)
			return null;

        List completions;

        // The cache is read only for full member lists. A static-only request always reflects the
        // class again.
        if (staticOnly == false) {
            Object o = completionsCache.get(className);
            if (o != null)
                return (List)o;
        }
        
        completions = new ArrayList();
        boolean wasStaticOnly = staticOnly;
        try {
            Class c = Class.forName(className);
            // Public members only, including inherited ones.
            Field[] fields = c.getFields();
            Method[] methods = c.getMethods();
            Vector methodVector = new Vector();
            
            // Get the fields in the class
            for (int i = 0; i < fields.length; i++) {
                FieldDef def = new FieldDef();
                def.name = fields[i].getName();
                def.type = fields[i].getType().getName();
                completions.add(def);
            }
            // Sort the fields
            Collections.sort(completions);			
            
            // Get the methods in the class and put them in a vector
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                // The static filter applies to methods only. All public fields are kept.
                if ((staticOnly == false) || (Modifier.isStatic(m.getModifiers()))) {
                    MethodDef def = new MethodDef();
                    
					// Get the name
					def.name = m.getName();
                    
					// Get the argument list
					Class[] params = m.getParameterTypes();
					StringBuffer sb = new StringBuffer();
					for (int j = 0; j < params.length; j++) {
						String param = params[j].getName();
						// Only the simple type name is kept. For example, (java.lang.String, int)
						// becomes "String arg0,int arg1,".
						sb.append(param.substring(param.lastIndexOf(".") + 1) + " arg" + Integer.toString(j) + ",");
					}
					int length = sb.length();
					if (length > 0 && sb.charAt(length - 1) == ',')
						sb.deleteCharAt(sb.length() - 1);
					def.argList = sb.toString();
                    
					// Get the return type
					String ret = m.getReturnType().getName();
					def.retType = ret.substring(ret.lastIndexOf(".") + 1);
                    methodVector.add(def);
                }
            }
            
            // Sort the methods
            Collections.sort(methodVector);

            // Add the methods to the completions
            completions.addAll(methodVector); 
        }
        catch (Exception e) {
            // Failures are not cached, so the next request tries again.
            return null;
        }
        finally {
            // Cleared even on failure, so the flag affects exactly one lookup.
            staticOnly = false;
        }

        if (!wasStaticOnly)
            completionsCache.put(className, completions);
        return completions;
    }

	/**
	 * Find the Type of the last word in the current document.  This is simply the last word a 
	 * programmer typed in the java expression.  So if the user is at "addr.someField." in the 
	 * document, this will find the type of "someField".
	 * 
	 * @param document
	 * @param startOffset
	 * @param docOffset
	 * @return the class name, DEFAULT or NO_COMPLETION_AVAILABLE
	 */
	private String findWordType(IDocument document, int startOffset, int docOffset) {

        // Scans backwards from the caret. ')' raises parenCount and '(' lowers it, so whitespace
        // inside a call's argument list does not end the statement.
        int position = startOffset;
        char character = ' ';
        int length = 0;
        int parenCount = 0;

        // Back up until we find a white space character
        while (position >= 0) {
            try {
            	character = document.getChar(position); 
            }
            catch (BadLocationException ex) {
            }
            if (character == ')')
                parenCount++;
            if (character == '(')
                parenCount--;

            if (Character.isWhitespace(character) && parenCount < 1 && character != '{')
                break;

            position--;
            length++;
        }

        // Get the current statement
        String statement = null;
        try {
            // This is the text between the stop point and the caret, for example
            // "addr.someField.".
            statement = document.get(docOffset - length, length);
        } catch (BadLocationException ex) {
            Debug.debug(ex);
        }
        
        // Special case for webAppAccess, a known object reference
        if ("webAppAccess".equals(statement))
        	return "com.valvatia.webapp.WebAppAccess";

		// Empty tokens are skipped, so a trailing dot yields no extra token. "addr.someField."
		// gives "addr" and "someField".
		StringTokenizer tokenizer = new StringTokenizer(statement, ".");

        String className = null;

		// Get the first word.  We look up the variable whose name
    	// is this word and find it's type.  This happens once, 
        // and then we start walking through the remaining words in the sentence.
        if (tokenizer.countTokens() > 0) {
            String var = tokenizer.nextToken();
            
        	// Special case for webAppAccess, a known object reference
            if ("webAppAccess".equals(var)) {
                className = "com.valvatia.webapp.WebAppAccess";
            }
            else {
				String declType = null;
				// The declaration search starts just before the statement itself.
				int declPosition = position;
				
				// Look for the variable decl, walking backwards through the document
				while (true) {
					int decl = -1;
					try {
						// Search back through the document for the first occurrence of the string, starting
						// at the current location.
						decl = document.search(declPosition - 1, var, false, true, true);
					} catch (Exception e) {
						return null;
					}
	
					// If there's no occurance of "var", then bail and return partial completions.
					if (decl == -1) {
						// The remaining tokens cannot be resolved without the variable's type.
						// Null leads getCompletions to return null, so no proposals are shown.
						if (tokenizer.hasMoreTokens()) {
                            return null;
						}
						else {
                            // No declaration found: treat the word as a class name and offer
                            // only its static members.
                            partial = var;
                            // Read by the getCompletions call that follows in getProposals.
                            staticOnly = true;
							return resolveClass(var);
						}
					}
	
					// Find the word for the variable decl.  If there's no length to the word, 
					// then continue the search.
					declType = findWord(document, decl, true);
					// An empty type means this occurrence is a use, not a declaration, so the
					// search continues further back.
					if (declType != null && !declType.equals("")) {
						className = resolveClass(declType);
	
						// The type of the variable decl could not be resolved.  If it is not
						// qualified and is the end of the sentence, we give the default
						// completions; a qualified name is used as the class name as is.
						if (className == null) {
							if (declType.lastIndexOf(".") == -1) {
		                        if (tokenizer.hasMoreTokens()) {
		                            return null;
		                        }
		                        else {
		                            partial = declType;
		                            return DEFAULT;
		                        }
		                    }
		                    else {
                                // A dotted name that the class table does not know is tried as a
                                // class name directly.
                                className = declType;
		                    }
						}
						break;
					} 
					// Continue searching before this occurrence.
					declPosition = decl - 1;
				}
			}
		}

		// Walk the sentence and find the last entry before position.  Handle methods, fields, and partials.
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			
			// Check whether the token is a field or a method call
			int paramStart = token.indexOf("("); 
			// A token without "(" is a field name or the partial name being typed.
			if (paramStart == -1) {
				Class cls = null;
				try {
					cls = Class.forName(className);
				} catch (ClassNotFoundException ce) {
                    Debug.debug(ce);
					return NO_COMPLETION_AVAILABLE;
				}
				Field[] fields = cls.getFields();

				// Walk through the fields BACKWARDS.  this allows us to implement variable
				// shadowing, which automatically gives us what the user wants.
				boolean found = false;
				for (int i = (fields.length - 1); i >= 0; i--) {
					if (fields[i].getName().equals(token)) {
						Class cl = fields[i].getType();
						// Primitive types have no members to offer.
						if (cl.isPrimitive())
							return NO_COMPLETION_AVAILABLE;
						className = cl.getName();

						// If there are no more tokens, we just found the field, so return its type.
						if (!tokenizer.hasMoreTokens())
							return className;
						found = true;
						break;
					}
				}

				// If the field wasn't found, we check to see if this is the partial field.
				if (!found && !tokenizer.hasMoreElements()) {
					partial = token;
					break;
				}
			} else {
				Class cls = null;
				try {
					cls = Class.forName(className);
				} catch (ClassNotFoundException ce) {
                    Debug.debug(ce);
					return NO_COMPLETION_AVAILABLE;
				}
				Method[] methods = cls.getMethods();

				// Walk through the methods backwards, collecting those whose names start
				// with the method name in the token.
				Vector v = new Vector();
				for (int i = (methods.length - 1); i >= 0; i--) {
					// Method names are matched by prefix, so "get(" also matches getX.
					String mName = token.substring(0, token.indexOf("("));
					if (methods[i].getName().startsWith(mName))
						v.add(methods[i]);
				}

				// If we couldn't resolve one method, bail.
				int sz = v.size();
				if (sz == 0)
					return NO_COMPLETION_AVAILABLE;

				// If we could resolve ONE, use its return type
				else if (sz == 1) {
					Class cl = ((Method) v.elementAt(0)).getReturnType();
					if (cl.isPrimitive())
						return NO_COMPLETION_AVAILABLE;
					className = cl.getName();

					// If we have more than one method, we deal with overloading.
				} else if (sz > 1) {

					// Determine how many arguments we collected from the document
					String args = token.substring(token.indexOf("(") + 1).replace(')', ' ').trim();
					int argCount = (args.length() == 0) ? 0 : (new StringTokenizer(args, ",")).countTokens();
					int i;

					// Walk through the set of Method objects, picking the one with the correct
					// number of arguments.
					for (int j = (v.size() - 1); j >= 0; j--) {
						i = ((Method) v.get(j)).getParameterTypes().length;
						if (i == argCount) {
							Class cl = ((Method) v.get(j)).getReturnType();
							if (cl.isPrimitive())
								return NO_COMPLETION_AVAILABLE;
							className = cl.getName();
						}
					}
				}
			}
		}

        if (className == null)
			return NO_COMPLETION_AVAILABLE;

        return className;
	}

    /**
     * Get the last word in the line before offset in doc.  Assume that the offset points to inter-word
     * whitespace.  This method is probably not completely correct, especially when dealing with 
     * comments and inner classes.
     * @param document org.eclipse.jface.text.Document
     * @param offset int
     * @param checkForFqn whether dots are part of the word
     * @return the word, or null if none was found
     */
    private String findWord(IDocument document, int offset, boolean checkForFqn) {
        String ret = null;
        try {
            // The character at offset - 1 is taken to be the separator, so the word ends at offset
            // - 2.
            int position = offset - 2;
            int length = 0;
            while (position >= 0) {
                char character = document.getChar(position);
                // The && binds first, so a dot is accepted only when checkForFqn is true.
                if (!Character.isWhitespace(character) && Character.isJavaIdentifierPart(character) || ((character == '.') && (checkForFqn))) {
                    position--;
                    length++;
                }
                else {
                    break;
                }
            }
            int st = offset - length - 1;
            // Only an offset below 1 gets here, and null is returned.
            if (st < 0)
                return ret;
            ret = document.get(offset - length - 1, length);
        }
        catch (Exception e) {
        }
        return ret;
    }


    /**
	 * Returns the fully qualified name for the given class name, or null if the class is not known.
	 * 
	 * @param className
	 * @return the fully qualified class name or null
	 */
	public String resolveClass(String className) {
		
		return cfTable.getFQN(className);
	}

	private MutableCompletionProposal[] getDefaultProposals(int offset) {
		return generateDefaultProposals(offset);
		
	}

	/**
	 * Builds the proposals for all known classes plus a few common shortcuts.
	 */
	private MutableCompletionProposal[] generateDefaultProposals(int offset) {
		
		Vector v = new Vector();
		
		Hashtable classTable = cfTable.getClassTable();
		
		// Generate proposals for all the classes we know about
		Enumeration e = classTable.keys();
		while (e.hasMoreElements()) {
			String name = (String)e.nextElement();
			String fqn = (String)classTable.get(name);
			// Strips the trailing ".name" from the qualified name. "Vector" with
			// "java.util.Vector" shows as "Vector - java.util".
			String display = name + " - " + fqn.substring(0, fqn.lastIndexOf(name) - 1);
			
			v.add(new MutableCompletionProposal(name, offset, 0, name.length(), null, display, null, MessageFormat.format("", display)));
		}
		
		// Add in system.out and system.err
		String display = "systemout - System.out.println";
		String insert = "System.out.println()";
		IContextInformation info = new ContextInformation(display, MessageFormat.format("", display));
		// The cursor is placed between the parentheses.
		v.add(new MutableCompletionProposal(insert, offset, 0, insert.length() - 1, null, display, null, MessageFormat.format("", display)));
		display = "systemerr - System.err.println";
		insert = "System.err.println()";
		info = new ContextInformation(display, MessageFormat.format("", display));		
		v.add(new MutableCompletionProposal(insert, offset, 0, insert.length() - 1, null, display, null, MessageFormat.format("", display)));

		// Add in webAppAccess
		display = "webAppAccess - webAppAccess ref";
		insert = "webAppAccess.";
		info = new ContextInformation(display, MessageFormat.format("", display));
		// The cursor goes after the dot so member completion can follow.
		v.add(new MutableCompletionProposal(insert, offset, 0, insert.length(), null, display, info, MessageFormat.format("", display)));		
				
		// Sort and return
		Collections.sort(v);
		currentSet = (MutableCompletionProposal[])v.toArray(new MutableCompletionProposal[v.size()]);

		return currentSet;
	}
	
	private MutableCompletionProposal[] filterProposals(IDocument doc, int docOffset) {
		
		// An offset of docOffset + 1 makes findWord read the identifier that ends just before the
		// caret.
		String prefix = findWord(doc, docOffset + 1, false);
		Vector ret = new Vector();
		// The incremental path in getProposals does not store its result, so repeated keystrokes
		// filter this same set again.
		MutableCompletionProposal[] set = currentSet;
		for (int i = 0; i < set.length; i++) 
			if (set[i].getDisplayString().regionMatches(true, 0, prefix, 0, prefix.length())) {
				// Records how many typed characters apply must delete after inserting.
				set[i].moveStartOffset(prefix.length());
				ret.add(set[i]);
			}
		
		return (MutableCompletionProposal[])ret.toArray(new MutableCompletionProposal[ret.size()]);
	}
}
