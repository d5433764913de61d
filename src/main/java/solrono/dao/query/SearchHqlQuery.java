package solrono.dao.query;

import solrono.fwk.bo.IBasicEntite;
import solrono.fwk.common.OrderCriteriaEnum;
import solrono.fwk.common.PagedCriteria;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.hibernate.transform.ResultTransformer;

/**
 *
 * Classe utilitaire permettant de créer une syntaxe HQL.
 *
 */
public final class SearchHqlQuery {

	/**
	 * La constante DELETE
	 */
	private static final String		DELETE = "delete ";

	/**
	 * La constante EMPTY
	 */
	private static final String		EMPTY = "";

	/**
	 * La constante end
	 */
	private static final String		END = ")";

	/** La constante EQUAL */
	private static final String		EQUAL = " = ";

	/** La constante INTERROG */
	private static final String		INTERROG = "?";

	/** La constante LIKE	 */
	private static final String		LIKE = " like ";

	/** La constante POURCENT	 */
	private static final char		POURCENT = '%';

	/** The constant SPACE	 */
	private static final String		SPACE = " ";

	/**
	 * La constante STAR
	 */
	private static final char		STAR = '*';

	/** La constante UPDATE	 */
	private static final String		UPDATE = "update ";

	/**
	 * La constante UPPER
	 */
	private static final String		UPPER = "upper(";

	/** Clauses de la requête, par type */
	private final Map<HqlQueryClauseEnum, List<String>>	clauses;

	/** Indice de la première ligne */
	private final int				firstRow;

	/** Nombre maximum de résultats */
	private final int				maxResults;

	/** Paramètres de la requête */
	private final List<Object>		parameters;

	/** Transformateur de résultats */
	private ResultTransformer		resultTransformer;

	/*
	 * Initialisation des clauses et des paramètres.
	 */
	{

		// Initialisation du tableau de clauses
		clauses = new HashMap<HqlQueryClauseEnum, List<String>>(HqlQueryClauseEnum.values().length);

		// Initialisation des paramètres
		parameters = new ArrayList<Object>();

	}

	/**
	 *
	 * Constructor
	 *
	 * @param pPagedCriteria parametre
	 * @param pSelectCount parametre
	 * @param pFromCount parametre
	 * @param pSelectList parametre
	 * @param pFromList parametre
	 */
	public SearchHqlQuery(final PagedCriteria pPagedCriteria, final String pSelectCount, final String pFromCount, final String pSelectList, final String pFromList) {

		// PagedCriteria must be non-null; the sort map may be null, in which case no order by is
		// added.
		super();

		// Gestion de la pagination
		firstRow = pPagedCriteria.getFirst();
		maxResults = pPagedCriteria.getRows();

		// Gestion des requètes
		addSelectCount(pSelectCount);
		addSelectList(pSelectList);
		// Count and list variants are kept apart so getCountQuery and getQuery can each use their
		// own select/from while sharing WHERE and parameters.
		addFromCount(pFromCount);
		addFromList(pFromList);

		// Gestion du tri
		if (pPagedCriteria.getSorted() != null) {
			final Set<Map.Entry<String, OrderCriteriaEnum>> vEntrySet = pPagedCriteria.getSorted().entrySet();
			final Iterator<Map.Entry<String, OrderCriteriaEnum>> it = vEntrySet.iterator();
			while (it.hasNext()) {
				final Map.Entry<String, OrderCriteriaEnum> entry = it.next();
				// Sort keys are validated before being concatenated into HQL; an invalid key
				// throws IllegalArgumentException from the constructor.
				addOrder(checkSortProperty(entry.getKey()), entry.getValue());
			}
		}
	}

	/**
	 * Constructeur sans pagination.
	 *
	 * @param pSelect Clause SELECT
	 * @param pFrom Clause FROM
	 */
	public SearchHqlQuery(final String pSelect, final String pFrom) {
		super();
		
		// Gestion de la pagination
		firstRow = -1;
		// -1 marks "no pagination" for callers reading getFirstRow and getMaxResults.
		maxResults = -1;

		// Gestion des requètes
		addSelect(pSelect);
		addFrom(pFrom);

	}

