/*
 * Runs named iBATIS mapped statements (single-object query, list select, insert, update, delete)
 * and manages explicit transactions against them. Each operation runs on the caller's
 * sqlMapSession when it is non-null; otherwise it uses the cached client that SqlMapLocator
 * returns for the configuration name given at construction. Any SQLException is printed and
 * rethrown as IbatisException naming the statement. For transactional work, call
 * getSqlMapTransaction, pass its result as sqlMapSession to each operation, then call
 * executeTransaction once to commit or discard.
 */
package cl.liv.persistencia.ibatis.impl;

import cl.liv.persistencia.ibatis.exception.IbatisException;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class IbatisUtilDAO {

	/**
	 * Static, so the static executeTransaction can log too.
	 */
	static Logger log = Logger.getLogger(IbatisUtilDAO.class);

	/**
	 * Configuration name handed to SqlMapLocator. It picks the XML file to load and the cache
	 * entry to use, and is fixed once constructed.
	 */
	private String config = null;

	public IbatisUtilDAO(String _config) {

		this.config = _config;
	}

	public Object getObject(String query, Object parameters, Object sqlMapSession) throws IbatisException {

		log.info("getObject query:" + query + " ,  parameters :" + parameters);

		SqlMapClient sqlMap = null;
		// A non-null session must be a SqlMapClient, such as the one getSqlMapTransaction returns;
		// any other type fails with ClassCastException.
		if (sqlMapSession != null) {
			sqlMap = (SqlMapClient) sqlMapSession;
		} else {
			sqlMap = getSqlMap();
		}

		try {

			return sqlMap.queryForObject(query, parameters);

		} catch (SQLException e) {
			e.printStackTrace();
			throw new IbatisException("Error al ejecutar la query:[" + query + "] " + e.getMessage());
		}

	}

	/**
	 * The affected-row count becomes a flag: for example, 3 rows gives TRUE, and 0 rows gives
	 * FALSE rather than an exception.
	 */
	public Boolean update(String query, Object parameters, Object sqlMapSession) throws IbatisException {

		log.info("update query:" + query + " ,  parameters :" + parameters);

		SqlMapClient sqlMap = null;
		if (sqlMapSession != null) {
			sqlMap = (SqlMapClient) sqlMapSession;
		} else {
			sqlMap = getSqlMap();
		}

		try {

			int resultado = sqlMap.update(query, parameters);

			if (resultado > 0) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw new IbatisException("Error al ejecutar la query:[" + query + "] " + e.getMessage());
		}

	}

	/**
	 * Returns TRUE whenever the insert raises no SQLException; the value returned by insert is
	 * discarded.
	 */
	public Boolean insert(String query, Object parameters, Object sqlMapSession) throws IbatisException {

		log.info("insert query:" + query + " ,  parameters :" + parameters);

		SqlMapClient sqlMap = null;
		if (sqlMapSession != null) {
			sqlMap = (SqlMapClient) sqlMapSession;
		} else {
			sqlMap = getSqlMap();
		}
		try {

			sqlMap.insert(query, parameters);

			return Boolean.TRUE;

		} catch (SQLException e) {
			e.printStackTrace();
			throw new IbatisException("Error al ejecutar la query:[" + query + "] " + e.getMessage());
		}

	}

	/**
	 * Like update, a count of 0 skips the early return and falls through to FALSE.
	 */
	public Boolean delete(String query, Object parameters, Object sqlMapSession) throws IbatisException {

		log.info("delete query:" + query + " ,  parameters :" + parameters);

		SqlMapClient sqlMap = null;
		if (sqlMapSession != null) {
			sqlMap = (SqlMapClient) sqlMapSession;
		} else {
			sqlMap = getSqlMap();
		}

		try {
			int resultado = sqlMap.delete(query, parameters);
			if (resultado > 0) {
				return Boolean.TRUE;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw new IbatisException("Error al ejecutar la query:[" + query + "] " + e.getMessage());
		}

		return Boolean.FALSE;
	}

	public ArrayList select(String query, Object parameters, Object sqlMapSession) throws IbatisException {

		log.info("select query:" + query + " ,  parameters :" + parameters);

		SqlMapClient sqlMap = null;
		if (sqlMapSession != null) {
			sqlMap = (SqlMapClient) sqlMapSession;
		} else {
			sqlMap = getSqlMap();
		}

		try {

			return (ArrayList) sqlMap.queryForList(query, parameters);

		} catch (SQLException e) {
			e.printStackTrace();
			throw new IbatisException("Error al ejecutar la query:[" + query + "] " + e.getMessage());

		}

	}

	/**
	 * A null from the locator, for example when the configuration file failed to load, becomes an
	 * IbatisException naming the configuration.
	 */
	public SqlMapClient getSqlMap() throws IbatisException {

		SqlMapClient sqlMap = SqlMapLocator.getSqlMap(config);

		if (sqlMap != null) {
			return sqlMap;
		} else {
			throw new IbatisException("Configuraci\u00f3n para ibatis [" + config + "] no encontrada");
		}

	}

	/**
	 * Returns null instead of throwing when the configuration is missing or startTransaction
	 * fails, so callers must check before passing the result on. A null passed to the operations
	 * would silently fall back to getSqlMap.
	 */
	public Object getSqlMapTransaction() {

		try {
			log.info("iniciando transaccion...");

			SqlMapClient sqlMap = SqlMapLocator.getSqlMap(config);

			if (sqlMap == null) {
				return null;
			}

			sqlMap.startTransaction();

			return sqlMap;

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Takes the object returned by getSqlMapTransaction; estado chooses between committing and
	 * discarding the work.
	 */
	public static boolean executeTransaction(Object sqlMap, boolean estado) {
		boolean terminada = true;
		try {
			log.info("sqlMap : " + sqlMap);

			// Commit only when estado is true; endTransaction runs either way, so uncommitted work
			// is rolled back. False when the commit or the end fails.
			if (estado) {
				((SqlMapClient) sqlMap).commitTransaction();
			}

		} catch (SQLException e) {
			e.printStackTrace();
			terminada = false;
		} finally {
			try {
				((SqlMapClient) sqlMap).endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				terminada = false;
			}
		}

		return terminada;
	}

	/**
	 * Manual check that runs one statement with no parameters against the "test_ibatis_config"
	 * configuration and prints its result.
	 */
	public static void main(String[] args) {

		IbatisUtilDAO ibatis = new IbatisUtilDAO("test_ibatis_config");
		try {
			System.out.println(ibatis.getObject("querys_test_ibatis.obtenerBoolean", null, null));
		} catch (IbatisException e) {
			e.printStackTrace();
		}

	}

}
