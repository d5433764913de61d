package solrono.dao.query;

import solrono.fwk.bo.IBasicEntite;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 *
 * Helper de requetes
 * 
 */
public final class QueryHelper {

	/** The constant END. */
	private final static String	END = ")";

	/** The constant IN. */
	private final static String	IN = " in (";

	/** The constant NEGATIVE. */
	private final static String	NEGATIVE = " -1 ";

	/** The constant SEPARATOR. */
	private final static String	SEPARATOR = ", ";

	/**
	 * Construire clause 'in' avec les id de la liste
	 * @param pEntites parametre
	 * @return clause 'in' avec les id de la liste
	 */
	@SuppressWarnings({ "rawtypes" })
	public static <T extends IBasicEntite<?>> String buildInListIdsClause(final List<T> pEntites) {
		// Builds " in (1, 2)" for ids 1 and 2; the caller supplies the property in front.
		final StringBuilder vStringBuilder = new StringBuilder(IN);

		// An empty or null list still yields valid HQL: " in ( -1 )", which matches nothing as
		// long as no id equals -1.
		if ((pEntites == null) || pEntites.isEmpty()) {
			vStringBuilder.append(NEGATIVE);
		} else {
			int vCount = 0;
			for (IBasicEntite vEntite : pEntites) {
				if (vCount > 0) {
					vStringBuilder.append(SEPARATOR);
				}
				// Ids are written straight into the HQL text rather than bound as parameters, so
				// they do not shift the positional "?" order.
				vStringBuilder.append(vEntite.getId());
				vCount++;
			}
		}

		vStringBuilder.append(END);

		return vStringBuilder.toString();
	}

	/**
	 * Vérifie si un objet est non null et, pour une chaîne, non vide
	 * @param pParam argument
	 * @return boolean
	 */
	public static final boolean isNotEmpty(final Object pParam) {
		boolean vResult = false;
		if (pParam != null) {
			// Only strings are checked for emptiness; any other non-null object, including an
			// empty collection or zero, counts as present.
			if (pParam instanceof String) {
				final String vParamString = (String) pParam;
				vResult = StringUtils.isNotEmpty(vParamString);
			} else {
				vResult = true;
			}
		}
		return vResult;
	}
	
	private QueryHelper() {
		super();
	}

}
