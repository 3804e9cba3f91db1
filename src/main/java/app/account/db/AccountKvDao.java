/*
 * Key-value rows: insert a pair, change the value for a key, or look a row up by key.
 */
package app.account.db;

import app.keyvalue.AccKeyValue;

/**
 * Room DAO of table_account_kv; AccountKvDaoImpl is its generated implementation.
 */
public interface AccountKvDao {
    void insert(AccKeyValue kv);

    void updateValue(String key, String value);

    AccKeyValue findByKey(String key);
}
