package unnamed;

import org.apache.commons.lang3.StringUtils;

/**
 * SQL condition text with positional arguments. Each " ? " is bound in order from args, so the
 * values must be appended in the same order as the conditions.
 */
public final class FetchPredicate extends Entity {
	protected ColumnExpression sql;
	protected QueryArguments args;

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
		this((String) null, (QueryArguments) null);
	}

	public FetchPredicate(ManagedString aSql, QueryArguments aArgs) {
		this(aSql == null ? null : aSql.value, aArgs);
	}

	public FetchPredicate(final ColumnExpression aSql,
			final QueryArguments aArgs) {
		this(aSql == null ? null : aSql.buffer.toString(), aArgs);
	}

	/**
	 * @constructor FetchPredicate
	 * @param aSql
	 *            String
	 * @param aArgs
	 *            QueryArguments
	 */
	public FetchPredicate(final String aSql, final QueryArguments aArgs) {
		super();

		sql = new ColumnExpression(aSql);
		if (aArgs != null) {
			args = aArgs;
			// Starts counting from the supplied arguments, so the first added condition is joined
			// with a connector when args were given.
			conditionCount = args.size();
		} else {
			args = new QueryArguments();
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

		final ColumnExpression rr1 = sql;

		result.sql = new ColumnExpression(rr1);
		result.args = args.copy();
		result.conditionCount = conditionCount;

		return (result);
	}

	public final void setSqlAndArgs(final ColumnExpression aSql,
			final QueryArguments aArgs) {
		sql = null;
		sql = new ColumnExpression(aSql);

		args = null;
		// conditionCount is left unchanged, so later conditions still join based on the previous
		// count.
		args = aArgs;
	}

	/**
	 * @method getArgs
	 * @return QueryArguments
	 */
	public final QueryArguments getArgs() {
		return (args);
	}

	/**
	 * @method getSql
	 * @return ManagedString
	 */
	public final ManagedString getSql() {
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
		ManagedString colnm = new ManagedString(aColumnName);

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
	private void appendCondition(final ManagedString aColumnName,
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
			ManagedString aValue, final String aRelation) {
		addCondition(aColumnName, aRelation, true);
		args.appendOTString(aValue);
	}

}
