package solrono.example;

import org.springframework.stereotype.Repository;

import solrono.dao.hib.GenericDaoHibernate;

/**
 * A DAO subclass: Spring builds it with the no-argument constructor, which reads Item from the
 * generics, and wires it through initDao.
 */
@Repository
public class ItemDao extends GenericDaoHibernate<Item, Long>
{
}
