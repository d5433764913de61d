/*
 * Runs the library end to end on the example's Spring context through two DAOs for Item: the wired
 * ItemDao bean and one built by the DAO factory. The context and both DAOs start once in
 * startContext and are shared by all tests, so rows from one test remain for the next. Work that
 * needs a single session across several calls runs inside the shared TransactionTemplate: lazy
 * loading, bulk statements, named queries with list parameters and flush modes.
 */
package solrono.dao.hib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.hibernate.FlushMode;
import org.hibernate.Hibernate;
import org.hibernate.SessionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import solrono.dao.IGenericDao;
import solrono.dao.IGenericDaoFactory;
import solrono.dao.jdbc.IJdbcTemplateFactory;
import solrono.dao.query.SearchHqlQuery;
import solrono.example.Item;
import solrono.fwk.common.OrderCriteriaEnum;
import solrono.fwk.common.PagedCriteria;
import solrono.fwk.common.PagedList;

/**
 * Each job of the library through the example's Spring context; every test stores its own rows
 * under a category of its own.
 */
public class GenericDaoHibernateTest
{
    /**
     * Shared by all tests and closed only in closeContext, after the last one.
     */
    private static ClassPathXmlApplicationContext context;

    /**
     * The ItemDao subclass bean, fetched by name and used only through the interface.
     */
    private static IGenericDao<Item, Long> itemDao;

    /**
     * Built by the factory for Item with Long keys, then cast to the concrete class; it works on
     * the same table as itemDao.
     */
    private static GenericDaoHibernate<Item, Long> factoryDao;

    /**
     * Wraps the context's transaction manager; each execute call keeps one transaction and session
     * open for its callback.
     */
    private static TransactionTemplate transactionTemplate;

    @BeforeClass
    @SuppressWarnings("unchecked")
    public static void startContext()
    {
        context = new ClassPathXmlApplicationContext("example-context.xml");
        itemDao = context.getBean("itemDao", IGenericDao.class);
        // This cast is unchecked, hence the suppression on the method.
        factoryDao = (GenericDaoHibernate<Item, Long>) context.getBean("daoFactory", IGenericDaoFactory.class)
                .create(Item.class, Long.class);
        transactionTemplate = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
    }

    @AfterClass
    public static void closeContext()
    {
        context.close();
    }

    /**
     * Persists one Item per name, each in its own call and outside any shared transaction.
     */
    private static void store(String pCategory, String... pNames)
    {
        for (String vName : pNames)
        {
            itemDao.persist(new Item(vName, pCategory));
        }
    }

    private static List<String> names(List<Item> pItems)
    {
        List<String> vNames = new ArrayList<String>();
        for (Item vItem : pItems)
        {
            vNames.add(vItem.getName());
        }
        return vNames;
    }

    /**
     * Gives the names stored under one category, sorted by name, so assertions can compare exact
     * lists.
     */
    private static List<String> namesIn(String pCategory)
    {
        SearchHqlQuery vQuery = new SearchHqlQuery("i", "Item i");
        vQuery.addWhere("i.category", pCategory);
        vQuery.addOrder("i.name");
        return names(itemDao.<Item> findLike(vQuery));
    }

    @Test
    public void entityCrudThroughWiredSubclass()
    {
        Item vItem = itemDao.persist(new Item("created", "crud"));
        final Long vId = vItem.getId();
        assertEquals("created", itemDao.getById(vId).getName());
        // An id with no row yields null rather than an exception.
        assertNull(itemDao.getById(-1L));

        vItem.setName("updated");
        itemDao.update(vItem);
        assertEquals("updated", itemDao.getById(vId).getName());
        vItem.setName("merged");
        // merge returns the managed copy, and that copy is the one deleted at the end.
        Item vMerged = itemDao.merge(vItem);
        assertEquals(Arrays.asList("merged"), namesIn("crud"));
        assertTrue(names(itemDao.loadAll()).contains("merged"));

        // initialize runs before the transaction ends, so the item from loadById can still be read
        // after the session closes.
        Item vLoaded = transactionTemplate.execute(pStatus -> itemDao.initialize(itemDao.loadById(vId)));
        assertTrue(Hibernate.isInitialized(vLoaded));
        assertEquals("merged", vLoaded.getName());

        itemDao.delete(vMerged);
        assertNull(itemDao.getById(vId));
    }