	/**
	 * Ajout de la clause FROM.
	 *
	 * @param pFrom Clause FROM à ajouter.
	 */
	public void addFrom(final String pFrom) {
		if (StringUtils.isNotEmpty(pFrom)) {
			getClauses(HqlQueryClauseEnum.FROM).add(pFrom);
		}
	}

	/**
	 * Ajout de la clause FROM pour l'aspect COUNT.
	 *
	 * @param pFrom Clause FROM à ajouter.
	 */
	public void addFromCount(final String pFrom) {
		if (StringUtils.isNotEmpty(pFrom)) {
			getClauses(HqlQueryClauseEnum.FROM_COUNT).add(pFrom);
		}
	}

	/**
	 * Ajout de la clause FROM pour l'aspect LIST.
	 *
	 * @param pFrom Clause FROM à ajouter.
	 */
	public void addFromList(final String pFrom) {
		if (StringUtils.isNotEmpty(pFrom)) {
			getClauses(HqlQueryClauseEnum.FROM_LIST).add(pFrom);
		}
	}

	/**
	 * Ajout de la clause GROUP BY.
	 *
	 * @param pString Clause GROUP BY à ajouter.
	 */
	public void addGroup(final String pString) {
		if (StringUtils.isNotEmpty(pString)) {
			getClauses(HqlQueryClauseEnum.GROUPBY).add(pString);
		}
	}

	/**
	 * Ajoute à la liste des paramètres
	 * @param pParameter parametre
	 */
	public void addLikeParameter(final String pParameter) {

		// Unlike addLikeWhere, the value is neither uppercased nor checked for blank, and a null
		// value adds a null parameter.
		final String vResolvePourcent = resolvePourcent(pParameter);

		parameters.add(vResolvePourcent);
	}

	/**
	 *
	 * Permet d'ajouter dans la syntaxe HQL un critère de type Like.
	 * Aucun critère n'est généré si la chaine de caractères est non renseignée.
	 * Les caractères '*' sont remplacés par '%' pour la clause like.
	 * Ajoute le critère à la clause WHERE
	 *
	 * @param pPropertyName Nom de la propriété qui fait l'objet du critère de comparaison.
	 * @param pValue Valeur du critère de comparaison.
	 */
	public void addLikeWhere(final String pPropertyName, final String pValue) {

		// Blank values add nothing, keeping the WHERE clause and parameter list in step.
		if (StringUtils.isNotBlank(pValue)) {
			final String vNewValue;

			// Métacaractère AVANT
			vNewValue = resolvePourcent(pValue);

			// Construction de la Clause Where
			// Both the column and the value are uppercased, making the match case-insensitive.
			addWhere(UPPER + pPropertyName + END + LIKE + INTERROG);

			// Construction du paramètre
			addParameter(vNewValue.toUpperCase(Locale.FRENCH));
		}

	}
	
	/**
	 *
	 * Ajout d'une clause permettant de s'assurer d'obtenir la bonne entité.
	 * Cette méthode combine les méthodes WHERE et FROM.
	 *
	 * @param pObject Objet identifiant l'entité figurant dans la clause FROM.
	 * @param pFrom Clause FROM à ajouter.
	 * @param pWhere Clause WHERE à ajouter.
	 */
	public <T extends Serializable> void addLinkWhere(final IBasicEntite<T> pObject, final String pFrom, final String pWhere) {

		if (pObject != null) {
			// Construction de la Clause From
			addFrom(pFrom);

			// Construction de la Clause Where
			addWhere(pWhere);

			// Construction du paramètre
			addParameter(pObject.getId());
		}
	}

	/**
	 *
	 * Ajout d'une clause permettant de s'assurer d'obtenir la bonne entité.
	 * Cette méthode combine les méthodes WHERE et FROM.
	 *
	 * @param pCriteriaValue Valeur du critère associée à la clause WHERE.
	 * @param pFrom Clause FROM à ajouter.
	 * @param pWhere Clause WHERE à ajouter.
	 */
	public void addLinkWhere(final String pCriteriaValue, final String pFrom, final String pWhere) {

		if (StringUtils.isNotBlank(pCriteriaValue)) {
			String vNewValue = pCriteriaValue;

			// Métacaractère AVANT
			// Literal '%' are stripped first so only '*' typed by the user becomes a wildcard:
			// "a%b*" becomes "ab%".
			vNewValue = StringUtils.remove(vNewValue, POURCENT);
			vNewValue = StringUtils.replaceChars(vNewValue, STAR, POURCENT);

			// Construction de la Clause From
			addFrom(pFrom);

			// Construction de la Clause Where
			addWhere(pWhere);

			// Construction du paramètre
			addParameter(vNewValue);
		}

	}

