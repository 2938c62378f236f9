package com.litesuits.orm;

import android.content.Context;

import com.litesuits.orm.db.DataBase;

/**
 * Stand-in for LiteOrm (com.litesuits.orm), which no registry serves: a small object store over
 * android.database.sqlite with the members this app calls.
 */
public class LiteOrm {
    /**
     * Unlike LiteOrm, this stub cascades no relations.
     */
    public static DataBase newCascadeInstance(Context context, String name) {
        return new DataBase(context, name);
    }
}