    @Test
    public void factoryDaoSharesTheTable()
    {
        Item vStored = factoryDao.persist(new Item("from factory", "factory"));
        store("factory", "from subclass");

        assertEquals("from factory", itemDao.getById(vStored.getId()).getName());
        // The Object array supplies the positional parameter, and ordering by name fixes the
        // expected list whichever DAO stored each row.
        assertEquals(Arrays.asList("from factory", "from subclass"), names(factoryDao.findByQuery(
                "from Item i where i.category = ? order by i.name", new Object[] { "factory" })));
    }

    @Test
    public void criteriaSearch()
    {
        store("search", "ab", "ac", "ad", "b");
        store("searchz", "z");
        // Worked case: category "search" holds ab, ac, ad and b; "a*" keeps ab, ac and ad, sorted
        // descending as ad, ac, ab; first row 1 with 2 rows gives ac and ab, while the count still
        // sees 3. The "searchz" row is excluded by the equality filter.
        SearchHqlQuery vQuery = new SearchHqlQuery(new PagedCriteria(1, 2,
                Collections.singletonMap("i.name", OrderCriteriaEnum.DESC)), "count(i)", "Item i", "i", "Item i");
        vQuery.addWhere("i.category", "search");
        vQuery.addLikeWhere("i.name", "a*");

        assertEquals(Arrays.asList("ac", "ab"), names(itemDao.<Item> findLike(vQuery)));
        assertEquals(3, itemDao.countQueryResult(vQuery));
        PagedList<Item> vPage = itemDao.findPagedList(vQuery);
        assertEquals(3, vPage.getTotalSize());
        assertEquals(Arrays.asList("ac", "ab"), names(vPage.getList()));

        SearchHqlQuery vUnique = new SearchHqlQuery("i", "Item i");
        vUnique.addWhere("i.category", "search");
        vUnique.addWhere("i.name", "b");
        assertEquals("b", itemDao.<Item> uniqueResult(vUnique).getName());

        // The like filter "search*" matches both categories, giving 4 rows under search and 1
        // under searchz, ordered by category; the counts come back as Long.
        SearchHqlQuery vGrouped = new SearchHqlQuery("i.category, count(i)", "Item i");
        vGrouped.addLikeWhere("i.category", "search*");
        vGrouped.addGroup("i.category");
        vGrouped.addOrder("i.category");
        List<Object[]> vRows = itemDao.findLike(vGrouped);
        assertEquals(2, vRows.size());
        assertEquals(Arrays.asList("search", 4L), Arrays.asList(vRows.get(0)));
        assertEquals(Arrays.asList("searchz", 1L), Arrays.asList(vRows.get(1)));
    }

    @Test
    public void bulkUpdateAndDelete()
    {
        store("bulk", "x", "y", "z");
        // All three statements share one transaction: x becomes "renamed", y is deleted, and the
        // last statement moves the two remaining rows to "bulked" and returns that count, 2.
        Integer vMoved = transactionTemplate.execute(pStatus -> {
            // A null select part is enough here, since update and delete use only the from part.
            SearchHqlQuery vUpdate = new SearchHqlQuery(null, "Item i");
            vUpdate.addSet("i.name = ?", "renamed");
            vUpdate.addWhere("i.category", "bulk");
            vUpdate.addWhere("i.name", "x");
            factoryDao.update(vUpdate);

            SearchHqlQuery vDelete = new SearchHqlQuery(null, "Item i");
            vDelete.addWhere("i.category", "bulk");
            vDelete.addWhere("i.name", "y");
            factoryDao.delete(vDelete);
            return factoryDao.executeUpdate("update Item i set i.category = ? where i.category = ?", "bulked", "bulk");
        });

        assertEquals(Integer.valueOf(2), vMoved);
        assertEquals(Arrays.asList("renamed", "z"), namesIn("bulked"));
    }

    @Test
    public void namedQueries()
    {
        store("named", "n1", "n2", "n3");
        // The category fills the named query's positional parameter; the count comes back as a
        // Long.
        Long vCount = itemDao.countByNamedQuery("Item.countByCategory", "named");
        assertEquals(Long.valueOf(3), vCount);

        // Expected names: n2 is the only match among n2 and x; the first match of n3 and n2 under
        // the name ordering is n2; the third call passes the array first, so it binds to :p0 and
        // finds n3.
        List<Item> vFound = transactionTemplate.execute(pStatus -> Arrays.<Item> asList(
                factoryDao.<Item> findObjectByNamedQuery("Item.byCategoryAndNames", "named", new String[] { "n2", "x" }),
                factoryDao.<Item> findFirstObjectByNamedQuery("Item.byCategoryAndNames", "named", new String[] { "n3", "n2" }),
                factoryDao.<Item> findObjectByNamedQuery("Item.byNamesAndCategory", new String[] { "n3", "x" }, "named")));
        assertEquals(Arrays.asList("n2", "n2", "n3"), names(vFound));
    }

