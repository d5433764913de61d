package solrono.fwk.common;

/**
 * Sens d'un critère de tri.
 */
public enum OrderCriteriaEnum {

	/** Tri croissant */
	ASC,

	/** Tri décroissant */
	DESC;

	/**
	 * @return vrai pour un tri décroissant
	 */
	public boolean isDesc() {
		// Only DESC reports descending; ASC gives false.
		return this == DESC;
	}
}