	/**
	 * Ajout de la clause ORDERBY.
	 *
	 * @param pOrder Clause ORDERBY à ajouter.
	 */
	public void addOrder(final String pOrder) {
		if (StringUtils.isNotEmpty(pOrder)) {
			getClauses(HqlQueryClauseEnum.ORDERBY).add(pOrder);
		}
	}

	/**
	 * Ajout de la clause ORDERBY selon les critères de tri.
	 *
	 * @param pOrder Clause ORDERBY à ajouter.
	 * @param pOrderCriteria Critere de tri
	 */
	public void addOrder(final String pOrder, final OrderCriteriaEnum pOrderCriteria) {
		// pOrderCriteria must be non-null; unlike the one-argument addOrder, an empty pOrder is
		// not filtered out.
		if (pOrderCriteria.isDesc()) {
			getClauses(HqlQueryClauseEnum.ORDERBY).add(pOrder + " desc");
		} else {
			getClauses(HqlQueryClauseEnum.ORDERBY).add(pOrder + " asc");
		}
	}

	/**
	 * Ajout de la clause ORDERBY selon les critères de tri.
	 *
	 * @param pPrefix Préfixe des propriétés de tri.
	 * @param pCriteria Criteres de tri
	 */
	public void addOrder(final String pPrefix, final PagedCriteria pCriteria) {
		// Unlike the constructor, getSorted() must not be null here.
		final Set<Map.Entry<String, OrderCriteriaEnum>> vEntrySet = pCriteria.getSorted().entrySet();
		for (Map.Entry<String, OrderCriteriaEnum> vEntry : vEntrySet) {
			// Only the property is validated; pPrefix is concatenated unchecked, e.g. "e." +
			// "name" gives "e.name".
			addOrder(StringUtils.join(new Object[] { pPrefix, checkSortProperty(vEntry.getKey()) }), vEntry.getValue());
		}
	}

	/**
	 * Vérifie qu'un critère de tri est un chemin de propriété (identifiants séparés par des points).
	 *
	 * @param pProperty Nom de la propriété de tri.
	 * @return le nom de la propriété
	 */
	private static String checkSortProperty(final String pProperty) {
		boolean vValid = StringUtils.isNotEmpty(pProperty);
		if (vValid) {
			// Keeping empty tokens makes "a..b", ".a" and "a." fail instead of being silently
			// accepted.
			for (String vPart : StringUtils.splitPreserveAllTokens(pProperty, '.')) {
				if ((vPart.length() == 0) || !Character.isJavaIdentifierStart(vPart.charAt(0))) {
					vValid = false;
					break;
				}
				for (int i = 1; vValid && (i < vPart.length()); i++) {
					// Rejecting ignorable characters prevents invisible code points from slipping
					// into the HQL text.
					vValid = Character.isJavaIdentifierPart(vPart.charAt(i)) && !Character.isIdentifierIgnorable(vPart.charAt(i));
				}
				if (!vValid) {
					break;
				}
			}
		}
		if (!vValid) {
			throw new IllegalArgumentException("Critère de tri invalide : " + pProperty);
		}
		// The property is returned unchanged so calls can be chained inline.
		return pProperty;
	}

	/**
	 * Ajout d'un paramètres.
	 *
	 * @param pParameter Paramètre à ajouter.
	 */
	public void addParameter(final Object pParameter) {
		// Parameters are positional: they must be added in the same order as their "?" appear in
		// SET then WHERE text.
		parameters.add(pParameter);
	}

	/**
	 * Ajout de la clause SELECT (simple).
	 *
	 * @param pSelect Clause SELECT à ajouter.
	 */
	public void addSelect(final String pSelect) {
		// No emptiness check; a null here becomes the text "null" in the rendered query.
		getClauses(HqlQueryClauseEnum.SELECT).add(pSelect);
	}

