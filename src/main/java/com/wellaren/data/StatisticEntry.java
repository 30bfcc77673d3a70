/*
 * A label and its shown value, both plain strings, for one statistics row.
 */
package com.wellaren.data;

/** One row of the statistics card. */
public final class StatisticEntry {
    public String label;
    public String value;
}
