/*
 * Stores the JdbcTemplate that Spring injects through initDao and returns it from getJdbcTemplate;
 * before that injection runs, the getter returns null.
 */
package solrono.dao.jdbc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Classe qui fourni une instance de {@link JdbcTemplate}.
 *
 */
@Repository(value="jdbcTemplateFactory")
public class JdbcTemplateFactory implements IJdbcTemplateFactory {

	/** the jdbcTemplate	 */
	private JdbcTemplate jdbcTemplate;

	@Override
	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/**
	 * Spring calls this method while wiring the bean, passing the context's JdbcTemplate.
	 */
	@Autowired
	public void initDao(final JdbcTemplate pJdbcTemplate) {
		jdbcTemplate = pJdbcTemplate;
	}
}