	/**
	 * Ajout de la clause SELECT pour l'aspect count (cet aspect permet d'afficher le nombre d'éléments dans une requête).
	 *
	 * @param pSelect Clause SELECT à ajouter.
	 */
	public void addSelectCount(final String pSelect) {
		getClauses(HqlQueryClauseEnum.SELECT_COUNT).add(pSelect);
	}

	/**
	 * Ajout de la clause SELECT pour l'aspect list (cet aspect permet d'afficher les données d'une requète).
	 *
	 * @param pSelect Clause SELECT à ajouter.
	 */
	public void addSelectList(final String pSelect) {
		getClauses(HqlQueryClauseEnum.SELECT_LIST).add(pSelect);
	}

	/**
	 * Ajout de la clause SET.
	 *
	 * @param pValue Clause SET à ajouter.
	 */
	public void addSet(final String pValue) {
		getClauses(HqlQueryClauseEnum.SET).add(pValue);
	}

	/**
	 * Ajout de la clause SET et de ses paramètres.
	 * Equivalent à : <code>addSet(pValue); for (Object vParameter : pParameters) addParameter(vParameter);</code>
	 *
	 * @param pValue Clause SET à ajouter.
	 * @param pParameters Paramètres à ajouter.
	 */
	public void addSet(final String pValue, final Object... pParameters) {
		addSet(pValue);

		// Passing null as the varargs array throws NullPointerException.
		for (Object vParameter : pParameters) {
			addParameter(vParameter);
		}
	}

	/**
	 * Ajout de la clause WHERE.
	 *
	 * @param pWhere Clause WHERE à ajouter.
	 */
	private void addWhere(final String pWhere) {
		// Private so that WHERE text normally comes with its parameter through the public
		// overloads.
		getClauses(HqlQueryClauseEnum.WHERE).add(pWhere);
	}

	/**
	 * Ajout à la clause WHERE dans le cadre d'un test d'égalité.
	 *
	 * @param pWhere Nom de la propriété à tester.
	 * @param pParameter Valeur de la propriété.
	 */
	public void addWhere(final String pWhere, final Object pParameter) {
		// Null or empty-string values skip the condition entirely, so an unset filter does not
		// restrict results.
		if (QueryHelper.isNotEmpty(pParameter)) {
			addWhere(new StringBuilder().append(pWhere).append(EQUAL).append(INTERROG).toString());
			addParameter(pParameter);
		}
	}

	/**
	 * Ajout à la clause WHERE et au paramètre associé à la propriété.
	 *
	 * @param pWhere Expression utilisée dans la clause WHERE.
	 * @param pParameters paramètres
	 */
	public void addWhere(final String pWhere, final Object... pParameters) {
		// Only a null array is skipped; an empty array still adds the condition with no parameter.
		if (pParameters != null) {
			addWhere(pWhere);
			for (Object vParameter : pParameters) {
				addParameter(vParameter);
			}
		}
	}

	/**
	 * Ajout à la clause WHERE et au paramètre associé à la propriété.
	 *
	 * @param pWhere Expression utilisée dans la clause WHERE.
	 * @param operator operateur
	 * @param pParameter parametre
	 */
	public void addWhere(final String pWhere, final String operator, final Object pParameter) {
		if (QueryHelper.isNotEmpty(pParameter)) {
			addWhere(new StringBuilder().append(pWhere).append(SPACE).append(operator).append(SPACE).append(INTERROG).toString());
			addParameter(pParameter);
		}
	}

	/**
	 * Ajoute la clause where sur l'id de l'entité s'il n'est pas null
	 * @param pWhere parametre
	 * @param pParameter parametre
	 */
	public void addWhere4EntiteId(final String pWhere, final IBasicEntite<?> pParameter) {
		if (pParameter != null) {
			// Produces "alias.id = ?" for alias "alias"; the entity itself is not bound, only its
			// id.
			final StringBuilder vSB = new StringBuilder(pWhere);
			vSB.append(".id");
			vSB.append(EQUAL);
			vSB.append(INTERROG);
			addWhere(vSB.toString());
			addParameter(pParameter.getId());
		}
	}

