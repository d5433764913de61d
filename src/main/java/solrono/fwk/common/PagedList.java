package solrono.fwk.common;

import java.util.List;

/**
 * Une page de résultats et le nombre total de résultats de la recherche.
 *
 * @param <T> type des éléments
 */
public class PagedList<T> {

	/** Éléments de la page */
	private final List<T> list;

	/** Nombre total de résultats */
	private final int totalSize;

	/** Taille de la page */
	private final int pageSize;

	/**
	 * @param pList éléments de la page
	 * @param pTotalSize nombre total de résultats
	 * @param pPageSize taille de la page
	 */
	public PagedList(final List<T> pList, final int pTotalSize, final int pPageSize) {
		// Stored without checks; totalSize counts every match of the search, so it can exceed the
		// size of the list.
		list = pList;
		totalSize = pTotalSize;
		pageSize = pPageSize;
	}

	public List<T> getList() {
		return list;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public int getPageSize() {
		return pageSize;
	}
}
