/*
 * Builds a data-access object for a given entity class and key class.
 */
package solrono.dao;

import java.io.Serializable;

public interface IGenericDaoFactory
{
    <T, K extends Serializable> IGenericDao<T, K> create(Class<T> type, Class<K> keyClass);
}
