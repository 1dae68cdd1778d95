package unnamed;

import org.apache.commons.lang3.StringUtils;

/**
 * SQL condition text with positional arguments. Each " ? " is bound in order from args, so the
 * values must be appended in the same order as the conditions.
 */
public final class FetchPredicate extends ComparableObject {
	protected MutableString sql;
	protected ValueList args;

	/**
	 * 
	 * non-zero when there are values in the query.
	 * 
	 * @property conditionCount
	 * @type int
	 */
	protected int conditionCount;

	// ---------------------------------------------------- construction

	public FetchPredicate() {
		this((String) null, (ValueList) null);
	}

	public FetchPredicate(OTString aSql, ValueList aArgs) {
		this(aSql == null ? null : aSql.value, aArgs);
	}

	public FetchPredicate(final MutableString aSql,
			final ValueList aArgs) {
		this(aSql == null ? null : aSql.buffer.toString(), aArgs);
	}

	/**
	 * @constructor FetchPredicate
	 * @param aSql
	 *            String
	 * @param aArgs
	 *            QueryArguments
	 */
	public FetchPredicate(final String aSql, final ValueList aArgs) {
		super();

		sql = new MutableString(aSql);
		if (aArgs != null) {
			args = aArgs;
			// Starts counting from the supplied arguments, so the first added condition is joined
			// with a connector when args were given.
			conditionCount = args.size();
		} else {
			args = new ValueList();
			conditionCount = 0;
		}
	}

	// ---------------------------------------------------- team

	/**
	 * @method copy
	 * @return FetchPredicate
	 */
	public final FetchPredicate copy() {
		FetchPredicate result = new FetchPredicate();

		result.sql = new MutableString(sql);
		result.args = args.copy();
		result.conditionCount = conditionCount;

		return (result);
	}

	public final void setSqlAndArgs(final MutableString aSql,
			final ValueList aArgs) {
		sql = null;
		sql = new MutableString(aSql);

		args = null;
		// conditionCount follows the new condition text, so later conditions join with a
		// connector when text is present.
		conditionCount = sql.buffer.length() > 0 ? 1 : 0;
		args = aArgs != null ? aArgs : new ValueList();
	}

	/**
	 * @method getArgs
	 * @return QueryArguments
	 */
	public final ValueList getArgs() {
		return (args);
	}

	/**
	 * @method getSql
	 * @return ManagedString
	 */
	public final OTString getSql() {
		return sql.ToOTString();
	}

	/**
	 * 
	 * @method addCondition
	 * @param aColumnName
	 *            String
	 * @param aRelation
	 *            String
	 * @param isAnd
	 *            boolean
	 */
	public final void addCondition(final String aColumnName,
			final String aRelation, boolean isAnd) {
		OTString colnm = new OTString(aColumnName);

		appendCondition(colnm, aRelation, isAnd);
	}

	/**
	 * 
	 * @method appendCondition
	 * @param aColumnName
	 *            ManagedString
	 * @param aRelation
	 *            String
	 * @param isAnd
	 *            boolean
	 */
	private void appendCondition(final OTString aColumnName,
			final String aRelation, boolean isAnd) {
		if (conditionCount > 0) {
			if (isAnd)
				sql.appendString(" AND ");
			else
				sql.appendString(" OR ");
		}

		sql.appendOtString(aColumnName);

		sql.appendString(aRelation);

		// These relations take no placeholder. " IN (" leaves the list open for the caller to fill
		// and close.
		if (!((aRelation == " IS null") || StringUtils.equals(aRelation, " IS null")
				|| (aRelation == " IS NOT null") || StringUtils.equals(aRelation,
				" IS NOT null")
				|| (aRelation == " IN (") || StringUtils.equals(aRelation, " IN ("))) {
			// other relations take a parameter.
			sql.appendString(" ? ");
		}

		conditionCount += 1;
	}

	public final void whereEquals(final String aColumnName, long aValue) {
		// For example, whereEquals("a", 1) then whereEquals("b", "x") gives "a == ? AND b == ?"
		// with args 1 and "x".
		addCondition(aColumnName, " == ", true);
		args.appendLong(aValue);
	}

	public final void whereEquals(final String aColumnName, final String aValue) {
		addCondition(aColumnName, " == ", true);
		args.appendString(aValue);
	}

	/**
	 * assumes aRelation is of the form one of: " < ", etc.
	 * 
	 * @method addCondition
	 * @param aColumnName
	 *            String
	 * @param aValue
	 *            long
	 * @param aRelation
	 *            String
	 */
	public final void addCondition(final String aColumnName, long aValue,
			final String aRelation) {
		// aRelation must carry its own spaces, as in " >= ". The value goes in only after the
		// condition text.
		addCondition(aColumnName, aRelation, true);
		args.appendLong(aValue);
	}

	/**
	 * 
	 * @method addCondition
	 * @param aColumnName
	 *            String
	 * @param aValue
	 *            ManagedString
	 * @param aRelation
	 *            String
	 */
	public final void addCondition(final String aColumnName,
			OTString aValue, final String aRelation) {
		addCondition(aColumnName, aRelation, true);
		args.appendOTString(aValue);
	}

}