    @Test
    public void hqlAndNativeSql()
    {
        store("sql", "q1", "q2");
        // With one positional parameter, a single HQL result comes back as a Long and the list
        // form as the selected names.
        Long vCount = itemDao.executeNatifHql("select count(i) from Item i where i.category = ?", "sql");
        assertEquals(Long.valueOf(2), vCount);
        List<String> vNames = itemDao.executeNatifHqlList("select i.name from Item i where i.category = ? order by i.name", "sql");
        assertEquals(Arrays.asList("q1", "q2"), vNames);

        // Without parameters, native SQL reaches this test's rows as the newest ones.
        String vNewest = itemDao.executeNatifSql("select name from Item order by id desc limit 1");
        assertEquals("q2", vNewest);
        List<String> vNewestTwo = itemDao.executeNatifSqlList("select name from Item order by id desc limit 2");
        assertEquals(Arrays.asList("q2", "q1"), vNewestTwo);
        // The aliases are quoted so the column labels stay "name" and "category", matching the
        // Item properties each row is mapped onto.
        List<Item> vBeans = itemDao.executeNatifSqlList("select name as \"name\", category as \"category\" from Item order by id desc limit 2", Item.class);
        assertEquals(Arrays.asList("q2", "q1"), names(vBeans));
        assertEquals("sql", vBeans.get(0).getCategory());
        // The native count comes back as BigInteger, unlike the Long of the HQL count.
        assertEquals(BigInteger.valueOf(2), itemDao.countNatifSql("select count(*) from Item where category = ?", "sql"));

        // getQuery takes SQL on table columns and buildHqlQuery takes HQL on the entity; both need
        // the transaction's open session when list runs.
        List<List<?>> vLists = transactionTemplate.execute(pStatus -> Arrays.<List<?>> asList(
                itemDao.getQuery("select name from Item where category = ? order by name").setString(0, "sql").list(),
                itemDao.buildHqlQuery("select i.name from Item i where i.category = ? order by i.name").setString(0, "sql").list()));
        assertEquals(Arrays.asList("q1", "q2"), vLists.get(0));
        assertEquals(Arrays.asList("q1", "q2"), vLists.get(1));
    }

    @Test
    public void queryByExample()
    {
        store("example", "e1", "e2", "e3");
        Item vExample = new Item(null, "example");

        assertEquals(3, factoryDao.findByExample(vExample).size());
        assertEquals(2, factoryDao.findByExample(vExample, 2).size());
        assertEquals(1, factoryDao.findByExample(vExample, 2, 5).size());
    }

    @Test
    public void flushModes()
    {
        final Long vId = itemDao.persist(new Item("clean", "flush")).getId();
        final String vCountDirty = "select count(i) from Item i where i.name = ?";
        List<Object> vSeen = transactionTemplate.execute(pStatus -> {
            // Worked sequence: with no flush the rename stays in the session, so the count of
            // "dirty" is 0; after switching to auto flush the same query flushes first and sees 1;
            // the last switch is read back from the current session as COMMIT.
            itemDao.setNoFlush();
            itemDao.getById(vId).setName("dirty");
            Object vBeforeFlush = itemDao.executeNatifHql(vCountDirty, "dirty");
            itemDao.setAutoFlush();
            Object vAfterFlush = itemDao.executeNatifHql(vCountDirty, "dirty");
            itemDao.setCommitFlush();
            // The rollback keeps the rename out of the table for later tests.
            pStatus.setRollbackOnly();
            return Arrays.asList(vBeforeFlush, vAfterFlush,
                    context.getBean(SessionFactory.class).getCurrentSession().getFlushMode());
        });

        assertEquals(Arrays.<Object> asList(0L, 1L, FlushMode.COMMIT), vSeen);
    }

    @Test
    public void identifierNameOfMappedEntity()
    {
        // Matches the @Id field of Item.
        assertEquals("id", factoryDao.getIdentifierName());
    }

    @Test
    public void jdbcTemplateFactoryHandsOutContextTemplate()
    {
        // The factory hands out the context's own JdbcTemplate bean, not a new one.
        assertSame(context.getBean(JdbcTemplate.class),
                context.getBean("jdbcTemplateFactory", IJdbcTemplateFactory.class).getJdbcTemplate());
    }
}
