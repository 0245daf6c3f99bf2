/*
 * Package-private class that declares no members.
 */
package com.dalteria.dao.connection;

@Deprecated
class H2JdbcConnection {
}
