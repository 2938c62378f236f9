package cn.raltazo.icareclient.http;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A stored GET reply: the key is the MD5 of the full request URL, so a newer reply for the same
 * URL replaces the older one.
 */
public class Cache {
    /**
     * BY_MYSELF: the code sets the key before saving; the database never generates one.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("_key")
    String key;

    /** The raw reply text */
    @Column("result")
    String result;
}
