package solrono.dao.query;

/**
 *
 * Cette enum permet de représenter les clauses génériques qui composent une requête HQL : FROM, WHERE, ORDERBY.
 * Elle est donc une sorte de pseudo-énumération qui fourni une représentation semblable à la syntaxe d'une requête HQL.
 *
 * @see HqlQueryClause
 */
@SuppressWarnings("unused")
public enum HqlQueryClauseEnum {

	/** La constante FROM */
	FROM(" from ", HqlQueryClause.COMA),
	/**
	 * The _COUNT and _LIST entries are never rendered under their own keyword; getCountQuery and
	 * getQuery merge them into SELECT or FROM, so their single-space keyword is not used there.
	 */
	FROM_COUNT(HqlQueryClause.EMPTY_CONST, HqlQueryClause.COMA),
	FROM_LIST(HqlQueryClause.EMPTY_CONST, HqlQueryClause.COMA),

	/** La constante GROUPBY */
	GROUPBY(" group by ", HqlQueryClause.COMA),

	/** La constante ORDERBY */
	ORDERBY(" order by ", HqlQueryClause.COMA),

	/** La constante SELECT */
	SELECT(" select ", HqlQueryClause.COMA),
	SELECT_COUNT(HqlQueryClause.EMPTY_CONST, HqlQueryClause.COMA),
	SELECT_LIST(HqlQueryClause.EMPTY_CONST, HqlQueryClause.COMA),
	/**
	 * SET is rendered only by getQueryUpdate, with comma-separated assignments.
	 */
	SET(" set ", HqlQueryClause.COMA),

	/** La constante WHERE */
	WHERE(" where ", " and ");

	/** Mot-clé HQL introduisant la clause */
	private String hql;

	/** Séparateur entre les éléments de la clause */
	private String separateur;

	private HqlQueryClauseEnum(final String pHql, final String pSeparateur) {
		hql = pHql;
		separateur = pSeparateur;
	}

	/**
	 * Consulter La valeur de : hql
	 *
	 * @return hql
	 */
	public String getHql() {
		return hql;
	}

	/**
	 * Consulter La valeur de : separateur
	 *
	 * @return separateur
	 */
	public String getSeparateur() {
		return separateur;
	}
}
