/*
 * Declares the data-access contract for one entity type T keyed by a serializable K. It covers
 * identifier lookups, saving, merging and deleting, HQL and native SQL queries, paged searches
 * driven by a SearchHqlQuery, and switching the session flush mode. Read operations are marked
 * read-only with SUPPORTS propagation: they join a caller's transaction when one exists and
 * otherwise run without one. Entity writes are marked REQUIRED, so they open a transaction when
 * none is active. Generic result types X are chosen by the caller and are not checked at compile
 * time.
 */
package solrono.dao;

import solrono.dao.query.SearchHqlQuery;
import solrono.fwk.common.PagedList;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.springframework.dao.DataAccessException;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IGenericDao<T, K extends Serializable>
{
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    <X> X countByNamedQuery(String name, String... vals);

    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    BigInteger countNatifSql(String sql, Object... params);
    
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    int countQueryResult(SearchHqlQuery pCriteria);
    
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    void delete(T entity);

    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    <X> X executeNatifHql(String hql, Object... params);

    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    <X> List<X> executeNatifHqlList(String hql, Object... params);
    
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    <X> X executeNatifSql(String sql);
    
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    <X> List<X> executeNatifSqlList(String sql);
    
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    <X> List<X> executeNatifSqlList(String sql, Class<X> clazz);
    
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    <X> List<X> findLike(SearchHqlQuery pCriteria);

    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    PagedList<T> findPagedList(SearchHqlQuery pCriteria);
    
    /**
     * Returns null when no row has this identifier.
     */
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    T getById(K id);
    
    /**
     * Builds the native query without running it; no transactional annotation is declared here.
     */
    SQLQuery getQuery(String sql);

    T initialize(T o);

    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    List<T> loadAll();


    /**
     * Unlike getById, this may hand back an uninitialized proxy, and a missing row only surfaces
     * as an exception when the proxy is used.
     */
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    T loadById(K id) throws DataAccessException;

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    T merge(T entity);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    T persist(T entity);

    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    T refresh(T entity);

    /**
     * The three flush setters change the mode of the current session only, so they affect later
     * work that shares that session.
     */
    void setAutoFlush();

    void setCommitFlush();

    void setNoFlush();
    
    @Transactional(readOnly = true, propagation= Propagation.SUPPORTS)
    <X> X uniqueResult(SearchHqlQuery pQuery);

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    T update(T entity);

	/**
	 * Si vous avez l'impression d'avoir besoin de cette méthode, c'est que vous faites une erreur de conception...
	 * 
	 * @param pHQL
	 * @return requête à exécuter 
	 * @see  SearchHqlQuery
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	Query buildHqlQuery(String pHQL);

}
