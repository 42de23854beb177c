/*
 * Decides a named comparison over up to three arguments and can run one of two actions on the
 * outcome. execute calls evaluate, which forces string comparison for MATCHES and normalizes the
 * arguments in place. Normalization turns leaf IXml into text, null into a private sentinel, and
 * then into strings, lower-cased strings or Doubles according to compareAs. evaluate then finds
 * the operation by ID in the per-instance list and applies it. The ordering and equality
 * operations obtain a Comparable from getComparable, which wraps mixed Number types or objects
 * that are not Comparable.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements conditional action processing.
 */
public class ConditionalAction {

	/**
	 * Recognized compareAs values. Any value other than STRINGS or NO_CASE, AUTO included, falls
	 * through to the automatic number detection in normalizeArguments.
	 */
	public static final String COMPARE_AS_AUTO = "AUTO";
	public static final String COMPARE_AS_NUMBERS = "NUMBERS";
	public static final String COMPARE_AS_STRINGS = "STRINGS";
	public static final String COMPARE_AS_STRINGS_IGNORE_CASE = "NO_CASE";

	/**
	 * Placeholder for null arguments; it is equal only to itself.
	 */
	private static final Object NULL_OBJECT = new Object();

	/**
	 * Lookup scans this list in order and takes the first ID match. getOperations hands out this
	 * same list, so changes made through it affect lookup.
	 */
	private List ops = new ArrayList();

	/**
	 * Registers the eight built-in operations, one instance of each.
	 */
	public ConditionalAction() {
		ops.add(new IsTrue());
		ops.add(new IsFalse());
		ops.add(new IsEqual());
		ops.add(new IsNotEqual());
		ops.add(new IsGreaterThan());
		ops.add(new IsLessThan());
		ops.add(new IsBetween());
		ops.add(new Matches());
	}


	/**
	 * Returns whatever processAction returns for the chosen branch. It returns null when that
	 * branch's action is null or empty, so a true result with an empty action yields null as well.
	 */
	public Object execute(WebAppAccess webAppAccess, String ctype,
	  			String compareAs, Object arg1, Object arg2, Object arg3,
	  			String action, String elseAction) {
	  	boolean ok = evaluate(webAppAccess, ctype, compareAs, arg1, arg2, arg3);
	  	if (ok) {
	  		if (action != null && action.length() > 0) {
	  			return webAppAccess.processAction(action);
	  		}
	  	} else {
	  		if (elseAction != null && elseAction.length() > 0) {
	  			return webAppAccess.processAction(elseAction);
	  		}
	  	}
	  	return null;
	}

	public boolean evaluate(WebAppAccess webAppAccess, String ctype,
	  			String compareAs, Object arg1, Object arg2, Object arg3) {
	    // normalizeArguments rewrites this array in place, so the operation receives the
	    // normalized values rather than the caller's originals.
	    Object[] args = {arg1, arg2, arg3};
	    /* the MATCHES compare operator always compares strings */
	    if ("MATCHES".equals(ctype)) {
	    	compareAs = "STRINGS";
	    }
	    // compareAs is dereferenced during normalization, so it must be non-null unless ctype is
	    // MATCHES, which replaces it.
	    normalizeArguments(args, compareAs);
	    // Throws a RuntimeException for an unknown ctype before any comparison runs.
	    ComparisonOperation op = getComparisonOperation(ctype); 
		
		boolean ok;
	    try {
			ok = op.compare(args[0], args[1], args[2]);
		} catch (ClassCastException cce) {
			// A ClassCastException arises when the argument types cannot be compared. For example,
			// in AUTO mode "abc" stays a String while "5" becomes a Double, and String.compareTo
			// then rejects the Double. Such mismatched values count as not equal, so only
			// IS_NOT_EQUAL yields true.
			ok = op instanceof IsNotEqual;
		}
		return ok;
	}