	 /**
  	 * Ajout d'un where In avec les ids de la liste donnée
  	 * @param pWhere parametre
  	 * @param pEntites parametre
  	 */
	 public <T extends IBasicEntite<?>> void addWhereInListIds(final String pWhere, final List<T> pEntites) {
		 
		final StringBuilder vStringBuilder = new StringBuilder(pWhere);
		// Adds no parameter, because the ids are inlined.
		vStringBuilder.append(QueryHelper.buildInListIdsClause(pEntites));

		getClauses(HqlQueryClauseEnum.WHERE).add(vStringBuilder.toString());
	}

	/**
	 * Construction de la syntaxe HQL.
	 *
	 * @param pClause Clause à ajouter.
	 * @param pStringBuilderQuery Liste contenant les élements de la requête HQL.
	 * @param pClauses Clause à ajouter.
	 */
	private void apply(final HqlQueryClauseEnum pClause, final StringBuilder pStringBuilderQuery, final HqlQueryClauseEnum[] pClauses) {

		// Récupération de la liste contenant les éléments de la clause à traiter.
		List<String> vClauses = new ArrayList<String>();

		// Ajoute toutes les clauses à la liste
		for (HqlQueryClauseEnum vClause : pClauses) {
			// Merges the generic list with its count or list variant, generic entries first.
			vClauses.addAll(getClauses(vClause));
		}

		// Construction de la clause.
		if ((vClauses != null) && !vClauses.isEmpty()) {

			// Ajout de l'élément constituant la clause.
			pStringBuilderQuery.append(pClause.getHql());

			// Initialisation d'un booléen utilisé pour éviter d'ajouter le séparateur au début de la clause.
			boolean vFirst = true;

			// Parcours de la collection et création de la clause.
			for (String vValue : vClauses) {

				// Ajout du séparateur.
				if (!vFirst) {
					pStringBuilderQuery.append(pClause.getSeparateur());
				}

				// Ajout de la valeur à la clause.
				pStringBuilderQuery.append(vValue);

				// Initialisation de la variable pour la 1ère ligne uniquement.
				vFirst = false;
			}
		}
	}

	/**
	 *
	 * Retourne la liste correspondant au type de critère sélectionné.
	 * Permet de définir quel type de critère on manipule et d'apporter la modification directement sur la liste de l'objet.
	 * Cette approche offre l'avantage de ne pas à avoir a vérifier plus tard quel est le critère utilisé,
	 * on utilise de facto la méthode permettant de lire ou modifier le critère.
	 *
	 * @param pType Type de critère utilisé par la requête.
	 *
	 * @return Liste des critères de la requête.
	 *
	 */
	private List<String> getClauses(final HqlQueryClauseEnum pType) {

		// Lists are created lazily, so a clause never touched reads as empty instead of null.
		List<String> vResult = clauses.get(pType);

		if (vResult == null) {
			vResult = new ArrayList<String>();
			clauses.put(pType, vResult);
		}

		return vResult;
	}

	/**
	 * Get (COUNT) Query.
	 *
	 * @return the countQuery
	 */
	public String getCountQuery() {

		// Construction de la syntaxe HQL.
		StringBuilder vSB = new StringBuilder();
		// The count query omits ORDER BY and GROUP BY.
		apply(HqlQueryClauseEnum.SELECT, vSB, new HqlQueryClauseEnum[] { HqlQueryClauseEnum.SELECT, HqlQueryClauseEnum.SELECT_COUNT });
		apply(HqlQueryClauseEnum.FROM, vSB, new HqlQueryClauseEnum[] { HqlQueryClauseEnum.FROM, HqlQueryClauseEnum.FROM_COUNT });
		apply(HqlQueryClauseEnum.WHERE, vSB, new HqlQueryClauseEnum[] { HqlQueryClauseEnum.WHERE });

		return vSB.toString();
	}

	/**
	 * Consulter La valeur de : firstRow
	 *
	 * @return firstRow
	 */
	public int getFirstRow() {
		return firstRow;
	}

	/**
	 * Consulter La valeur de : maxResults
	 *
	 * @return maxResults
	 */
	public int getMaxResults() {
		return maxResults;
	}

	/**
	 * Consulter La valeur de : parameters
	 *
	 * @return parameters
	 */
	public List<Object> getParameters() {
		return parameters;
	}

