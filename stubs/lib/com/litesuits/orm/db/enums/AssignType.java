package com.litesuits.orm.db.enums;

/**
 * Part of the LiteOrm stand-in: who gives a primary key its value.
 */
public enum AssignType {
    BY_MYSELF, AUTO_INCREMENT
}
