// Stand-in for the host's plain SQL DAO over the session's repository database.
package com.company.core.dao;

import com.company.core.jdbc.RepositoryDatabase;

import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * Runs SQL with named parameters ({@code :Name}).
 */
public class SystemDao extends BaseDao {

    /**
     * The single column of every result row, converted to the type.
     */
    public <E> List<E> queryList(String sql, SqlParameterSource params, Class<E> type) {
        return template().queryForList(sql, params, type);
    }

    public <E> List<E> query(String sql, SqlParameterSource params, RowMapper<E> mapper) {
        return template().query(sql, params, mapper);
    }

    /**
     * The single value of a query that yields exactly one row, such as a count.
     */
    public <E> E singleQuery(String sql, SqlParameterSource params, Class<E> type) {
        return template().queryForObject(sql, params, type);
    }

    /**
     * Runs an INSERT, UPDATE or DELETE and returns the number of rows it touched.
     */
    public int update(String sql, SqlParameterSource params) {
        return template().update(sql, params);
    }

    private NamedParameterJdbcTemplate template() {
        return RepositoryDatabase.of(getSessionFactory()).getTemplate();
    }
}
