package com.valvirex.android.db.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A server bean kept in the user's database as JSON (the REST beans carry no table mapping):
 * kind names the bean (login, contact, circle, ...), key is its id within that kind.
 */
@DatabaseTable
public class StoredObject {
    public static final String COLUMN_KIND = "kind";
    public static final String COLUMN_KEY = "objectKey";

    @DatabaseField(generatedId = true)
    private long rowId;
    @DatabaseField(columnName = COLUMN_KIND, index = true)
    private String kind;
    @DatabaseField(columnName = COLUMN_KEY)
    private String key;
    @DatabaseField(width = 1 << 20)
    private String json;

    public StoredObject() {
    }

    public StoredObject(String kind, String key, String json) {
        this.kind = kind;
        this.key = key;
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
