/*
 * xUtils database row of a string key-value table. The key is the primary key and is set by the
 * caller, never generated; the no-argument constructor lets the ORM build rows when it reads.
 */
package com.talbeto.common.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "kv")
public class KvTable {
    @Column(name = "key", isId = true, autoGen = false)
    private String key;

    @Column(name = "value")
    private String value;

    public KvTable() {
    }

    public KvTable(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
