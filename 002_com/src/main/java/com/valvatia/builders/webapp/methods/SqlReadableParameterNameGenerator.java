/*
 * Maps each positional '?' placeholder in a SQL statement to a readable name taken from the column
 * it is compared with or assigned to. getReadableParameterNames upper-cases the statement and
 * dispatches on its leading keyword. It returns an Integer-keyed map numbered from 1, or null.
 * SELECT and DELETE scan their WHERE clause, while UPDATE scans its SET clause and then its WHERE
 * clause. Within one statement, a count map shared across these scans gives repeated columns
 * numeric suffixes. INSERT pairs each placeholder with the column listed at the same index, or
 * with COLUMNn when no column list is given.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlReadableParameterNameGenerator implements SqlParameterNameGenerator {

	/**
	 * Matching runs on upper-cased text. A DELETE or SELECT without WHERE does not match and
	 * yields an empty map.
	 */
	protected static final Pattern deletePattern = Pattern.compile("delete\\s+from\\s+(\\S+?(?:\\s+\\S+?)?)\\s+where\\s+(.+)", Pattern.CASE_INSENSITIVE);
	/**
	 * Group 2 is the optional column list and group 3 is everything inside the outer parentheses
	 * of VALUES.
	 */
	protected static final Pattern insertPattern = Pattern.compile("insert\\s+into\\s+(\\S+?(?:\\s+\\S+?)?)\\s+(?:\\((.+?)\\)\\s+)?values\\s+\\((.+)\\)", Pattern.CASE_INSENSITIVE);
	protected static final Pattern selectPattern = Pattern.compile("select\\s+(.+?)\\s+from\\s+(.+?)\\s+where\\s+(.+)", Pattern.CASE_INSENSITIVE);
	/**
	 * WHERE is optional here, so group 3 is null for an UPDATE without one.
	 */
	protected static final Pattern updatePattern = Pattern.compile("update\\s+(\\S+?(?:\\s+\\S+?)?)\\s+set\\s+(.+?)(?:\\s+where\\s+(.+))?", Pattern.CASE_INSENSITIVE);
	/**
	 * Group 1 is the column name (letters, digits, underscore, dot) and group 2 is the operator
	 * plus its value. Only direct comparisons with '?', LIKE, IN lists and BETWEEN count. The
	 * pattern also reads SET clauses, since "COL = ?" matches the '=' alternative.
	 */
	protected static final Pattern whereClausePattern = Pattern.compile("([a-zA-Z_0-9\\.]+?)\\s*(=\\s*\\?|!=\\s*\\?|<>\\s*\\?|<\\s*\\?|>\\s*\\?|<=\\s*\\?|>=\\s*\\?|(?:not)?\\s+like\\s+\\?|(?:not)?\\s+in\\s+\\(.+?\\)|(?:not)?\\s+between\\s+.+?\\s+and\\s+.+?)", Pattern.CASE_INSENSITIVE);

	protected static Map getReadableDeleteParameterNames(String sqlStatement) {
		Map positionToNameMap = new HashMap();
		Map columnNameCountMap = new HashMap();
		Matcher deleteMatcher = deletePattern.matcher(sqlStatement);
		if (deleteMatcher.matches()) {
			String whereClause = deleteMatcher.group(2);
			// An offset of 0 makes the first placeholder position 1.
			positionToNameMap.putAll(getReadableWhereClauseNames(whereClause, 0, columnNameCountMap));
		}
		return positionToNameMap;
	}

	protected static Map getReadableInsertParameterNames(String sqlStatement) {
		Map positionToNameMap = new HashMap();
		Matcher updateMatcher = insertPattern.matcher(sqlStatement);
		if (updateMatcher.matches()) {
			String columnClause = updateMatcher.group(2);
			String valueClause = updateMatcher.group(3);
			int start = -1;
			int overallPositionCount = 0;
			// Without a column list, positions are named by count. Example: "VALUES (?, 5, ?)"
			// gives {1: COLUMN1, 2: COLUMN2}.
			if (columnClause == null) {
				while ((start = valueClause.indexOf('?', start + 1)) > -1) {
					positionToNameMap.put(new Integer(++overallPositionCount), "COLUMN" + overallPositionCount);
				}
			} else {
				// This could easily break on dates and other constructs that produce ,'s in the values clause.
				String[] columnNames = columnClause.split("\\s*,\\s*");
				// Example: "(A, B, C) VALUES (?, 5, ?)" gives {1: A, 2: C}, because the entry "5"
				// at index 1 has no '?'.
				String[] columnValues = valueClause.split(",");
				// Each value entry containing '?' advances the position count and takes the name of
				// the column at its own index. Counting stops once that index passes the list length.
				for (int i = 0; i < columnValues.length; i++) {
					if (columnValues[i].indexOf('?') > -1) {
						overallPositionCount++;
						if (i >= columnNames.length) {
							break; // the number of column names and values is mismatched!
						}
						positionToNameMap.put(new Integer(overallPositionCount), columnNames[i]);
					}
				}
			}
		}
		return positionToNameMap;
	}

	protected static Map getReadableSelectParameterNames(String sqlStatement) {
		Map positionToNameMap = new HashMap();
		Map columnNameCountMap = new HashMap();
		Matcher deleteMatcher = selectPattern.matcher(sqlStatement);
		if (deleteMatcher.matches()) {
			String whereClause = deleteMatcher.group(3);
			positionToNameMap.putAll(getReadableWhereClauseNames(whereClause, 0, columnNameCountMap));
		}
		return positionToNameMap;
	}

	protected static Map getReadableUpdateParameterNames(String sqlStatement) {
		Map positionToNameMap = new HashMap();
		Map columnNameCountMap = new HashMap();
		Matcher updateMatcher = updatePattern.matcher(sqlStatement);
		if (updateMatcher.matches()) {
			String setClause = updateMatcher.group(2);
			String whereClause = updateMatcher.group(3);
			positionToNameMap.putAll(getReadableWhereClauseNames(setClause, 0, columnNameCountMap));
			if (!StringUtil.isEmpty(whereClause)) {
				// WHERE positions continue after the SET positions, and the count map is shared
				// between the two scans. Example: "UPDATE T SET A = ? WHERE A = ?" gives {1: A, 2:
				// A2}.
				positionToNameMap.putAll(getReadableWhereClauseNames(whereClause, positionToNameMap.size(), columnNameCountMap));
			}
		}
		return positionToNameMap;
	}

	/**
	 * overallPositionCount is the number of placeholders already named, so new entries are
	 * numbered from that value plus one. The first use of a column gets its bare name; later uses
	 * get the running count as a suffix. Example, starting from 0: "A = ? AND B = ? AND A < ?"
	 * gives {1: A, 2: B, 3: A2}.
	 */
	protected static Map getReadableWhereClauseNames(String whereClause, int overallPositionCount, Map columnNameCountMap) {
		Map positionToNameMap = new HashMap();
		if (!StringUtil.isEmpty(whereClause)) {
			Matcher whereClauseMatcher = whereClausePattern.matcher(whereClause);
			while (whereClauseMatcher.find()) {
				String columnName = whereClauseMatcher.group(1);
				String operationAndValue = whereClauseMatcher.group(2);
				int start = -1;
				// Every '?' inside the matched operator text gets its own position, so "X IN (?,
				// ?)" yields X and then X2.
				while ((start = operationAndValue.indexOf('?', start + 1)) > -1) {
					overallPositionCount++;
					Integer nameCount = (Integer) columnNameCountMap.get(columnName);
					if (nameCount == null) {
						columnNameCountMap.put(columnName, nameCount = new Integer(1));
						positionToNameMap.put(new Integer(overallPositionCount), columnName);
					} else {
						columnNameCountMap.put(columnName, nameCount = new Integer(nameCount.intValue() + 1));
						positionToNameMap.put(new Integer(overallPositionCount), columnName + nameCount.intValue());
					}
				}
			}
		}
		return positionToNameMap;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.methods.SqlParameterNameGenerator#getReadableParameterNames(java.lang.String)
	 */
	@Override
	public Map getReadableParameterNames(String sqlStatement) {
		// Returns null when normalize yields null or when the statement starts with none of the
		// four keywords.
		Map positionToNameMap = null;
		if ((sqlStatement = StringUtil.normalize(sqlStatement)) != null) {
			// Because of this, the returned names are upper-case too.
			sqlStatement = sqlStatement.toUpperCase();
			if (sqlStatement.startsWith("SELECT")) {
				positionToNameMap = getReadableSelectParameterNames(sqlStatement);
			} else if (sqlStatement.startsWith("INSERT")) {
				positionToNameMap = getReadableInsertParameterNames(sqlStatement);
			} else if (sqlStatement.startsWith("UPDATE")) {
				positionToNameMap = getReadableUpdateParameterNames(sqlStatement);
			} else if (sqlStatement.startsWith("DELETE")) {
				positionToNameMap = getReadableDeleteParameterNames(sqlStatement);
			}
		}
		return positionToNameMap;
	}

	
}
