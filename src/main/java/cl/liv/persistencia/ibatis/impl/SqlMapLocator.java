/*
 * Builds one SqlMapClient per configuration name and caches it, loading
 * <config.ibatis.path.configs>/<config>.xml from the classpath. The method is synchronized, so
 * concurrent first calls build only once. On an IOException nothing is cached and null is
 * returned, so a later call tries again.
 */
package cl.liv.persistencia.ibatis.impl;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.ResourceBundle;

public class SqlMapLocator {

	// cache of already built clients, keyed by configuration name
	static HashMap configuracionesCargadas = new HashMap();

	/**
	 * Read once when the class loads; a missing etc/ibatis bundle fails class initialisation.
	 */
	static ResourceBundle propertiesIbatis = ResourceBundle.getBundle("etc/ibatis");

	public static synchronized SqlMapClient getSqlMap(String config) {

		if (configuracionesCargadas.get(config) != null)
			return (SqlMapClient) configuracionesCargadas.get(config);

		SqlMapClient sqlMap = null;

		String resource = propertiesIbatis.getString("config.ibatis.path.configs") + "/" + config + ".xml";
		System.out.println("cargando resource: " + resource);
		try (Reader reader = Resources.getResourceAsReader(resource)) {

			sqlMap = SqlMapClientBuilder.buildSqlMapClient(reader);
			configuracionesCargadas.put(config, sqlMap);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return (SqlMapClient) configuracionesCargadas.get(config);
	}


}
