package solrono.fwk.common;

import java.util.Map;

/**
 * Critères de pagination et de tri d'une recherche.
 */
public class PagedCriteria {

	/** Indice de la première ligne */
	private final int first;

	/** Nombre de lignes de la page */
	private final int rows;

	/** Propriétés de tri et leur sens, dans l'ordre d'itération de la map */
	private final Map<String, OrderCriteriaEnum> sorted;

	/**
	 * @param pFirst indice de la première ligne
	 * @param pRows nombre de lignes de la page
	 * @param pSorted propriétés de tri, ou null pour aucun tri
	 */
	public PagedCriteria(final int pFirst, final int pRows, final Map<String, OrderCriteriaEnum> pSorted) {
		// Values are kept as given, with no check on negative or zero first and rows, and the map
		// is stored itself, not copied.
		first = pFirst;
		rows = pRows;
		sorted = pSorted;
	}

	public int getFirst() {
		return first;
	}

	public int getRows() {
		return rows;
	}

	/**
	 * The map's iteration order sets the order of the sort keys in the query.
	 */
	public Map<String, OrderCriteriaEnum> getSorted() {
		return sorted;
	}
}
