package solrono.dao.jdbc;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Interface permettant de préciser le contrat d'un objet qui fourni une instance de {@link JdbcTemplate}.
 *
 */
public interface IJdbcTemplateFactory {

	/**
	 * Permet de créer ou de retourner l'instance JdbcTemplate utilisable localement
	 * @see org.springframework.jdbc.core.JdbcTemplate
	 *
	 *
	 * @return JdbcTemplate
	 */
	JdbcTemplate getJdbcTemplate();

}