	/**
	 * Normalize the arguments according to this logic:
	 * (1) convert an IXml with no child elements to its text.
	 * (2) convert null to NULL_OBJECT.
	 * (3) check the compareAs flag:
	 *     A. for STRINGS -> convert the object to a string.
	 *     B. for NO_CASE -> lower case the object's string.
	 *     C. Numbers and IXml objects are left as they are.
	 *     D. otherwise, strings not starting with a letter are
	 *        converted to Doubles; for NUMBERS an unparsable value
	 *        is an error and an empty value becomes 0.
	 */
	protected void normalizeArguments(Object[] args, String compareAs) {
		for (int i = 0; i < args.length; ++i) {
			if (args[i] instanceof IXml
			  && ((IXml) args[i]).getFirstChildElement() == null) {
				// IXml that has child elements stays IXml and is later compared as an object, not
				// as text.
				args[i] = ((IXml) args[i]).getText();
			}
			if (args[i] == null) {
				// The null check comes before the mode checks, so null stays the sentinel even in
				// STRINGS mode. Two nulls therefore compare equal through equals.
				args[i] = NULL_OBJECT;

			} else if (compareAs.equals(COMPARE_AS_STRINGS)) {
				args[i] = args[i].toString();

			} else if (compareAs.equals(COMPARE_AS_STRINGS_IGNORE_CASE)) {
				args[i] = args[i].toString().toLowerCase();

			} else if (args[i] instanceof Number
			  || args[i] instanceof IXml) {
				// skip all of the below
				;
			} else {
				// Only non-empty strings that do not start with a letter are tried as numbers. For
				// example, "-3.5" becomes Double -3.5, while "12abc" fails to parse.
				String arg = args[i].toString();
				if (arg.length() > 0
  					&& !Character.isLetter(arg.charAt(0))) {
					try {
						args[i] = Double.valueOf(arg);
					} catch (NumberFormatException nfe) {
					    // empty / NULL_OBJECT for numeric is not NFN:
						if (compareAs.equals(COMPARE_AS_NUMBERS)) {
							if (args[i] == NULL_OBJECT ||
							  args[i].toString().length() == 0) {
								args[i] = new Double(0.0);
							} else {
								// Under NUMBERS an unparsable numeric-looking string such as
								// "12abc" aborts evaluation. Under AUTO it stays a string.
								throw new WrappedException(nfe);
							}
						}
					}
				} else {
					// Strings that start with a letter, and empty strings, reach this branch.
					// Under NUMBERS "" becomes 0.0, while "abc" stays a string in every mode.
					if (compareAs.equals(COMPARE_AS_NUMBERS)
					  && (args[i] == NULL_OBJECT
					  || args[i].toString().length() == 0)) {
						args[i] = new Double(0.0);
					}
				}
			}
		}
	}

