/*
 * Spring repository bean named daoFactory that builds generic DAOs on demand. The container
 * injects the session factory and template through initDao. Each call to create then returns a new
 * DAO sharing both of them.
 */
package solrono.dao.hib;

import solrono.dao.IGenericDao;
import solrono.dao.IGenericDaoFactory;

import java.io.Serializable;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.stereotype.Repository;

@Repository(value = "daoFactory")
public class GenericDaoFactory implements IGenericDaoFactory
{
    private HibernateTemplate hibernateTemplate;

    private SessionFactory sessionFactory;

    public <T, K extends Serializable> IGenericDao<T, K> create(Class<T> type, Class<K> keyClass)
    {
        // The empty body makes an anonymous subclass, since GenericDaoHibernate is abstract;
        // keyClass serves only to fix K.
        return new GenericDaoHibernate<T, K>(sessionFactory, hibernateTemplate, type) {};
    }

    @Autowired
    public void initDao(SessionFactory pSessionFactory, 
    		HibernateTemplate pHibernateTemplate)
    {
        this.sessionFactory = pSessionFactory;
        this.hibernateTemplate = pHibernateTemplate;
    }
}
