/*
 * Orders LocateSchoolBean items by key with null keys first; elements of any other type fail the
 * cast.
 */
package com.lanvifen.wisdomclassstu.viewmodels

import com.lanvifen.wisdomclassstu.models.beans.LocateSchoolBean

class SchoolKeyComparator<T> : Comparator<T> {
    override fun compare(o: T, o2: T): Int {
        return compareValues(
            (o as LocateSchoolBean).key,
            (o2 as LocateSchoolBean).key
        )
    }

}