	/**
	 * Test whether the supplied object is "false":
	 * that is, null, a number equal to zero, or a non-IXml
	 * object whose string form
	 * (1) has length 0,
	 * (2) equals "0", or
	 * (3) is the word "false".
	 * Otherwise, it is true.
	 */
	private static boolean isFalse(Object c) {

		// The string test is case-sensitive, so "FALSE" counts as true. Under STRINGS mode "0.0"
		// is not "0" and also counts as true, whereas AUTO would have turned it into Double 0.0,
		// which counts as false.
		if (c == null || c == NULL_OBJECT) {
			return true;
		}

		if (c instanceof Number && ((Number) c).doubleValue() == 0.0) {
			return true;
		} else if (c instanceof IXml) {
			return false;
		} else {
			String cs = ""+c;
			if (cs.length() != 0
			  && !cs.equals("0")
			  && !cs.equals("false")) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Same-typed boxed numbers use their own compareTo. Mixed Number types, for example Integer 3
	 * with Double 3.0, are compared as doubles and give 0.
	 */
	private static Comparable getComparable(Object o1, Object o2) {
		if ((o1 instanceof Double && o2 instanceof Double)
		  || (o1 instanceof Float && o2 instanceof Float)
		  || (o1 instanceof Integer && o2 instanceof Integer)
		  || (o1 instanceof Long && o2 instanceof Long)) {
			return (Comparable) o1;
		}
		if (o1 instanceof Number && o2 instanceof Number) {
			return new NumberComparable(o1);
		}
		if (o1 instanceof Comparable) {
			return (Comparable) o1;
		} else {
			return new TrivialComparable(o1);
		}

	}

	/**
	 * Three-argument form used by IS_BETWEEN. The shared-type shortcut applies only when all three
	 * arguments have the same boxed type.
	 */
	private static Comparable getComparable(Object o1, Object o2, Object o3) {
		if ((o1 instanceof Double && o2 instanceof Double && o3 instanceof Double)
		  || (o1 instanceof Float && o2 instanceof Float && o3 instanceof Float)
		  || (o1 instanceof Integer && o2 instanceof Integer && o3 instanceof Integer)
		  || (o1 instanceof Long && o2 instanceof Long && o3 instanceof Long)) {
			return (Comparable) o1;
		}
		if (o1 instanceof Number && o2 instanceof Number && o3 instanceof Number) {
			return new NumberComparable(o1);
		}

		if (o1 instanceof Comparable) {
			return (Comparable) o1;
		} else {
			return new TrivialComparable(o1);
		}

	}

	/** compares mixed Number types by their double values */
	static class NumberComparable implements Comparable {
		private Object o1;
		NumberComparable(Object o1) {
			this.o1 = o1;
		}
		/**
		 * A NaN on either side makes both tests false, so it compares as 0 against any value.
		 */
		public int compareTo(Object o2) {
			double d1 = ((Number) o1).doubleValue();
			double d2 = ((Number) o2).doubleValue();
			return
			  d1 < d2 ? -1 :
			  d1 > d2 ?  1 :
			  0;
		}
	}

	/** fallback for objects that don't implement Comparable: compares string forms */
	static class TrivialComparable implements Comparable {
		private Object o;
		TrivialComparable(Object o) {
			this.o = o;
		}
		/**
		 * Equal objects give 0. Otherwise the ordering comes from comparing their toString forms.
		 */
		public int compareTo(Object o2) {
			if (o.equals(o2)) {
				return 0;
			}
			return o.toString().compareTo(o2.toString());
		}
	}




	public List getOperations() {
		return ops;
	}

	/**
	 * Linear search by getID. The error message is built from a localized template with the
	 * requested name filled in.
	 */
	public ComparisonOperation getComparisonOperation(String opName) {
		Iterator i = ops.iterator();
		while (i.hasNext()) {
			ComparisonOperation op = (ComparisonOperation) i.next();
			if (op.getID().equals(opName)) return op;
		}
		throw new RuntimeException(StringUtil.printf(Messages.getString("ConditionalAction.invalid_operation"), opName)); //$NON-NLS-1$
	}

	/**
	 * getArgumentCount tells how many of the three arguments an operation reads. All three are
	 * always passed, and unused ones are ignored.
	 */
	public interface ComparisonOperation {
		public String getDescription();
		public String getID();
		public int getArgumentCount();
		public boolean compare(Object arg1, Object arg2, Object arg3);
	}

	class IsTrue implements ComparisonOperation {
		public String getDescription() {
			return "is true"; //$NON-NLS-1$
		}
		public String getID() {
			return "IS_TRUE"; //$NON-NLS-1$
		}
		public int getArgumentCount() {
			return 1;
		}
		public boolean compare(Object arg1, Object arg2, Object arg3) {
			return !isFalse(arg1);
		}
		public String toString() { return getID(); }
	}

	class IsFalse implements ComparisonOperation {
		public String getDescription() {
			return "is false"; //$NON-NLS-1$
		}
		public String getID() {
			return "IS_FALSE"; //$NON-NLS-1$
		}
		public int getArgumentCount() {
			return 1;
		}
		public boolean compare(Object arg1, Object arg2, Object arg3) {
			return isFalse(arg1);
		}
		public String toString() { return getID(); }
	}

	class IsEqual implements ComparisonOperation {
		public String getDescription() {
			return "is equal to"; //$NON-NLS-1$
		}
		public String getID() {
			return "IS_EQUAL"; //$NON-NLS-1$
		}
		public int getArgumentCount() {
			return 2;
		}
		public boolean compare(Object arg1, Object arg2, Object arg3) {
			// The equals shortcut covers sentinel pairs and equal objects of any type before
			// falling back to compareTo.
			if (arg1.equals(arg2)) {
				return true;
			}
			Comparable c = getComparable(arg1, arg2);
			return c.compareTo(arg2) == 0;
		}
		public String toString() { return getID(); }
	}

	class IsNotEqual implements ComparisonOperation {
		public String getDescription() {
			return "is not equal to"; //$NON-NLS-1$
		}
		public String getID() {
			return "IS_NOT_EQUAL"; //$NON-NLS-1$
		}
		public int getArgumentCount() {
			return 2;
		}
		public boolean compare(Object arg1, Object arg2, Object arg3) {
			// Exact inverse of IS_EQUAL, including the equals shortcut.
			if (arg1.equals(arg2)) {
				return false;
			}
			Comparable c = getComparable(arg1, arg2);
			return c.compareTo(arg2) != 0;
		}
		public String toString() { return getID(); }
	}

	class IsGreaterThan implements ComparisonOperation {
		public String getDescription() {
			return "is greater than"; //$NON-NLS-1$
		}
		public String getID() {
			return "IS_GREATER_THAN"; //$NON-NLS-1$
		}
		public int getArgumentCount() {
			return 2;
		}
		public boolean compare(Object arg1, Object arg2, Object arg3) {
			// A positive result from the first argument's Comparable means the first argument is
			// greater. A type mismatch surfaces as ClassCastException, which evaluate turns into
			// false.
			Comparable c1 = getComparable(arg1, arg2); 
			return c1.compareTo(arg2) > 0;
		}
		public String toString() { return getID(); }
	}

	class IsLessThan implements ComparisonOperation {
		public String getDescription() {
			return "is less than than"; //$NON-NLS-1$
		}
		public String getID() {
			return "IS_LESS_THAN"; //$NON-NLS-1$
		}
		public int getArgumentCount() {
			return 2;
		}
		public boolean compare(Object arg1, Object arg2, Object arg3) {
			Comparable c1 = getComparable(arg1, arg2); 
			return c1.compareTo(arg2) < 0;
		}
		public String toString() { return getID(); }
	}

	class IsBetween implements ComparisonOperation {
		public String getDescription() {
			return "is between"; //$NON-NLS-1$
		}
		public String getID() {
			return "IS_BETWEEN"; //$NON-NLS-1$
		}
		public int getArgumentCount() {
			return 3;
		}
		/**
		 * Both bounds are inclusive and may come in either order. With 5 between 10 and 1, val1 is
		 * below zero and val2 above zero, so the second clause holds.
		 */
		public boolean compare(Object arg1, Object arg2, Object arg3) {
			Comparable c1 = getComparable(arg1, arg2, arg3);
			int val1 = c1.compareTo(arg2);
			int val2 = c1.compareTo(arg3);
		return
		  (val1>0 || val1==0) && (val2<0 || val2==0) ||
		  (val2>0 || val2==0) && (val1<0 || val1==0);
		}
		public String toString() { return getID(); }
	}

	class Matches implements ComparisonOperation {
		public static final String ID = "MATCHES"; //$NON-NLS-1$
		public String getDescription() {
			return "matches regular expression"; //$NON-NLS-1$
		}
		public String getID() {
			return "MATCHES"; //$NON-NLS-1$
		}
		public int getArgumentCount() {
			return 2;
		}
		/**
		 * matches requires the whole string to fit the pattern, so "abc" against "b" is false. An
		 * invalid pattern is wrapped and thrown, and it is not caught by evaluate's
		 * ClassCastException handler.
		 */
		public boolean compare(Object arg1, Object arg2, Object arg3) {
			try {
				Pattern r = Pattern.compile(arg2.toString());
				return r.matcher(arg1.toString()).matches();
			} catch (Exception e) {
				throw new WrappedException(e);
			}
		}
		public String toString() { return getID(); }
	}

}
