package solrono.fwk.bo;

import java.io.Serializable;

/**
 * Entité persistante identifiée par une clé de type K.
 *
 * @param <K> type de l'identifiant
 */
public interface IBasicEntite<K extends Serializable> {

	/**
	 * @return l'identifiant de l'entité
	 */
	K getId();
}
