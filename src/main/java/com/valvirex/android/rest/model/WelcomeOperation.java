package com.valvirex.android.rest.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The welcome (splash) operation kept in the system database: its id and image.
 */
@DatabaseTable
public class WelcomeOperation {
    @DatabaseField(id = true)
    private String operationId;
    @DatabaseField
    private String image1;

    WelcomeOperation() {
    }

    public WelcomeOperation(OperationActivity activity) {
        this.operationId = activity.getId();
        this.image1 = activity.getImage1();
    }

    public String getOperationId() {
        return operationId;
    }

    public String getImage1() {
        return image1;
    }
}
