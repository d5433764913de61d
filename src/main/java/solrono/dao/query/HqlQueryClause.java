package solrono.dao.query;

/**
 *
 * Constantes utilisées comme éléments et séparateurs lors de la construction d'une requête HQL.
 *
 *
 * @see HqlQueryClauseEnum
 */
public final class HqlQueryClause {

	/** La constante COMA */
	public static final String COMA = " , ";

	/** La constante EMPTY_CONST */
	public static final String EMPTY_CONST = " ";

	/**
	 * Constants holder only; the private constructor keeps it from being instantiated.
	 */
	private HqlQueryClause() {
		super();
	}
}
