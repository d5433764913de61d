/*
 * Implements the generic DAO on Spring's Hibernate support. Entity-level reads and writes go
 * through the HibernateTemplate, while HQL, named and native SQL queries are built on the current
 * session and bound value by value. Most query methods bind values positionally from index 0, in
 * the order given. The entity class comes either from a constructor argument or from the generic
 * superclass of a subclass with concrete type arguments. It is fixed per instance and drives
 * identifier lookups, loadAll and the metadata queries. Paged searches run a count query and then
 * the windowed search, using the same SearchHqlQuery for both.
 */
package solrono.dao.hib;

import solrono.dao.IGenericDao;
import solrono.dao.query.SearchHqlQuery;
import solrono.fwk.common.PagedList;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.List;

import org.hibernate.FlushMode;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public abstract class GenericDaoHibernate<T, I extends Serializable> extends HibernateDaoSupport implements
        IGenericDao<T, I>
{
    /**
     * Holds the identifier property name; it stays null until getIdentifierName first fills it.
     */
    private String identifierName;

    /**
     * The entity class used by getById, loadById, loadAll and the metadata lookups; it is final,
     * so one of the two constructors sets it once.
     */
    final protected Class<T> persistentClass;

    /**
     * Prefix of the list parameter names built in findObjectByNamedQueryImpl.
     */
    private static final String PREFIX_P = "p";

    /**
     * Meant for a subclass that fixes T, e.g. SomeDao extends GenericDaoHibernate<Item, Long>,
     * where the first actual type argument (Item) becomes the entity class. If the superclass is
     * raw, or T is still a type variable, one of the casts throws ClassCastException.
     */
    @Autowired
    public GenericDaoHibernate()
    {
            Type vType = getClass().getGenericSuperclass();
            persistentClass = (Class<T>) ((ParameterizedType) vType).getActualTypeArguments()[0];
    }

    /**
     * Used by GenericDaoFactory, whose anonymous subclass has only type variables as arguments, so
     * the class must be passed in. initDao is called by hand because instances made with new are
     * not wired by the container.
     */
    public GenericDaoHibernate(SessionFactory pSessionFactory, HibernateTemplate pHibernateTemplate, Class<T> pType)
    {
            this.persistentClass = pType;
            initDao(pSessionFactory, pHibernateTemplate);
    }

	@SuppressWarnings("unchecked")
	public <X> X countByNamedQuery(String pName, String... pValues)
    {
        // Every value binds as a string at the next index from 0. The result is whatever the
        // single row holds, null when there is none, and an exception when there are several.
        Query vQuery = getSession().getNamedQuery(pName);
        int vCpt = 0;
        for (String vParam : pValues)
        {
            vQuery.setString(vCpt++, vParam);
        }
        return (X) vQuery.uniqueResult();
    }

	public BigInteger countNatifSql(String pSql, Object... pParams) {
		Query vQuery = getSession().createSQLQuery(pSql);
		int vCpt = 0;
		for (Object vParam : pParams) {
			vQuery.setParameter(vCpt++, vParam);
		}
		// The cast depends on the driver returning the count as BigInteger; any other numeric type
		// throws ClassCastException.
		return (BigInteger) vQuery.uniqueResult();
	}
	
    public int countQueryResult(SearchHqlQuery pCriteria)
    {
        // Uses the count form of the criteria with the same parameters as the search. No row
        // window is applied, so the total covers every match, and a null result counts as 0.
        Query vQuery = getSession().createQuery(pCriteria.getCountQuery());
        int vCpt = 0;
        for (Object vParam : pCriteria.getParameters())
        {
            vQuery.setParameter(vCpt++, vParam);
        }
        Number vNuofRecords = (Number) vQuery.uniqueResult();
        int vTotalSize = 0;
        if (vNuofRecords != null)
        {
            vTotalSize = vNuofRecords.intValue();
        }
        return vTotalSize;
    }


    /**
     * Bulk delete through the criteria's delete HQL. It runs directly in the database, so entities
     * already loaded in the session keep their state.
     */
    public void delete(SearchHqlQuery pCriteria)
    {
        String vQueryDelete = pCriteria.getQueryDelete();
        Query vQuery = getSession().createQuery(vQueryDelete);
        int vCpt = 0;
        for (Object vParam : pCriteria.getParameters())
        {
            vQuery.setParameter(vCpt++, vParam);
        }
        vQuery.executeUpdate();
    }

    public void delete(T pEntity)
    {
        super.getHibernateTemplate().delete(pEntity);
    }
    
    @SuppressWarnings("unchecked")
	public <X> X executeNatifHql(String pHql, Object... params) 
    {
		Query vQuery = getSession().createQuery(pHql);
		int vCpt = 0;
		for (Object vParam : params) {
			vQuery.setParameter(vCpt++, vParam);
		}
		return (X) vQuery.uniqueResult();
	}

	public <X> List<X> executeNatifHqlList(String pHql, Object... params) 
    {
		// HibernateTemplate.find binds the values positionally, in the same order as the other
		// methods.
		return (List<X>) super.getHibernateTemplate().find(pHql, params);
	}

	public Query buildHqlQuery(String pHQL)
	{
		// Returned unexecuted; the caller binds parameters and runs it while the same session is
		// open.
		return getSession().createQuery(pHQL);
	}
    
	/* (non-Javadoc)
	 * @see solrono.dao.IGenericDao#executeNatifSql(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public <X> X executeNatifSql(String pSql) {
		// Takes no parameters, so every value must already be in the SQL text.
		Query vQuery = getSession().createSQLQuery(pSql);
		return (X) vQuery.uniqueResult();
	}

	/* (non-Javadoc)
	 * @see solrono.dao.IGenericDao#executeNatifSqlList(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public <X> List<X> executeNatifSqlList(String pSql) {
		Query vQuery = getSession().createSQLQuery(pSql);
		return (List<X>) vQuery.list();
	}
	
	/* (non-Javadoc)
	 * @see solrono.dao.IGenericDao#executeNatifSqlList(java.lang.String, java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	public <X> List<X> executeNatifSqlList(String pSql, Class<X> clazz) {
		// aliasToBean copies each column alias into the same-named property of clazz, so the
		// aliases must match its properties.
		Query vQuery = getSession().createSQLQuery(pSql)
				.setResultTransformer(Transformers.aliasToBean(clazz));
		return (List<X>) vQuery.list();
	}

	
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public Integer executeUpdate(String pHql, Object... pParams)
    {
        // Returns the number of rows the bulk HQL statement affected.
        Query vQuery = getSession().createQuery(pHql);
        int vCpt = 0;
        for (Object vParam : pParams)
        {
            vQuery.setParameter(vCpt++, vParam);
        }
        return vQuery.executeUpdate();
    }
    
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public List<T> findByExample(T pExample, int... pParams)
    {
        // No extra arguments returns every match. One argument n returns the first n rows. With
        // two or more, the first is the start row and the second the maximum, and the rest are
        // ignored; e.g. (ex, 20, 10) gives rows 20 to 29.
        if (pParams != null && pParams.length > 0)
        {
            if (pParams.length == 1)
            {
                return super.getHibernateTemplate().findByExample(pExample, 0, pParams[0]);
            }
            else
            {
                return super.getHibernateTemplate().findByExample(pExample, pParams[0], pParams[1]);
            }
        }
        else
        {
            return super.getHibernateTemplate().findByExample(pExample);
        }
    }

    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public List<T> findByQuery(final String pQuery, final Object[] params)
    {
        return super.getHibernateTemplate().find(pQuery, params);
    }

    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public <V> List<V> findByQuery(final String pQuery, final Object[] params,
            V type)
    {
        // The type argument is not read at run time; it only fixes V for the cast.
        return (List<V>) super.getHibernateTemplate().find(pQuery, params);
    }

	public <X> X findFirstObjectByNamedQuery(String pName, Object... pValues)
    {
        // Caps the query at one row, so several matches give the first one instead of an
        // exception.
        return findObjectByNamedQueryImpl(pName, true, pValues);
    }

    public <X> List<X> findLike(SearchHqlQuery pCriteria)
    {
        Query vQuery = getSession().createQuery(pCriteria.getQuery());
        int vCpt = 0;
        for (Object vParam : pCriteria.getParameters())
        {
            vQuery.setParameter(vCpt++, vParam);
        }
        if (pCriteria.getFirstRow() > 0)
        {
            vQuery.setFirstResult(pCriteria.getFirstRow());
        }
        if (pCriteria.getMaxResults() > 0)
        {
            vQuery.setMaxResults(pCriteria.getMaxResults());
        }
        if(pCriteria.getResultTransformer() != null)
        {
            vQuery.setResultTransformer(pCriteria.getResultTransformer());        	
        }
        return (List<X>) vQuery.list();
    }

    public <X> X findObjectByNamedQuery(String pName, Object... pValues)
    {
        // No row cap here: more than one match makes uniqueResult throw.
        return findObjectByNamedQueryImpl(pName, false, pValues);
    }

    private <X> X findObjectByNamedQueryImpl(String pName, boolean pLimit, Object... pValues)
    {
        Query vQuery = getSession().getNamedQuery(pName);
        if (pLimit)
        {
            vQuery.setMaxResults(1);
        }
        // vCpt counts every value, scalars included, while vPosition counts scalars only. e.g.
        // values ("a", arr, 5) bind "a" at 0, arr as p1 and 5 at 1. A null value is bound
        // positionally.
        int vCpt = 0;
        int vPosition = 0;
        for (Object vParam : pValues)
        {
            // Arrays are bound as a named list "p" plus the current index, so an array in third
            // position binds p2. Scalars use positional indexes, counted among scalars only.
            if (vParam != null && vParam.getClass().isArray())
            {
                // Array values are bound as a named list parameter "p<index>"
                Object[] vArray = (Object[]) vParam;

                StringBuilder vStringBuilder = new StringBuilder(PREFIX_P);
                vStringBuilder.append(vCpt++);
                vQuery.setParameterList(vStringBuilder.toString(), vArray);
            }
            else
            {
                vQuery.setParameter(vPosition++, vParam);
                vCpt++;
            }
        }
        return (X) vQuery.uniqueResult();
    }

	public <X> X findObjectLike(SearchHqlQuery pCriteria)
    {
        // Unlike uniqueResult, this applies no row window, so the criteria's first row and max
        // results are ignored.
        Query vQuery = getSession().createQuery(pCriteria.getQuery());
        int vCpt = 0;
        for (Object vParam : pCriteria.getParameters())
        {
            vQuery.setParameter(vCpt++, vParam);
        }
        if(pCriteria.getResultTransformer() != null)
        {
            vQuery.setResultTransformer(pCriteria.getResultTransformer());        	
        }
        return (X) vQuery.uniqueResult();
    }

    
    public PagedList<T> findPagedList(SearchHqlQuery pCriteria)
    {
        // The total comes from the unwindowed count and the list from the windowed search. e.g. 95
        // matches with first row 90 and max 10 give a 5-element list with total 95. The two
        // queries run separately.
        int vTotalSize = countQueryResult(pCriteria);
    	List<T> vList = findLike(pCriteria);
        return new PagedList<T>(vList, vTotalSize, vList.size());
    }
    
    public <V> PagedList<V> findPagedListType(SearchHqlQuery pCriteria, V pType)
    {
        int vTotalSize = countQueryResult(pCriteria);
    	List<V> vList = findLike(pCriteria);
        return new PagedList<V>(vList, vTotalSize, vList.size());
    }

    public T getById(I pId)
    {
        return super.getHibernateTemplate().get(persistentClass, pId);
    }

    public String getIdentifierName()
    {
        // Read once from the session factory's class metadata for the entity; later calls return
        // the cached name.
        if (identifierName == null)
        {
            identifierName = super.getHibernateTemplate().getSessionFactory().getClassMetadata(persistentClass)
                    .getIdentifierPropertyName();
        }
        return identifierName;
    }

    public Class<T> getPersistentClass()
    {
        return persistentClass;
    }
    
    protected Class getPropertyClass(String pPropertyName)
    {
    	// Returns the Java class Hibernate maps for the named property of the entity.
    	return super.getHibernateTemplate().getSessionFactory().getClassMetadata(persistentClass)
    	.getPropertyType(pPropertyName).getReturnedClass();
    }

    public SQLQuery getQuery(String pSql)
    {
        return getSession().createSQLQuery(pSql);
    }

    @Autowired
    public final void initDao(SessionFactory pSessionFactory, 
    		HibernateTemplate pHibernateTemplate)
    {
        // The order matters: HibernateDaoSupport builds its own template from the session factory,
        // and the next line then replaces it with the injected one. initDao is final, so
        // subclasses cannot change this wiring.
        setSessionFactory(pSessionFactory);
        setHibernateTemplate(pHibernateTemplate);
        
    }

    public T initialize(T pObject)
    {
        // Forces a lazy proxy or collection to load while its session is open, and returns the
        // same object.
        Hibernate.initialize(pObject);
        return pObject;
    }

    @SuppressWarnings("unchecked")
	public List<T> loadAll()
    {
        return super.getHibernateTemplate().loadAll(persistentClass);
    }

	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public T loadById(I pId) throws DataAccessException
    {
        return super.getHibernateTemplate().load(persistentClass, pId);
    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public T merge(T pEntity)
    {
        // Returns a managed copy; the argument itself stays detached.
        return super.getHibernateTemplate().merge(pEntity);
    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public T persist(T pEntity)
    {
        // saveOrUpdate inserts a transient entity or reattaches a detached one, and hands back the
        // same instance.
        super.getHibernateTemplate().saveOrUpdate(pEntity);
        return pEntity;
    }

    public T refresh(T pEntity)
    {
        // Reloads the entity's state from the database, overwriting unsaved changes held in it.
        super.getHibernateTemplate().refresh(pEntity);
        return pEntity;
    }

    public void setAutoFlush()
    {
        // getCurrentSession throws when no session is bound to the current context.
        this.getHibernateTemplate().getSessionFactory().getCurrentSession().setFlushMode(FlushMode.AUTO);
    }

    public void setCommitFlush()
    {
        this.getHibernateTemplate().getSessionFactory().getCurrentSession().setFlushMode(FlushMode.COMMIT);
    }

    public void setNoFlush()
    {
        // MANUAL means changes reach the database only through an explicit flush.
        this.getHibernateTemplate().getSessionFactory().getCurrentSession().setFlushMode(FlushMode.MANUAL);
    }

    @SuppressWarnings("unchecked")
	public <X> X uniqueResult(SearchHqlQuery pCriteria)
    {
        // The row window is applied before uniqueResult, so with max results 1, several matches
        // yield the first row instead of an exception.
        Query vQuery = getSession().createQuery(pCriteria.getQuery());
        int vCpt = 0;
        for (Object vParam : pCriteria.getParameters())
        {
            vQuery.setParameter(vCpt++, vParam);
        }
        if (pCriteria.getFirstRow() > 0)
        {
            vQuery.setFirstResult(pCriteria.getFirstRow());
        }
        if (pCriteria.getMaxResults() > 0)
        {
            vQuery.setMaxResults(pCriteria.getMaxResults());
        }
        if(pCriteria.getResultTransformer() != null)
        {
            vQuery.setResultTransformer(pCriteria.getResultTransformer());        	
        }
        return (X) vQuery.uniqueResult();
    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public List<T> update(List<T> pEntities)
    {
        // Each entity is saved or updated in list order, and the same list is returned.
        for (T vEntity : pEntities)
        {
            super.getHibernateTemplate().saveOrUpdate(vEntity);
        }
        return pEntities;
    }

    public void update(SearchHqlQuery pCriteria)
    {
        // Bulk HQL update from the criteria's update query, with parameters bound positionally.
        // Like the bulk delete, it leaves entities already loaded in the session unchanged.
        String vQueryUpdate = pCriteria.getQueryUpdate();
        Query vQuery = getSession().createQuery(vQueryUpdate);
        int vCpt = 0;
        for (Object vParam : pCriteria.getParameters())
        {
            vQuery.setParameter(vCpt++, vParam);
        }
        vQuery.executeUpdate();
    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public T update(T pEntity)
    {
        // Has the same effect as persist.
        super.getHibernateTemplate().saveOrUpdate(pEntity);
        return pEntity;
    }

}
