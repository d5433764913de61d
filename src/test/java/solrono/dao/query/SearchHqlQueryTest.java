/*
 * Pins the exact HQL text and parameter lists that SearchHqlQuery builds, plus QueryHelper's IN
 * clause. Queries are compared as whole strings, so spacing matters: select text begins with a
 * space, and clauses follow in the order select, from, where, group by, order by.
 */
package solrono.dao.query;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import solrono.fwk.bo.IBasicEntite;
import solrono.fwk.common.OrderCriteriaEnum;
import solrono.fwk.common.PagedCriteria;

/**
 * Règles de construction des requêtes HQL sur lesquelles reposent toutes les recherches.
 */
public class SearchHqlQueryTest {

	@Test
	public void pagedQueryBuildsListAndCountFromCriteria() {
		// LinkedHashMap keeps insertion order, so the sort keys appear as name asc, then category
		// desc.
		final Map<String, OrderCriteriaEnum> vSorted = new LinkedHashMap<String, OrderCriteriaEnum>();
		vSorted.put("i.name", OrderCriteriaEnum.ASC);
		vSorted.put("i.category", OrderCriteriaEnum.DESC);
		final SearchHqlQuery vQuery = new SearchHqlQuery(new PagedCriteria(5, 10, vSorted), "count(i)", "Item i", "i", "Item i");
		vQuery.addWhere("i.category", "A");

		assertEquals(" select i from Item i where i.category = ? order by i.name asc , i.category desc", vQuery.getQuery());
		// The count query keeps the where clause and its parameters but drops the ordering.
		assertEquals(" select count(i) from Item i where i.category = ?", vQuery.getCountQuery());
		assertEquals(Arrays.<Object> asList("A"), vQuery.getParameters());
		assertEquals(5, vQuery.getFirstRow());
		assertEquals(10, vQuery.getMaxResults());
	}

	@Test
	public void likeAndEqualityFiltersSkipMissingValues() {
		final SearchHqlQuery vQuery = new SearchHqlQuery("i", "Item i");
		// "ab*c%d" is expected as "AB%CD": upper-cased, the star turned into %, the given %
		// dropped, and the column wrapped in upper. Blank, null and empty values add neither a
		// clause nor a parameter.
		vQuery.addLikeWhere("i.name", "ab*c%d");
		vQuery.addLikeWhere("i.name", "  ");
		vQuery.addWhere("i.category", (Object) null);
		vQuery.addWhere("i.category", "");

		assertEquals(" select i from Item i where upper(i.name) like ?", vQuery.getQuery());
		assertEquals(Arrays.<Object> asList("AB%CD"), vQuery.getParameters());
	}

	@Test
	public void updateAndDeleteKeepParametersInOrder() {
		final SearchHqlQuery vQuery = new SearchHqlQuery(null, "Item i");
		vQuery.addSet("i.name = ?", "n");
		vQuery.addWhere("i.category", "A");

		assertEquals("update Item i set i.name = ? where i.category = ?", vQuery.getQueryUpdate());
		assertEquals("delete  from Item i where i.category = ?", vQuery.getQueryDelete());
		// Set values come before where values, matching the order of their placeholders in the
		// update text.
		assertEquals(Arrays.<Object> asList("n", "A"), vQuery.getParameters());
	}

	@Test
	public void groupByComesBeforeOrderBy() {
		final SearchHqlQuery vQuery = new SearchHqlQuery("i.category, count(i)", "Item i");
		vQuery.addGroup("i.category");
		vQuery.addOrder("i.category");

		assertEquals(" select i.category, count(i) from Item i group by i.category order by i.category", vQuery.getQuery());
	}

	@Test(expected = IllegalArgumentException.class)
	public void sortKeyThatIsNoPropertyPathIsRefused() {
		// A sort key that is not a property path is refused as soon as the query is built.
		final Map<String, OrderCriteriaEnum> vSorted = Collections.singletonMap("i.name; delete from Item", OrderCriteriaEnum.ASC);
		new SearchHqlQuery(new PagedCriteria(0, 10, vSorted), "count(i)", "Item i", "i", "Item i");
	}

	@Test
	public void inListIdsClause() {
		final IBasicEntite<Long> vFirst = () -> 1L;
		final IBasicEntite<Long> vSecond = () -> 2L;

		assertEquals(" in (1, 2)", QueryHelper.buildInListIdsClause(Arrays.asList(vFirst, vSecond)));
		// An empty list still yields a list clause, holding -1, rather than an empty "in ()".
		assertEquals(" in ( -1 )", QueryHelper.buildInListIdsClause(Collections.<IBasicEntite<Long>> emptyList()));
	}
}
