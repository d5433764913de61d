/*
 * Stores five fruit items, then asks for the first page of two whose names start with p, sorted
 * ascending, along with the total count. Worked case: pear, plum and peach match, so it prints 3
 * in all, then peach and pear.
 */
package solrono.example;

import java.util.Collections;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import solrono.dao.IGenericDao;
import solrono.dao.query.SearchHqlQuery;
import solrono.fwk.common.OrderCriteriaEnum;
import solrono.fwk.common.PagedCriteria;
import solrono.fwk.common.PagedList;

/**
 * Starts the caller's context, stores a few items through the wired DAO and prints one sorted
 * page of a search with the total of its matches.
 */
public class ExampleMain
{
    @SuppressWarnings("unchecked")
    public static void main(String[] pArgs)
    {
        ClassPathXmlApplicationContext vContext = new ClassPathXmlApplicationContext("example-context.xml");
        try
        {
            IGenericDao<Item, Long> vDao = vContext.getBean("itemDao", IGenericDao.class);
            for (String vName : new String[] { "pear", "apple", "plum", "peach", "kiwi" })
            {
                vDao.persist(new Item(vName, "fruit"));
            }
            SearchHqlQuery vQuery = new SearchHqlQuery(new PagedCriteria(0, 2,
                    Collections.singletonMap("i.name", OrderCriteriaEnum.ASC)), "count(i)", "Item i", "i", "Item i");
            // The star acts as a LIKE wildcard, and matching ignores case.
            vQuery.addLikeWhere("i.name", "p*");
            PagedList<Item> vPage = vDao.findPagedList(vQuery);
            System.out.println("Items named p*: " + vPage.getTotalSize() + " in all; first page:");
            for (Item vItem : vPage.getList())
            {
                System.out.println("  " + vItem.getId() + " " + vItem.getName());
            }
        }
        finally
        {
            // Runs even when storing or searching fails, so the context is shut either way.
            vContext.close();
        }
    }
}