	/**
	 * Get Query.
	 *
	 * @return the query
	 */
	public String getQuery() {

		// Construction de la syntaxe HQL.
		StringBuilder vSB = new StringBuilder();
		apply(HqlQueryClauseEnum.SELECT, vSB, new HqlQueryClauseEnum[] { HqlQueryClauseEnum.SELECT, HqlQueryClauseEnum.SELECT_LIST });
		apply(HqlQueryClauseEnum.FROM, vSB, new HqlQueryClauseEnum[] { HqlQueryClauseEnum.FROM, HqlQueryClauseEnum.FROM_LIST });
		apply(HqlQueryClauseEnum.WHERE, vSB, new HqlQueryClauseEnum[] { HqlQueryClauseEnum.WHERE });
		apply(HqlQueryClauseEnum.GROUPBY, vSB, new HqlQueryClauseEnum[] { HqlQueryClauseEnum.GROUPBY });
		apply(HqlQueryClauseEnum.ORDERBY, vSB, new HqlQueryClauseEnum[] { HqlQueryClauseEnum.ORDERBY });

		return vSB.toString();
	}

	/**
	 * Retourne une requete delete
	 * @return delete query
	 */
	public String getQueryDelete() {
		// Construction de la syntaxe HQL.
		StringBuilder vSB = new StringBuilder(DELETE);
		// FROM_LIST joins in the delete target, but FROM_COUNT is ignored.
		apply(HqlQueryClauseEnum.FROM, vSB, new HqlQueryClauseEnum[] { HqlQueryClauseEnum.FROM, HqlQueryClauseEnum.FROM_LIST });
		apply(HqlQueryClauseEnum.WHERE, vSB, new HqlQueryClauseEnum[] { HqlQueryClauseEnum.WHERE });

		return vSB.toString();
	}

	/**
	 * Retourne une requete update
	 * @return update query
	 */
	public String getQueryUpdate() {
		// Construction de la syntaxe HQL.
		StringBuilder vSB = new StringBuilder(UPDATE);

		// FROM is rendered and then its keyword stripped, giving "update Entity set ... where
		// ..."; only the first " from " is removed, so a FROM built from several entries would
		// keep commas.
		apply(HqlQueryClauseEnum.FROM, vSB, new HqlQueryClauseEnum[] { HqlQueryClauseEnum.FROM });
		apply(HqlQueryClauseEnum.SET, vSB, new HqlQueryClauseEnum[] { HqlQueryClauseEnum.SET });
		apply(HqlQueryClauseEnum.WHERE, vSB, new HqlQueryClauseEnum[] { HqlQueryClauseEnum.WHERE });

		// suppression du from qui ne doit pas figurer dans la requete update
		return vSB.toString().replaceFirst(HqlQueryClauseEnum.FROM.getHql(), EMPTY);
	}

	/**
	 * Get resultTransformer.
	 *
	 * @return the resultTransformer
	 */
	public ResultTransformer getResultTransformer() {
		return resultTransformer;
	}

	/**
	 * Permet de renitialiser la liste de groupe.
	 */
	public void resetGroup() {
		// Only GROUP BY and SELECT can be reset; other clauses and parameters are append-only.
		getClauses(HqlQueryClauseEnum.GROUPBY).clear();
	}

	/**
	 * Permet de renitialiser la liste de select.
	 */
	public void resetSelect() {
		getClauses(HqlQueryClauseEnum.SELECT).clear();
	}

	/**
	 * Permet de remplacer la caractère étoile par le pourcent
	 * @param pValue string a modifier
	 * @return string modifiée
	 */
	private String resolvePourcent(final String pValue) {
		String vResult = null;

		if (pValue != null) {
			// Métacaractère AVANT
			// Literal '%' are removed before '*' becomes '%', so only '*' acts as a wildcard; null
			// stays null.
			vResult = StringUtils.remove(pValue, POURCENT);
			vResult = StringUtils.replaceChars(vResult, STAR, POURCENT);
		}
		return vResult;
	}

	/**
	 * <code>setResultTransformer</code> retourne void.
	 *
	 * @param pResultTransformer a <code>ResultTransformer</code> value
	 */
	public void setResultTransformer(final ResultTransformer pResultTransformer) {
		resultTransformer = pResultTransformer;
	}

}
