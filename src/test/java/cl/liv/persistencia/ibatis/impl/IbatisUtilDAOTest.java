/*
 * Tests IbatisUtilDAO against the SQL map loaded under the name prueba_config, one table of people
 * with an id and a name. Each test starts from an empty table and checks what insert, update,
 * delete and select return. A transaction object from getSqlMapTransaction can be passed as the
 * last argument, then closed with executeTransaction. The tests also cover a configuration that
 * does not exist, caching in SqlMapLocator, and the message of a database error.
 */
package cl.liv.persistencia.ibatis.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cl.liv.persistencia.ibatis.exception.IbatisException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class IbatisUtilDAOTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own DAO, but all of them
	 * share the same database.
	 */
	private IbatisUtilDAO dao = new IbatisUtilDAO("prueba_config");

	/**
	 * Builds the parameter map that the queries read, with id boxed as an Integer and nombre as
	 * given.
	 */
	private static Map persona(int id, String nombre) {
		Map persona = new HashMap();
		persona.put("id", Integer.valueOf(id));
		persona.put("nombre", nombre);
		return persona;
	}

	/**
	 * Empties the table before each test, so lists and row counts depend only on that test's own
	 * inserts.
	 */
	@Before
	public void limpiar() throws IbatisException {
		dao.delete("prueba.borrarTodos", null, null);
	}

	@Test
	public void configuracionDelMainRespondeTrue() throws IbatisException {
		assertEquals(Boolean.TRUE, new IbatisUtilDAO("test_ibatis_config").getObject("querys_test_ibatis.obtenerBoolean", null, null));
	}

	@Test
	public void insertYSelect() throws IbatisException {
		assertEquals(Boolean.TRUE, dao.insert("prueba.insertar", persona(1, "Ana"), null));
		assertEquals(Boolean.TRUE, dao.insert("prueba.insertar", persona(2, "Luis"), null));
		// The test expects names in insertion order.
		assertEquals(Arrays.asList("Ana", "Luis"), dao.select("prueba.listar", null, null));
	}

	@Test
	public void updateYDeleteSegunFilasAfectadas() throws IbatisException {
		dao.insert("prueba.insertar", persona(1, "Ana"), null);
		assertEquals(Boolean.TRUE, dao.update("prueba.actualizar", persona(1, "Ana Maria"), null));
		// No row has id 9, so the update changes nothing and reports FALSE.
		assertEquals(Boolean.FALSE, dao.update("prueba.actualizar", persona(9, "Nadie"), null));
		assertEquals(Arrays.asList("Ana Maria"), dao.select("prueba.listar", null, null));
		assertEquals(Boolean.FALSE, dao.delete("prueba.borrar", Integer.valueOf(9), null));
		assertEquals(Boolean.TRUE, dao.delete("prueba.borrar", Integer.valueOf(1), null));
		assertTrue(dao.select("prueba.listar", null, null).isEmpty());
	}

	@Test
	public void transaccionConfirmaODescarta() throws IbatisException {
		// Inserts given this object join the transaction. With null they run on their own.
		Object tx = dao.getSqlMapTransaction();
		dao.insert("prueba.insertar", persona(1, "Descartada"), tx);
		IbatisUtilDAO.executeTransaction(tx, false);
		assertTrue(dao.select("prueba.listar", null, null).isEmpty());

		tx = dao.getSqlMapTransaction();
		dao.insert("prueba.insertar", persona(2, "Confirmada"), tx);
		assertTrue(IbatisUtilDAO.executeTransaction(tx, true));
		assertEquals(Arrays.asList("Confirmada"), dao.select("prueba.listar", null, null));
		// ya terminada: el commit falla y no debe informarse como confirmada
		assertFalse(IbatisUtilDAO.executeTransaction(tx, true));
	}

	@Test
	public void configuracionInexistente() {
		IbatisUtilDAO sinConfig = new IbatisUtilDAO("no_existe");
		try {
			sinConfig.getSqlMap();
			fail();
		} catch (IbatisException e) {
			assertTrue(e.getMessage().contains("[no_existe]"));
		}
		// With no loadable configuration, this call gives null instead of throwing.
		assertNull(sinConfig.getSqlMapTransaction());
	}

	@Test
	public void locatorGuardaElClientePorNombre() {
		assertSame(SqlMapLocator.getSqlMap("prueba_config"), SqlMapLocator.getSqlMap("prueba_config"));
	}

	@Test
	public void errorDeBaseDeDatosNombraLaQuery() throws IbatisException {
		dao.insert("prueba.insertar", persona(1, "Ana"), null);
		try {
			// Reusing id 1 makes the database reject the insert. The test expects the query id in
			// brackets in the message.
			dao.insert("prueba.insertar", persona(1, "Otra"), null);
			fail();
		} catch (IbatisException e) {
			assertTrue(e.getMessage().startsWith("Error al ejecutar la query:[prueba.insertar]"));
		}
	}
}
